/*
 * Collects an email address and password for a new mail account, appends a domain suffix picked by
 * the launching mail type, and sends setup either to automatic configuration from a known provider
 * entry or to manual setup. Static action methods build the launch intents and seed the shared
 * SetupData. onCreate reads SetupData's flow mode to decide whether to finish at once, open an
 * inbox, force-create a test account or show the form. The automatic path expands the provider's
 * server templates into the Account held in SetupData, runs a background duplicate check, then
 * adds a settings-check fragment whose success callback opens the options screen. Background work
 * looks up the owner's sender name, counts existing accounts to reveal the default checkbox, and
 * feeds domain suggestions to the address field. An AccountManager authenticator response, when
 * present, is told of cancellation on finish unless the settings check succeeded first.
 */
package com.android.email.activity.providers;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velberia.email.EmailAddressValidator;
import com.android.email.R;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.email.activity.ActivityHelper;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.Welcome;
import com.android.email.activity.setup.AccountCheckSettingsFragment;
import com.android.email.activity.setup.AccountSettings;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.AccountSetupAccountType;
import com.android.email.activity.setup.AccountSetupActivity;
import com.velberia.email.activity.setup.AccountSetupOptions;
import com.velberia.email.activity.setup.DuplicateAccountDialogFragment;
import com.android.email.activity.setup.SetupData;
import com.android.email.provider.EASPolicyController;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.Utility;
import com.google.common.annotations.VisibleForTesting;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * TODO: Don't allow input of invalid data (e.g. space in user names)
 */
public class ProvidersSetup extends AccountSetupActivity implements View.OnClickListener, TextWatcher,
        AccountCheckSettingsFragment.Callbacks {
    private final static String TAG = "Email";
    private final static boolean ENTER_DEBUG_SCREEN = true;

    /**
     * Bundle key that keeps the matched provider across recreation, so the note dialog's OK button
     * can still run auto setup after a rotation.
     */
    private static final String STATE_KEY_PROVIDER = "AccountSetupBasics.provider";

    private static final String ACTION_CREATE_ACCOUNT = "com.android.email.CREATE_ACCOUNT";

    private static final String EXTRA_FLOW_MODE = "FLOW_MODE";

    /**
     * Sync interval meaning no periodic checking, applied to certain build targets in
     * setFlagsForProtocol.
     */
    private static final int DEFAULT_ACCOUNT_CHECK_INTERVAL_NEVER = -1;
    private static final int DEFAULT_ACCOUNT_CHECK_INTERVAL = 15;

    private static final int DEFAULT_ACCOUNT_CHECK_INTERVAL_THIRTYMINUTES = 30;
    /**
     * Default check interval in minutes for every protocol other than "eas".
     */
    private static final int DEFAULT_ACCOUNT_CHECK_INTERVAL_60 = 60;

    /**
     * While this is false, forced creation in flow mode 4 is accepted only when ActivityManager
     * reports a test harness.
     */
    private static final Boolean DEBUG_ALLOW_NON_TEST_HARNESS_CREATION = false;

    /**
     * Regex that strips parenthesized word groups from the typed name, e.g. "bob(home)" becomes
     * "bob".
     */
    private String mRemark = "\\(\\w*\\)";

    private EmailAddressValidator mEmailValidator = new EmailAddressValidator();
    private AutoCompleteTextView mEmailView;
    private TextView mMailAdrressView;// 189
    private EditText mPasswordView;
    private CheckBox mDefaultView;
    private CheckBox mShowPasswordView;

    /**
     * Distinct provider domains in first-seen order, built once in onCreate; its size fixes the
     * length of mProviderDomainArray.
     */
    private ArrayList<String> mProviderDomainList = null;
    /**
     * Started in onCreate and joined by getOwnerName, so the owner lookup runs while the user
     * types.
     */
    FutureTask<String> mOwnerLookupTask;// owner task

    ArrayAdapter<String> mAdapterText = null;
    /**
     * Suggestion array reused by each adapter rebuild; slot i holds the typed prefix plus the i-th
     * domain of mProviderDomainList.
     */
    String[] mProviderDomainArray;
    /**
     * Domain suffixes indexed by the EXTRA_MAILTYPE value; replaced in onCreate with the array
     * chosen for the build target.
     */
    private String[] mMailTypesValue = new String[] {};
    private Button mManualButton;
    private Button mNextButton;
    /**
     * Provider matched by domain in onNext; finishAutoSetup expands its templates, so it must be
     * set before that call.
     */
    private VendorPolicyLoader.Provider mProvider;
    /**
     * True while a DuplicateCheckTask is outstanding; onClick ignores Next presses until
     * onPostExecute clears it.
     */
    private boolean mNextButtonInhibit;
    /**
     * Set between onPause and onResume so a duplicate-check result arriving while the activity is
     * hidden is dropped.
     */
    private boolean mPaused;
    /**
     * When true, finish() reports cancellation to the authenticator response; cleared only after a
     * successful settings check.
     */
    private boolean mReportAccountAuthenticatorError;

    private static final String EXTRA_MAILTYPE = "com.android.email.Providers";
    private static final String EXTRA_CREATE_ACCOUNT_EMAIL = "EMAIL";
    private static final String EXTRA_CREATE_ACCOUNT_USER = "USER";
    private static final String EXTRA_CREATE_ACCOUNT_INCOMING = "INCOMING";
    private static final String EXTRA_CREATE_ACCOUNT_OUTGOING = "OUTGOING";
    private TextView mWelcomeView;

    /**
     * Starts setup for the given index into the domain suffix array, using flow mode 0.
     */
    public static void actionNewAccount(Activity fromActivity, int mailType) {
        Intent i = new Intent(fromActivity, ProvidersSetup.class);
        i.putExtra(EXTRA_MAILTYPE, mailType);
        i.putExtra(EXTRA_FLOW_MODE, 0);
        fromActivity.startActivity(i);
    }

    public static void actionNewAccount(Activity fromActivity, int mailType, int flowMode) {
        Intent i = new Intent(fromActivity, ProvidersSetup.class);
        i.putExtra(EXTRA_MAILTYPE, mailType);
        i.putExtra(EXTRA_FLOW_MODE, flowMode);
        fromActivity.startActivity(i);
    }
    /**
     * Set up an Exchange account for calendar and contacts
     */
    public static Intent actionSetupExchangeIntent(Context context) {
        // Flow mode 1 hides the manual button in onCreate and makes onNext skip provider lookup
        // and go straight to manual setup.
        Intent i = new Intent(context, ProvidersSetup.class);
        i.putExtra(EXTRA_FLOW_MODE, 1);
        return i;
    }

    /**
     * Set up an email/IMAP account
     */
    public static Intent actionSetupPopImapIntent(Context context) {
        Intent i;
        // When the policy disallows consumer email, callers get the Exchange intent instead, so a
        // POP/IMAP request still lands in flow mode 1.
        if (EASPolicyController.getInstance().getAccountPolicyItemAllowConsumerEmail()) {
            i = new Intent(context, ProvidersSetup.class);
            i.putExtra(EXTRA_FLOW_MODE, 2);
        } else {
            i = actionSetupExchangeIntent(context);
        }
        return i;
    }

    /**
     * Finish an activity flow that was launched using
     * {@link #actionSetupExchangeIntent}.
     */
    public static void actionAccountCreateFinishedAccountFlow(Activity activity) {
        // Carries no flow extra, so onCreate falls back to SetupData's mode 5 and hands off to
        // ProvidersList before finishing; CLEAR_TOP brings a running instance forward and removes
        // the activities above it.
        Intent i = new Intent(activity, ProvidersSetup.class);
        SetupData.init(5);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    /**
     * Actually open an account once we know its id. The account is loaded on a
     * background thread as it potentially makes DB calls.
     */
    public static void actionAccountCreateFinished(final Activity fromActivity,
            final long accountId) {
        // The account is restored on a background thread because it may touch the database, and
        // the activity is started from there; mode 6 in SetupData makes onCreate open that
        // account's inbox.
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(fromActivity, ProvidersSetup.class);
                Account account = Account.restoreAccountWithId(fromActivity, accountId);
                SetupData.init(6, account);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fromActivity.startActivity(i);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.debugSetWindowFlags(this);
        String action = getIntent().getAction();
        // An external create-account action sets flow mode 4, which the forced-creation branch
        // below handles.
        if (ACTION_CREATE_ACCOUNT.equals(action)) {
            SetupData.init(4);
        }

        // Initialize the account manually, if necessary
        int flowMode = getIntent().getIntExtra(EXTRA_FLOW_MODE, -1);
        // When a flowMode parameter is present, we need to pre-initialize SetupData
        if (flowMode != -1) {
            // Keep account data that hasn't been saved yet
            Account checkAccount = SetupData.getAccount();
            // If SetupData holds an account with both host auths filled but not yet stored, the
            // new flow keeps it, so returning from a later step does not lose what was entered;
            // otherwise SetupData starts fresh.
            if (isSetupByNotSaveAccountData(checkAccount)) {
                SetupData.init(flowMode, checkAccount);
            } else {
                SetupData.init(flowMode);
            }
        } else {
            // No flow extra (-1) means SetupData was seeded directly, as by the finish actions, so
            // its stored mode is used.
            flowMode = SetupData.getFlowMode();
        }

        // Handle Auto account setup finishing immediately
        if (flowMode == 5) {
            ProvidersList.actionAccountCreateFinishedAccountFlow(this);
            finish();
            return;
        } else if (flowMode == 6) {
            Account account = SetupData.getAccount();
            // Mode 6 opens the inbox only for a restored account with a non-negative id; otherwise
            // the form is shown as usual.
            if (account != null && account.mId >= 0) {
                Welcome.actionOpenAccountInbox(this, account.mId);
                finish();
                return;
            }
        }

        setContentView(R.layout.providers_setup);
        mWelcomeView = UiUtilities.getView(this, R.id.providers_instructions);
        mEmailView = UiUtilities.getView(this, R.id.providers_account_email);
        mMailAdrressView = UiUtilities.getView(this, R.id.providers_email_address);
        mPasswordView = UiUtilities.getView(this, R.id.providers_account_password);
        mDefaultView = UiUtilities.getView(this, R.id.providers_account_default);

        // Defaults to index 0, which also pre-checks the default-account box below.
        int mailType = getIntent().getIntExtra(EXTRA_MAILTYPE, 0);

        // The suffix array depends on the build target, and mailType must be a valid index into
        // whichever array is picked.
        if (Utility.testTargetCopy("EMAIL_PRESET_ACCOUNT_TD")) {
            mMailTypesValue = getResources()
                    .getStringArray(R.array.providers_values_td);
        }  else if (Utility.testTargetCopy("EMAIL_PRESET_ACCOUNT_UNICOM")) {
            mMailTypesValue = getResources()
                    .getStringArray(R.array.providers_values_unicom);
        } else {
            if (Utility.isOverseaProviderlistNeeded()) {
                mMailTypesValue = getResources().getStringArray(
                       R.array.providers_values_att);
            } else {
                mMailTypesValue = getResources().getStringArray(
                       R.array.providers_values);
            }
        }
        mMailAdrressView.setText("@" + mMailTypesValue[mailType]);
        // With addEmailViewTextChangeListener at the end of onCreate, the address field ends up
        // with two watchers, and both run validateFields.
        mEmailView.addTextChangedListener(this);
        mPasswordView.addTextChangedListener(this);
        // Runs on the thread pool and reveals the default-account checkbox only when at least one
        // account already exists.
        new DisplayCheckboxTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Configure fields and buttons for the mode we're using.
        boolean displayManualSetupButton = true;
        if (flowMode == 1) {
            // Exchange accounts don't support manual setup. Hide the manual setup button.
            displayManualSetupButton = false;

            boolean alternateStrings =
                    VendorPolicyLoader.getInstance(this).useAlternateExchangeStrings();

            setTitle(alternateStrings ? R.string.account_setup_basics_exchange_title_alternate
                    : R.string.account_setup_basics_exchange_title);
            mWelcomeView.setText(alternateStrings ? R.string.accounts_welcome_exchange_alternate
                    : R.string.accounts_welcome_exchange);
        }

        // Configure buttons
        mManualButton = UiUtilities.getView(this, R.id.providersSetup_setup);
        mNextButton = UiUtilities.getView(this, R.id.providersSetup_next);
        // INVISIBLE rather than GONE keeps the hidden button's layout space.
        mManualButton.setVisibility(displayManualSetupButton ? View.VISIBLE : View.INVISIBLE);
        mManualButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        // Buttons start disabled; validateFields enables them once both fields are filled and the
        // address validates.
        onEnableProceedButtons(false);
        mNextButtonInhibit = false;
        mShowPasswordView = (CheckBox) findViewById(R.id.providers_account_show_password);
        mShowPasswordView.setOnClickListener(this);

        mDefaultView.setOnClickListener(this);
        // Mail type 0 pre-checks the box; the account's default flag is read from the checkbox
        // later, when SetupData is populated.
        if (mailType == 0) {
            mDefaultView.setChecked(true);
        }

        // Get the authenticator response, if we have any, and hang onto it; we'll use
        // it later in success/failure processing.
        AccountAuthenticatorResponse authenticatorResponse =
            getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        SetupData.setAccountAuthenticatorResponse(authenticatorResponse);
        // Only a caller that supplied a response is told of cancellation in finish().
        if (authenticatorResponse != null) {
            mReportAccountAuthenticatorError = true;
        }

        // If we've got a username and password, prefill our username fields.
        String userName = SetupData.getUsername();
        // Prefill runs after the buttons are bound, because setText fires the watchers, which
        // enable or disable those buttons; consumed values are cleared from SetupData so they are
        // used once.
        if (userName != null) {
            mEmailView.setText(userName);
            SetupData.setUsername(null);
        }
        String password = SetupData.getPassword();
        if (userName != null) {
            mPasswordView.setText(password);
            SetupData.setPassword(null);
        }

        // Handle forced creation via test code
        if (SetupData.getFlowMode() == 4) {
            if (!DEBUG_ALLOW_NON_TEST_HARNESS_CREATION
                    && !ActivityManager.isRunningInTestHarness()) {
                Log.e(TAG, "ERROR: Force account create only allowed while in test harness");
                finish();
                return;
            }
            Intent intent = getIntent();
            String email = intent.getStringExtra(EXTRA_CREATE_ACCOUNT_EMAIL);
            String user = intent.getStringExtra(EXTRA_CREATE_ACCOUNT_USER);
            String incoming = intent.getStringExtra(EXTRA_CREATE_ACCOUNT_INCOMING);
            String outgoing = intent.getStringExtra(EXTRA_CREATE_ACCOUNT_OUTGOING);
            // All four extras are required; if any one is missing or empty, the activity logs and
            // finishes.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(user) || TextUtils.isEmpty(incoming)
                    || TextUtils.isEmpty(outgoing)) {
                Log.e(TAG,
                        "ERROR: Force account create requires extras " + EXTRA_CREATE_ACCOUNT_EMAIL
                                + ", " + EXTRA_CREATE_ACCOUNT_USER + ", "
                                + EXTRA_CREATE_ACCOUNT_INCOMING + ", "
                                + EXTRA_CREATE_ACCOUNT_OUTGOING);
                finish();
                return;
            }
            // The settings check is bypassed: success is reported straight away, which opens the
            // options screen and finishes this activity.
            forceCreateAccount(email, user, incoming, outgoing);
            onAccountCheckDone(AccountCheckSettingsFragment.CHECK_SETTINGS_OK,
                    new com.velberia.email.activity.setup.SetupData(SetupData.getFlowMode(), SetupData.getAccount()));
            return;
        }

        // Restores the provider so a pending note dialog can still complete auto setup after
        // recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY_PROVIDER)) {
            mProvider = (VendorPolicyLoader.Provider) savedInstanceState.getSerializable(STATE_KEY_PROVIDER);
        }

        // Start the lookup of "me" name while the user enters the rest.
        mOwnerLookupTask = new FutureTask<String>(mOwnerLookupCallable);
        Utility.runAsync(mOwnerLookupTask);
        // Built after the early returns, so the provider list is loaded only when the form is
        // actually shown.
        mProviderDomainList = GetAllProviderDomain();
        mAdapterText = null;
        // Allocated once with one slot per distinct domain; emailViewTextChanged fills it in
        // place.
        mProviderDomainArray = new String[mProviderDomainList.size()];
        addEmailViewTextChangeListener();
    }

    /**
     * True only when the account has both incoming and outgoing host auths, its id is not valid in
     * the database, and isSaved reports false; a null account gives false.
     */
    private boolean isSetupByNotSaveAccountData(Account checkAccount) {
        if (checkAccount == null) {
            Log.d(TAG, "ProvidersSetup--- SetupAccountData is null");
            return false;
        } else {
            if ((checkAccount.mHostAuthRecv != null) && (checkAccount.mHostAuthSend != null)
                    && (!Account.isValidId(this, checkAccount.mId)) && !checkAccount.isSaved()) {
                Log.d(TAG, "ProvidersSetup--- SetupAccountData isn't saved");
                return true;
            }
        }
        Log.d(TAG, "ProvidersSetup--- SetupAccountData is saved");
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by DuplicateCheckTask.onPostExecute to drop results that arrive while the activity
        // is hidden.
        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the input type for the show-password checkbox, whose checked state may have
        // been restored by the framework.
        setPasswordShow();
        mPaused = false;
    }

    @Override
    public void finish() {
        // If the account manager initiated the creation, and success was not reported,
        // then we assume that we're giving up (for any reason) - report failure.
        if (mReportAccountAuthenticatorError) {
            AccountAuthenticatorResponse authenticatorResponse =
                SetupData.getAccountAuthenticatorResponse();
            // The response is cleared after reporting, so a later finish() does not report again.
            if (authenticatorResponse != null) {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
                SetupData.setAccountAuthenticatorResponse(null);
            }
        }
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mProvider != null) {
            outState.putSerializable(STATE_KEY_PROVIDER, mProvider);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.providers_account_show_password:
                setPasswordShow();
                break;
            case R.id.providers_account_default:
                setAccountDefault();
                break;
            case R.id.providersSetup_setup:
                onManualSetup(false);
                break;
            case R.id.providersSetup_next:
                // Simple debounce - just ignore when we're running duplicate checks
                if (!mNextButtonInhibit) {
                    onNext();
                }
                break;
        }
    }

    private void setPasswordShow() {
        if (mShowPasswordView.isChecked()) {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        mPasswordView.setSelection(mPasswordView.getText().length());
    }

    /**
     * Requires SetupData to hold an account; it updates that account's default flag directly.
     */
    private void isDeafultAccount(boolean isDefault) {
        Account account = SetupData.getAccount();
        account.setDefaultAccount(isDefault);
    }

    private void setAccountDefault() {
        if (mDefaultView.isChecked()) {
            isDeafultAccount(true);
        } else {
            isDeafultAccount(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateFields();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Enable the proceed buttons only when both fields are filled in and the
     * resulting email address is valid.
     */
    private void validateFields() {
        boolean enabled = Utility.isTextViewNotEmpty(mEmailView)
                && Utility.isTextViewNotEmpty(mPasswordView)
                && mEmailValidator.isValid(mEmailView.getText().toString().trim()
                        + mMailAdrressView.getText());
        onEnableProceedButtons(enabled);
        // Runs on every text change in either field, whether or not the buttons end up enabled.
        AccountSettingsUtils.checkPasswordSpaces(this, mPasswordView);
    }

    /**
     * Return the account owner's name, or null if it can't be retrieved
     */
    private String getOwnerName() {
        String result = null;
        try {
            // Blocks the calling thread until the lookup started in onCreate finishes;
            // interruption or a failure inside the callable leaves the result null.
            result = mOwnerLookupTask.get();
        } catch (InterruptedException e) {
            // No real reason to report this; there will be no owner name
        } catch (ExecutionException e) {
            // No real reason to report this; there will be no owner name
        }
        return result;
    }

    /**
     * Attempt to auto-configure the account settings based on the email address and
     * password that were entered.
     */
    private void finishAutoSetup() {
        // Parenthesized word groups are removed and the typed part is trimmed before the suffix is
        // appended, the same way onManualSetup builds the address.
        String email = mEmailView.getText().toString().replaceAll(mRemark, "")
                .trim() + mMailAdrressView.getText();
        String password = mPasswordView.getText().toString();
        // Prepare a template Account object, with mostly placekeeper info.
        try {
            // Fills the provider's incoming and outgoing URI and username fields from the address;
            // the host auth setup below reads those expanded values.
            mProvider.expandTemplates(email);
            Account account = SetupData.getAccount();
            // We'll start with the receiver account, as that's the one that needs the username and
            // password
            HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
            // The incoming host auth is set before populateSetupData because that method reads its
            // protocol to choose sync and delete settings.
            HostAuth.setHostAuthFromString(recvAuth, mProvider.incomingUri);
            recvAuth.setLogin(mProvider.incomingUsername, password);
            // Now do the sender
            HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
            HostAuth.setHostAuthFromString(sendAuth, mProvider.outgoingUri);
            sendAuth.setLogin(mProvider.outgoingUsername, password);
            setdefaultsignature(account);
            // getOwnerName may block briefly if the lookup is still running.
            populateSetupData(getOwnerName(), email, mDefaultView.isChecked());
            // Looks for an existing account with the same incoming host and login; constructing
            // the task also blocks Next until the check returns.
            new DuplicateCheckTask(this, recvAuth.mAddress, mProvider.incomingUsername)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (URISyntaxException e) {
            // If there is some problem with the URI we give up and go on to manual setup.
            onManualSetup(true);
        }
    }

    private void setdefaultsignature(Account account) {
        // The signature is set only for this build type, and only when the displayed suffix
        // contains the literal checked below.
        if (Utility.istelecom()) {
            CharSequence mailAddress = mMailAdrressView.getText();
            if (mailAddress.toString().contains("@189.")) {
                account.setSignature(getString(R.string.zte_signature_189));
            }
        }
    }

    private void onNext() {
        if (SetupData.getFlowMode() == 1) {
            // For EAS account, jump directly to manual setup
            onManualSetup(true);
            return;
        }

        // Try auto-configuration from XML providers
        String[] emailParts = (mEmailView.getText().toString().trim()
                + mMailAdrressView.getText()).split("@");
        String domain = emailParts[1].trim();

        // Check providers.xml for domain match
        mProvider = AccountSettingsUtils.findProviderForDomain(this, domain);
        if (mProvider != null) {
            // A provider with a note shows it first; auto setup continues only if the user taps OK
            // in that dialog, and Cancel leaves the form as it was.
            if (mProvider.note != null) {
                NoteDialogFragment dialogFragment = NoteDialogFragment.newInstance(mProvider.note);
                dialogFragment.show(getFragmentManager(), "NoteDialogFragment");
                return;
            }
            finishAutoSetup();
            return;
        }
        // No provider found; fall back to manual setup
        onManualSetup(true);
    }

    /**
     * allowAutoDiscover is false from the manual button and true when the automatic path gave up;
     * the flag is stored in SetupData for later steps.
     */
    private void onManualSetup(boolean allowAutoDiscover) {
        String email = mEmailView.getText().toString().replaceAll(mRemark, "")
                .trim() + mMailAdrressView.getText();
        String password = mPasswordView.getText().toString();
        if (email.contains("(")) {
            email = email.subSequence(0, email.lastIndexOf("(")).toString();
        }
        String[] emailParts = email.split("@");
        String user = emailParts[0].trim();
        String domain = emailParts[1].trim();

        // Alternate entry to the debug options screen (in case keyboard is hidden)
        if ("d@d.d".equals(email) && "debug".equals(password)) {
            // Clearing the fields fires the watchers, which disable the buttons again.
            mEmailView.setText("");
            mPasswordView.setText("");
            AccountSettings.actionSettingsWithDebug(this);
            return;
        }

        // Find or create the Account object, prefill as much as possible
        Account account = SetupData.getAccount();

        // The following values are populated by default. This pattern allows
        // later steps in the account setup to fix these values if necessary.
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
        recvAuth.setLogin(user, password);
        // Protocol "placeholder" and port -1 leave the real protocol and port to later steps; with
        // that protocol, setFlagsForProtocol takes the non-Exchange branch.
        recvAuth.setConnection("placeholder", domain, -1,
                HostAuth.FLAG_NONE);
        HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
        sendAuth.setLogin(user, password);
        sendAuth.setConnection("placeholder", domain, -1,
                HostAuth.FLAG_NONE);
        setdefaultsignature(account);
        populateSetupData(getOwnerName(), email, mDefaultView.isChecked());
        SetupData.setAllowAutodiscover(allowAutoDiscover);
        // Hands over to the account type screen, which continues from the Account held in
        // SetupData.
        AccountSetupAccountType.actionSelectAccountType(this);
    }

    /**
     * Creates the account directly from the given server URIs.
     */
    private void forceCreateAccount(String email, String user, String incoming, String outgoing) {
        // Used only by the test-harness flow; the given user name becomes the sender name, and the
        // account is not marked default.
        Account account = SetupData.getAccount();
        try {
            HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
            HostAuth.setHostAuthFromString(recvAuth, incoming);
            HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
            HostAuth.setHostAuthFromString(sendAuth, outgoing);
            populateSetupData(user, email, false);
        } catch (URISyntaxException use) {
            // A malformed incoming or outgoing URI shows a toast and skips populateSetupData.
            Toast.makeText(this, R.string.account_setup_username_password_toast,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requires the incoming host auth to be set, since its protocol picks the flags; the address
     * doubles as the display name, and the default flag goes to both the account and SetupData.
     */
    private void populateSetupData(String senderName, String senderEmail, boolean isDefault) {
        Account account = SetupData.getAccount();
        account.setSenderName(senderName);
        account.setEmailAddress(senderEmail);
        account.setDisplayName(senderEmail);
        account.setDefaultAccount(isDefault);
        SetupData.setDefault(isDefault);
        String protocol = account.mHostAuthRecv.mProtocol;
        setFlagsForProtocol(account, protocol);
    }

    /**
     * IMAP/POP specific settings.
     */
    @VisibleForTesting
    static void setFlagsForProtocol(Account account, String protocol) {
        // The imap and pop3 checks each OR a distinct bit into mFlags; neither excludes the
        // sync-interval branch below.
        if ("imap".equals(protocol)) {
            account.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
            account.mFlags |= 0x4000000;
        }
        if ("pop3".equals(protocol)) {
            account.mFlags |= 0x40000000;
        }
        // EAS uses push; POP3/IMAP check every 60 minutes unless the target disables checking
        if ("eas".equals(protocol)) {
            account.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
            account.setSyncInterval(Account.CHECK_INTERVAL_PUSH);
            account.setSyncLookback(-2);

        } else {
            // Every protocol other than "eas", including "imap", "pop3" and the manual
            // "placeholder", gets 60 minutes here.
            account.setSyncInterval(DEFAULT_ACCOUNT_CHECK_INTERVAL_60);
            // The listed build targets override that with no periodic checking.
            if (Utility.testTargetCopy("P772A13", "P772A12", "EMAIL_V96A")) {
                account.setSyncInterval(DEFAULT_ACCOUNT_CHECK_INTERVAL_NEVER);
            }
        }
    }

    @Override
    public void onCheckFailed(int result, HostAuth settings) {
        // The check reports its failures through onAccountCheckDone, so this callback is never expected here.
        throw new IllegalStateException();
    }

    @Override
    public void onAccountCheckDone(int result, com.velberia.email.activity.setup.SetupData setupData) {
        // Only success is handled, and any other result leaves this activity as it is; the
        // authenticator flag is cleared before finish() so that finish() does not report a
        // cancellation.
        if (result == AccountCheckSettingsFragment.CHECK_SETTINGS_OK) {
            // Settings checked; go on to options
            AccountSetupOptions.actionOptions(this, setupData, false);
            // Don't report auth failure results from the check settings step; we won't be
            // using them
            mReportAccountAuthenticatorError = false;
            // Close this activity
            finish();
        }
    }

    /**
     * Enable/disable the proceed buttons.  This shares the burden with validateFields() which is
     * called from field changes.
     */
    private void onEnableProceedButtons(boolean enable) {
        // Keeps both buttons in the same enabled state.
        mManualButton.setEnabled(enable);
        mNextButton.setEnabled(enable);
    }

    private void setCheckboxText() {
        mShowPasswordView.setText(R.string.account_setup_basics_show_password_label);
        mDefaultView.setText(R.string.account_setup_basics_default_label);
    }

    private void addEmailViewTextChangeListener() {
        // Registered after the activity's own watcher, so each change to the address validates
        // twice and then refreshes the suggestions.
        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateFields();
                emailViewTextChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
    }

    private void emailViewTextChanged() {
        String sText = mEmailView.getText().toString();
        if (sText.endsWith("@"))
        {
           // Rebuild the domain suggestions each time the text ends with "@"
           int iPos = sText.indexOf("@");
           if (iPos > 0) {
               sText = sText.substring(0, iPos) + "@";
           } else {
               sText = sText + "@";
           }
           for (int i = 0; i < mProviderDomainArray.length; i++) {
               mProviderDomainArray[i] = sText + mProviderDomainList.get(i);
           }
           mAdapterText = new ArrayAdapter<String>(mEmailView.getContext(),
                                                   android.R.layout.simple_dropdown_item_1line,
                                                   mProviderDomainArray);
           mEmailView.setAdapter(mAdapterText);
        }
        else if (sText.contains("@"))
        {
            // Once the text holds an "@" but does not end with one, the adapter is built only if
            // none exists; later edits reuse it, so the suggested prefix stays as it was when the
            // adapter was built.
            if  (mAdapterText == null)
            {
                int iPos = sText.indexOf("@");
                if (iPos > 0) {
                    sText = sText.substring(0, iPos) + "@";
                } else {
                    sText = sText + "@";
                }
                for (int i = 0; i < mProviderDomainArray.length; i++) {
                    mProviderDomainArray[i] = sText + mProviderDomainList.get(i);
                }
                mAdapterText = new ArrayAdapter<String>(mEmailView.getContext(),
                                                        android.R.layout.simple_dropdown_item_1line,
                                                        mProviderDomainArray);
                mEmailView.setAdapter(mAdapterText);
            }
        }
    }

    /**
     * Drop-down height saved while the list is collapsed to zero outside portrait; zero means
     * nothing is saved.
     */
    private int tempEmailViewDropDownHeight = 0;
    private ArrayList<String> GetAllProviderDomain() {
        // The map only tracks which domains were already added; its values are not read.
        HashMap<String, String> domainMap = new HashMap<String, String>();
        ArrayList<String> domainList = new ArrayList<String>();
        ArrayList<VendorPolicyLoader.Provider> providerList = AccountSettingsUtils
                .getProviders(this);
        for (int i = 0; i < providerList.size(); i++) {
            VendorPolicyLoader.Provider provider = providerList.get(i);
            // Keeps the first occurrence of each domain, so the list follows provider order
            // without repeats.
            if (!domainMap.containsKey(provider.domain)) {
                domainList.add(provider.domain);
                domainMap.put(provider.domain, "ZTE");
            }
        }
        return domainList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Before an explicit pixel height is set, getDropDownHeight returns the negative
            // WRAP_CONTENT value, so the first branch needs a positive height.
            int iDropDownHeight = mEmailView.getDropDownHeight();
            // Outside portrait with a positive height set, the height is remembered and the list
            // is collapsed to zero.
            if (iDropDownHeight > 0
                    && this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                this.tempEmailViewDropDownHeight = iDropDownHeight;
                mEmailView.setDropDownHeight(0);
                mEmailView.showDropDown();
            } else if (tempEmailViewDropDownHeight != 0
                    && mEmailView.getText()!=null&&mEmailView.getText().length()>0) {
                // Restores the remembered height once the field holds text, then clears the saved
                // value.
                mEmailView.setDropDownHeight(this.tempEmailViewDropDownHeight);
                this.tempEmailViewDropDownHeight = 0;
            } else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    && tempEmailViewDropDownHeight == 0
                    && mEmailView.getText()!=null&&mEmailView.getText().length()>0) {
                // In portrait with nothing remembered and text present, a fixed height of 200
                // pixels is applied.
                mEmailView.setDropDownHeight(200);
                this.tempEmailViewDropDownHeight = 0;
            }
        } catch (Exception e) {
            // Drop-down adjustment is best effort
        }

    }
    /**
     * Lookup the "me" name and return it. Returns null if none is found.
     * Implements Callable so it can easily be run asynchronously.
     */
    private Callable<String> mOwnerLookupCallable = new Callable<String>() {
        @Override
        public String call() {
            String result = null;
            // Use the sender name of the default account
            Context context = ProvidersSetup.this;
            // Looks up the default account, passing the policy's POP/IMAP setting; with no such
            // account, null is returned.
            long senderId = Account.getDefaultAccountId(context,
                    EASPolicyController.getInstance()
                            .getAccountPolicyItemAllowPOPIMAP());
            if (senderId != Account.NO_ACCOUNT) {
                Account sender = Account.restoreAccountWithId(context, senderId);
                if (sender != null) {
                    result = sender.getSenderName();
                }
            }
            return result;
        }
    };

    /**
     * Async task to do a single duplicate check. The task returns the duplicate account,
     * or null if no duplicate was found.
     * If a duplicate exists, we'll show the dialog; if not, we go on to check the settings.
     */
    private class DuplicateCheckTask extends AsyncTask<Void, Void, Account> {

        private final Context mContext;
        private final String mCheckHost;
        private final String mCheckLogin;

        public DuplicateCheckTask(Context context, String checkHost, String checkLogin) {
            mContext = context;
            mCheckHost = checkHost;
            mCheckLogin = checkLogin;
            // Set in the constructor on the UI thread, before execution starts, so a second Next
            // press is ignored right away.
            mNextButtonInhibit = true;
        }

        @Override
        protected Account doInBackground(Void... params) {
            // Queried on a pool thread because it reads stored accounts; a non-null result is the
            // matching account.
            Account duplicateAccount = Utility.findExistingAccount(mContext, Account.NO_ACCOUNT,
                    mCheckHost, mCheckLogin);
            return duplicateAccount;
        }

        @Override
        protected void onPostExecute(Account duplicateAccount) {
            // Cleared before the paused check, so a result dropped while hidden still re-enables
            // Next and the user can press it again.
            mNextButtonInhibit = false;
            // Check paused state; we can get called when the activity is hidden/etc
            if (mPaused) {
                return;
            }
            // If there's a duplicate account, we'll show a modal dialog...
            if (duplicateAccount != null) {
                DuplicateAccountDialogFragment dialogFragment =
                        DuplicateAccountDialogFragment.newInstance(duplicateAccount.mDisplayName);
                // The dialog shows the existing account's display name; setup stops here until the
                // user acts.
                dialogFragment.show(getSupportFragmentManager(), "DuplicateAccountDialogFragment");
            } else {
                // ...if not, we continue on to validate the account
                AccountCheckSettingsFragment checkerFragment
                    = AccountCheckSettingsFragment.newInstance(null,
                            new com.velberia.email.activity.setup.SetupData(SetupData.getFlowMode(), SetupData.getAccount()));
                // The checker is added without a container view and pushed on the back stack, so
                // Back pops it.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(checkerFragment,
                        AccountCheckSettingsFragment.TAG);
                transaction.addToBackStack("back");
                transaction.commit();
            }
        }
    }
    /**
     * Displays a dialog with a text description
     */
    public static class NoteDialogFragment extends DialogFragment {
        // Argument bundle keys
        private final static String BUNDLE_KEY_NOTE = "NoteDialogFragment.Note";

        // Tags
        private static final String TAG = "NoteDialogFragment";

        /**
         * Create the dialog with parameters. Note, you cannot change the message once the dialog is
         * created. If you want to use another message, just create another instance.
         * @param note message text for the dialog
         * @return a new fragment
         */
        public static NoteDialogFragment newInstance(String note) {
            NoteDialogFragment f = new NoteDialogFragment();

            Bundle b = new Bundle();
            // Keeping the note in the arguments lets the framework recreate the dialog with the
            // same text.
            b.putString(BUNDLE_KEY_NOTE, note);
            f.setArguments(b);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            Bundle b = getArguments();
            String note = b.getString(BUNDLE_KEY_NOTE);
            return new AlertDialog.Builder(context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(note)
                .setPositiveButton(R.string.okay_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Activity a = getActivity();
                                // Auto setup resumes only when the host is this activity, using
                                // the provider restored from saved state if the activity was
                                // recreated.
                                if (a instanceof ProvidersSetup) {
                                    ((ProvidersSetup) a).finishAutoSetup();
                                }
                                dismiss();
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel_action), null)
                .create();
        }
    }

    /**
     * Work task to get number of accounts.  If at least one exists, the default account
     * checkbox and its dividers are shown.
     */
    private class DisplayCheckboxTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Counts account rows off the UI thread.
            return EmailContent.count(ProvidersSetup.this, Account.CONTENT_URI);
        }

        @Override
        protected void onPostExecute(Integer numAccounts) {
            // Then, if at least one account exists, make the view visible.
            if (numAccounts > 0) {
                Activity a = ProvidersSetup.this;
                UiUtilities.setVisibilitySafe(mDefaultView, View.VISIBLE);
                UiUtilities.setVisibilitySafe(a, R.id.account_default_divider_1, View.VISIBLE);
                UiUtilities.setVisibilitySafe(a, R.id.account_default_divider_2, View.VISIBLE);
            }
        }
    }
}

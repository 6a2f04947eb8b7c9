/*
 * Collects an email address, a password and a receiving protocol (pop3, imap or eas), then builds
 * a new mail account in setupData from them. The email field's watcher and the password field's
 * listener keep the done button, the password hint and the suggested protocol in step with the
 * typed text. Pressing done runs attemptLogin. It first waits for network and permissions, then
 * looks up a vendor entry for the domain and protocol. With an entry, saveProviderAccount fills
 * the servers and starts a duplicate check, whose callback adds the settings-check fragment and
 * ends in onAccountCheckDone. Without one, saveAccount infers server names and opens the matching
 * server settings screen. The static launchers put a FLOW_MODE value (and sometimes an assigned
 * address) in the intent, and handleLaunchIntent reads it in onCreate before any view exists.
 */
package com.android.email.activity.setup;

import android.Manifest;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.email.DuplicateAccountCheckTask;
import com.velberia.email.EmailAddressValidator;
import com.android.email.EmailDelayWork;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.email.activity.ActivityHelper;
import com.android.email.activity.EmailActivity;
import com.android.email.activity.UiUtilities;
import com.android.email.utility.PermissionUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.LogUtils;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.google.common.annotations.VisibleForTesting;

import flyme.support.v7.app.AlertDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.joor.Reflect;
import com.velberia.email.activity.setup.SetupData;

/**
 * Prompts the user for the email address and password and lets the user pick the protocol.
 * Based on the domain portion of the email address the account is also looked up in the
 * vendor provider list. If an entry is found, its incoming and outgoing settings are used
 * and a duplicate check runs before the settings check; otherwise the server settings are
 * inferred from the domain.
 */
public class AccountSetupBasics extends AccountSetupActivity
    implements TextWatcher, AccountCheckSettingsFragment.Callbacks,
    DuplicateAccountCheckTask.DuplicateAccountCheckCallback {
    /**
     * Stays false, so the forced-create flow (mode 4) in handleLaunchIntent proceeds only while
     * running in a test harness.
     */
    private static final Boolean debugForceCreate = false;

    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private TextView mProtocolSelector;
    private ImageView clearEmailIcon;
    private CompoundButton hidePasswordToggle;
    private View protocolContainer;
    /**
     * Checks the address syntax for updateNextButton; the done button stays disabled while it
     * rejects the typed text.
     */
    private final EmailAddressValidator mEmailAddressValidator = new EmailAddressValidator();
    /**
     * Vendor entry that attemptLogin found for the typed domain and protocol, or null when none
     * matched. saveProviderAccount reads its URIs and usernames, and onSaveInstanceState keeps it
     * across rotation.
     */
    private VendorPolicyLoader.Provider mProvider;
    /**
     * Read by onPrepareOptionsMenu to enable the done view; only setNextEnabled writes it, and
     * that also invalidates the menu.
     */
    private boolean mNextEnabled;
    /**
     * Once true (a pick in the protocol dialog, flow mode 1 or restored state), typing no longer
     * overwrites mProtocolType with the suggestion.
     */
    private boolean mUserSelectedProtocol;
    /**
     * Always one of protocolTypes; it decides which servers saveAccount infers and which screen
     * continueToServerSetup opens.
     */
    private String mProtocolType;
    /**
     * Protocol of the vendor entry for the typed or assigned domain, or null; the label and the
     * dialog mark it as recommended.
     */
    private String mSuggestProtocol;
    /**
     * True from the start of a DuplicateAccountCheckTask until its callback; while it is set,
     * onActionClicked ignores the done button so that a second check cannot start.
     */
    private boolean mDuplicateCheckPending;
    /**
     * Set in onPause and cleared in onResume; onDuplicateCheckResult drops any result that arrives
     * while it is set.
     */
    private boolean mPaused;
    /**
     * True when the launch intent carried an AccountManager response; finish then reports a cancel
     * to it unless onAccountCheckDone has cleared this first.
     */
    private boolean mHasAuthenticatorResponse;
    private TextWatcher emailWatcher;
    /**
     * The dialogs are kept so a repeated tap reuses the network dialog and the other two can be
     * dismissed before a new one shows or when the activity pauses or is destroyed.
     */
    private AlertDialog networkDialog = null;
    private AlertDialog qqLoginFailDialog = null;
    private AlertDialog protocolDialog = null;
    /**
     * Filled in the background by loadExistingAddresses and read by the suggestion filter, which
     * sees an empty list until that task finishes.
     */
    private ArrayList<String> existingAddresses = new ArrayList<String>();
    /**
     * The indexes line up with protocolActionIds and with the rows of the protocol dialog: 0 pop3,
     * 1 imap, 2 eas.
     */
    private static String[] protocolTypes = {"pop3", "imap", "eas"};
    private static int[] protocolActionIds = {R.string.account_setup_account_type_pop_action,
                                              R.string.account_setup_account_type_imap_action,
                                              R.string.account_setup_account_type_exchange_action};
    /**
     * Password hints for the qq.com family and for the 163.com and 126.com domains. initViews
     * leaves them empty unless the device language is Chinese, so setting them elsewhere just
     * clears the hint.
     */
    private SpannableString hintQq;
    private SpannableString hintNetease;
    private View preferenceContainer;
    /**
     * Setup from email address input by user
     */
    private String assignedAddress = null;
    /**
     * Set when the authorization-code screen returns RESULT_OK; a later successful check then
     * reports a usage event.
     */
    private boolean qqAuthorized = false;
    /**
     * Together with the calendar flag below, this makes attemptLogin ask for each permission group
     * at most once per activity instance, so the login goes on even if the user refuses.
     */
    private boolean contactsPermissionRequested = false;
    private boolean calendarPermissionRequested = false;

    /** The adapter which suggests addresses in the email address field. */
    private RecommendAddressesAdapter addressAdapter;
    /** The recommended domains, which will be listed in the addressAdapter. */
    private String[] recommendDomains;

    /**
     * Builds the email field's watcher so that initViews can attach it. Text set in code after
     * that also passes through it.
     */
    public AccountSetupBasics() {
        emailWatcher  = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Runs before the domain checks, so the done button tracks every edit, even text
                // that has no @ yet.
                updateNextButton();
                // set email clear button's visibility
                setClearIconVisible(Utility.isTextViewNotEmpty(mEmailView));
                // set hint in QQ login
                boolean fromQQ = false;
                if (Utility.isTextViewNotEmpty(mEmailView)) {
                    String emailStr = mEmailView.getText().toString().trim();
                    // Only an address with exactly one @ is looked up. "abc" or "a@b@c" skips the
                    // lookup, so fromQQ stays false and the suggestion is cleared further down.
                    String[] emailParts = emailStr.split("@");
                    if (emailParts.length == 2) {
                        String domain = emailParts[1];
                        VendorPolicyLoader.Provider provider = AccountSettingsUtils.findProviderForDomain(
                                AccountSetupBasics.this, domain);
                        if (provider != null) {
                            // The hint is changed only while the password field is empty.
                            if (TextUtils.isEmpty(mPasswordView.getText())) {
                                int position;
                                switch (domain) {
                                    case "qq.com":
                                        position = 0;
                                        break;
                                    case "vip.qq.com":
                                        position = 2;
                                        break;
                                    case "foxmail.com":
                                        position = 1;
                                        break;
                                    case "163.com":
                                        position = 4;
                                        break;
                                    case "126.com":
                                        position = 3;
                                        break;
                                    default: position = -1;
                                }
                                switch (position) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        mPasswordView.setHint(hintQq);
                                        break;
                                    case 3:
                                    case 4:
                                        mPasswordView.setHint(hintNetease);
                                        break;
                                    default:
                                        mPasswordView.setHint("");
                                }
                            }
                            // fromQQ becomes true for any domain that has a vendor entry, not only
                            // the qq.com family.
                            mSuggestProtocol = provider.protocol;
                            fromQQ = true;
                        } else {
                            if (TextUtils.isEmpty(mPasswordView.getText())) {
                                mPasswordView.setHint("");
                            }
                        }
                    }
                }
                // configure email protocol
                if (assignedAddress == null || !assignedAddress.contains("exchange")) {
                    if (!fromQQ) {
                        mSuggestProtocol = null;
                    }
                    if (!mUserSelectedProtocol)  {
                        if (mSuggestProtocol != null) {
                            mProtocolType = mSuggestProtocol;
                        } else {
                            mProtocolType = "pop3";
                        }
                    }

                    updateProtocolLabel();
                }
            }
        };
    }

    /**
     * Starts this activity in flow mode 6 for the given account.
     */
    public static void startWithAccount(Activity fromActivity, Account account) {
        Intent i = new Intent(fromActivity, AccountSetupBasics.class);
        // Flow mode 6 is handled in handleLaunchIntent: when the account's id is non-negative it
        // opens that account and finishes without showing the form.
        i.putExtra("com.android.email.setupdata", new SetupData(6, account));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromActivity.startActivity(i);
    }

    /**
     * Mode 5 makes handleLaunchIntent start the wrapped action intent, if there is one, and finish
     * at once.
     */
    public static void startFromIntent(Activity activity, Intent intent) {
        Intent i = new Intent(activity, AccountSetupBasics.class);
        i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        i.putExtra("com.android.email.setupdata", new SetupData(5, intent));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    /**
     * initViews reads the assigned address. It may prefill the field, set a password hint and pick
     * the suggested protocol.
     */
    public static void startWithAssignedAddress(Activity fromActivity, String assignedAddress) {
        Intent i = new Intent(fromActivity, AccountSetupBasics.class);
        i.putExtra("FLOW_MODE", 0);
        i.putExtra("SELECE_ASSIGNED_ADDR", assignedAddress);
        fromActivity.startActivity(i);
    }

    public static void startComposeFlow(Activity fromActivity,
            Intent actionIntent, String assignedAddress) {
        try {
            Intent setupIntent = new Intent(fromActivity, AccountSetupBasics.class);
            // Mode 7 stores the action intent in setupData. Copying its clip data and adding the
            // read-grant flag carries along the URI access of the original intent. A
            // SecurityException on start is only logged.
            setupIntent.putExtra("FLOW_MODE", 7);
            setupIntent.putExtra("ACTION_INTENT", actionIntent);
            setupIntent.putExtra("SELECE_ASSIGNED_ADDR", assignedAddress);
            setupIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            setupIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setupIntent.setClipData(actionIntent.getClipData());
            fromActivity.startActivity(setupIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
            LogUtils.errorAlways("AccountSetupBasics",
                    "actionNewAccountCompose SecurityException: " + e);
        }
    }

    /**
     * A new account from the start (flow mode 0), as the other builds' setup screens begin one; whether the
     * system's settings asked for it changes nothing in this setup.
     */
    /** A new account from the start, asked for by the program's own screens (not the system's settings). */
    /**
     * Gives a set-up account the defaults of its receiving protocol's service (the WPS setup's step): the
     * service's sync interval, its delete policy and the new mail notification.
     */
    public static void setDefaultsForProtocol(Context context, Account account) {
        // The receiving protocol comes from the account itself, so its receiving HostAuth decides
        // which service defaults apply.
        AccountSettingsUtils.setDefaultFlagsForServiceType(context, account, account.getProtocol(context), true);
    }

    /** The delete policy of the receiving protocol chosen: POP3 keeps the mail deleted here on the server. */
    public static void setFlagsForProtocol(Account account, String protocol) {
        // Delete policy 0 for pop3 and 2 for any other value, null included.
        account.setDeletePolicy(HostAuth.SCHEME_POP3.equals(protocol) ? 0 : 2);
    }

    /**
     * The WPS setup's QQ login for the address: its sign-in page, whose QQ page leads the user to the
     * authorization code that QQ Mail asks of mail programs (login type 5).
     */
    public static void startQQLogin(Activity fromActivity, String email) {
        Intent intent = new Intent(fromActivity, com.velberia.email.activity.setup.OAuthAuthenticationActivity.class);
        // The extras name login type 5, the QQ provider and the address; from_add_account is false
        // for this entry point.
        intent.putExtra("loginType", 5);
        intent.putExtra("provider", "QQ");
        intent.putExtra("email_address", email);
        intent.putExtra("from_add_account", false);
        fromActivity.startActivity(intent);
    }

    public static void actionNewAccount(Activity fromActivity) {
        actionNewAccount(fromActivity, false);
    }

    /**
     * fromSystem is not read; every call starts flow mode 0 with no assigned address.
     */
    public static void actionNewAccount(Activity fromActivity, boolean fromSystem) {
        Intent i = new Intent(fromActivity, AccountSetupBasics.class);
        i.putExtra("FLOW_MODE", 0);
        fromActivity.startActivity(i);
    }

    /**
     * A new account whose address begins with the domain picked on the Pantech domain list ("@domain", or the
     * device's Google account's address); this setup neither checks the device's Google accounts nor adds a widget,
     * so those two are not handed on.
     */
    public static void actionNewAccountWithDomain(Activity fromActivity, String domainWithAt,
            boolean isExistGoogleAccount, int widgetId) {
        // Only the domain is used; the Google-account flag and the widget id are dropped.
        startWithAssignedAddress(fromActivity, domainWithAt);
    }

    /** The same for an Exchange account: flow mode 1, whose protocol is fixed to "eas". */
    public static void actionNewAccountWithDomainEAS(Activity fromActivity, String domainWithAt,
            boolean isExistGoogleAccount, int widgetId) {
        Intent i = new Intent(fromActivity, AccountSetupBasics.class);
        // Mode 1 makes handleLaunchIntent fix the protocol to eas and lock the choice. An address
        // that contains "exchange" also hides the preference row in initViews.
        i.putExtra("FLOW_MODE", 1);
        i.putExtra("SELECE_ASSIGNED_ADDR", domainWithAt);
        fromActivity.startActivity(i);
    }

    /** A new POP3 or IMAP account from the start (flow mode 0), as the other builds' account lists ask for one. */
    public static Intent actionSetupPopImapIntent(Context context) {
        Intent i = new Intent(context, AccountSetupBasics.class);
        i.putExtra("FLOW_MODE", 0);
        return i;
    }

    /** A new account whose address begins as given ("@domain" for a preset provider), as the preset list asks. */
    public static void actionDefinedNewAccount(Activity fromActivity, String assignedAddress) {
        startWithAssignedAddress(fromActivity, assignedAddress);
    }

    /**
     * The setup's last screen, {@link AccountSetupSummary}, for the account that {@link SetupData} holds; it reads
     * whether the system asked for the setup from there too, so the flag is not handed on.
     */
    public static Intent actionSummaryIntent(Context context, boolean fromSystem) {
        // The flag is unused; the intent carries no extras.
        return new Intent(context, AccountSetupSummary.class);
    }

    /**
     * Intent for flow mode 1, which preselects the Exchange protocol.
     */
    public static Intent newAccountIntent(Context context) {
        Intent i = new Intent(context, AccountSetupBasics.class);
        i.putExtra("FLOW_MODE", 1);
        return i;
    }

    /**
     * Intent for flow mode 2.
     */
    public static Intent manualSetupIntent(Context context) {
        Intent i = new Intent(context, AccountSetupBasics.class);
        i.putExtra("FLOW_MODE", 2);
        return i;
    }

    private void autoLogin139() {
        if (!TextUtils.isEmpty(assignedAddress) && assignedAddress.equals("email@139.com")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("cn.evledex.automail",
                    "cn.evledex.automail.ui.activity.TransparentActivity"));
            PackageManager pm = getPackageManager();
            if (pm.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER) != null) {
                try {
                    LogUtils.debugAlways("AccountSetupBasics", "AutoLogin139: " + intent);
                    // the result is handled in onActivityResult with request code 1
                    final int requestCode = 1;
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the clear icon only while the email field is focused and not empty.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // mEmailView must already be set, which initViews does during onCreate.
        if (mEmailView.isFocused() && Utility.isTextViewNotEmpty(mEmailView)) {
            clearEmailIcon.setVisibility(View.VISIBLE);
        } else {
            clearEmailIcon.setVisibility(View.INVISIBLE);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Fills in server settings inferred from the domain and the chosen protocol,
     * then continues to the server setup screen.
     */
    private void saveAccount(boolean autoSetup) {
        // Expects text with an @: the done button is enabled only after the validator accepts the
        // address, and attemptLogin returns earlier when there are fewer than two parts.
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        String[] emailParts = email.split("@");
        String user = emailParts[0].trim();
        String domain = emailParts[1].trim();
        Account account = setupData.getAccount();
        // Both HostAuths use the full address as the login and share the same password.
        final HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
        recvAuth.setLogin(email, password);
        final HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
        sendAuth.setLogin(email, password);
        // pop3 and imap infer host names for the domain and pass -1 and 0 as port and flags. eas
        // keeps the existing port, uses the bare domain as host and ORs bit 1 into the existing
        // flags.
        if ("pop3".equals(mProtocolType)) {
            recvAuth.setConnection("pop3", AccountSettingsUtils.inferServerName(domain,
                    "pop3", null), -1, 0);
            sendAuth.setConnection("smtp", AccountSettingsUtils.inferServerName(domain,
                    null, "smtp"), -1, 0);

        } else if ("imap".equals(mProtocolType)) {
            recvAuth.setConnection("imap", AccountSettingsUtils.inferServerName(domain,
                    "imap", null), -1, 0);
            sendAuth.setConnection("smtp", AccountSettingsUtils.inferServerName(domain,
                    null, "smtp"), -1, 0);
        } else if ("eas".equals(mProtocolType)) {
            int recvFlags = recvAuth.mFlags;
            recvAuth.setConnection("eas", domain, recvAuth.mPort, recvFlags | 1);
            int senderflag = sendAuth.mFlags;
            sendAuth.setConnection("eas", domain, sendAuth.mPort, senderflag | 1);
        }
        // Passes false for Exchange compatibility even for eas; applyAccountCredentials then
        // applies the receiving protocol's defaults.
        applyAccountCredentials(user, email, false);
        // Records whether the servers were filled automatically before the server screen opens.
        setupData.setAutoSetup(autoSetup);
        continueToServerSetup();
    }

    /**
     * Returns early at each gate: the network dialog already showing, no network, or a permission
     * group not yet asked for. The permission paths come back here through
     * onRequestPermissionsResult.
     */
    private void attemptLogin() {
        if (networkDialog != null && networkDialog.isShowing()) {
            return;
        }
        if (!Utility.isNetworkAvailable()) {
            // The network dialog is built once and reused; its positive button opens the system
            // network settings.
            if (networkDialog == null) {
                networkDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.network_unavailable)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel_action), null)
                        .setPositiveButton(
                                getString(R.string.set_network),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Utility.openNetworkSettings(AccountSetupBasics.this);
                                    }
                                }).create();
            }
            if (!networkDialog.isShowing()) {
                networkDialog.show();
            }
            return;
        }

        // The contacts group is asked for once; after any answer the flag lets the next call pass
        // on to the calendar check.
        if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_CONTACTS) && !contactsPermissionRequested) {
            contactsPermissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS}, 101);
            return;
        }

        if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_CALENDAR) && !calendarPermissionRequested) {
            calendarPermissionRequested = true;
            // onRequestPermissionsResult calls this method again to continue the login
            PermissionUtils.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_CALENDAR,
                            Manifest.permission.READ_CALENDAR},
                    102,
                            getString(R.string.permission_msg_calendar));
            return;
        }
        // A new Account is set on every attempt, so values from a previous try do not carry over.
        setupData.setAccount(new Account());
        String email = mEmailView.getText().toString().trim();

        // Reports the text after the first @. With no @, indexOf gives -1 and the whole text is
        // sent.
        UsageStatsManager.getInstance().submitUsageIfEnabled("Click_login", email.substring(email.indexOf("@") + 1));
        String[] emailParts = email.split("@");
        if (emailParts.length < 2) {
            return;
        }

        String domain = emailParts[1].trim();
        // The lookup uses both the domain and the protocol, so a domain can have a vendor entry
        // for imap but none for pop3.
        mProvider = AccountSettingsUtils.findProviderForDomainAndProtocol(
                this, domain, mProtocolType);
        if (mProvider != null) {
            final String note = mProvider.note;
            // A vendor note is shown first. Its OK button goes on with attemptSaveTypedAccount,
            // and cancel leaves the form as it was.
            if (note != null) {
                NoteDialogFragment dialogFragment = NoteDialogFragment.newInstance(note);
                dialogFragment.show(getFragmentManager(), NoteDialogFragment.TAG);
            } else {
                attemptSaveTypedAccount();
            }
        } else {
            // No vendor entry: the servers are inferred from the domain and the manual server
            // screen opens straight away.
            saveAccount(true);
        }
    }

    /**
     * continueToPop and continueToImap both set flow mode 3 and open the same incoming-settings
     * screen; the protocol is already in the receiving HostAuth.
     */
    private void continueToPop() {
        setupData.getAccount();
        setupData.setFlowMode(3);
        AccountSetupIncoming.launch(this, setupData);
    }

    private void continueToImap() {
        setupData.getAccount();
        setupData.setFlowMode(3);
        AccountSetupIncoming.launch(this, setupData);
    }

    /**
     * The local part becomes the display name and the full address the sender name. mHostAuthRecv
     * is read directly, so every caller creates the receiving HostAuth first.
     */
    private void applyAccountCredentials(String user, String email, boolean exchangeCompatible) {
        Account account = setupData.getAccount();
        account.setDisplayName(user);
        account.setEmailAddress(email);
        account.setSenderName(email);
        account.setExchangeCompatible(exchangeCompatible);
        setupData.setExchangeCompatible(exchangeCompatible);
        applyProtocolDefaults(account, account.mHostAuthRecv.mProtocol);
    }

    private void continueToExchange() {
        setupData.getAccount();
        // Exchange goes to its own screen under flow mode 4.
        setupData.setFlowMode(4);
        AccountSetupExchange.start(this, setupData);
    }

    private void continueToServerSetup() {
        // Does nothing if mProtocolType holds none of the three values.
        if ("pop3".equals(mProtocolType)) {
            continueToPop();
        } else if ("imap".equals(mProtocolType)) {
            continueToImap();
        } else if ("eas".equals(mProtocolType)) {
            continueToExchange();
        }
    }

    private void setNextEnabled(boolean enabled) {
        mNextEnabled = enabled;
        invalidateOptionsMenu();
    }

    /**
     * Applies the protocol specific defaults to a new account.
     */
    @VisibleForTesting
    static void applyProtocolDefaults(Account account, String protocol) {
        // imap gets the same delete policy as eas and ORs 0x800 into the existing flags. It then
        // falls into the else branch below for the 15 interval, while pop3 keeps whatever delete
        // policy the account had.
        if ("imap".equals(protocol)) {
            account.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
            account.mFlags |= 0x800;
        }
        // eas sets the sync interval to push and the lookback to -2; every other protocol gets a
        // sync interval of 15.
        if ("eas".equals(protocol)) {
            account.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
            account.setSyncInterval(Account.CHECK_INTERVAL_PUSH);
            account.setSyncLookback(-2);
        } else {
            account.setSyncInterval(15);
        }
    }

    /**
     * Offers help for QQ and NetEase addresses after a failed login; other domains
     * go on to the server setup screen.
     */
    private void showLoginHelpDialog() {
        // Reads a stored switch. While it is off, the qq.com family skips the dialog and goes
        // straight to the server setup screen.
        boolean openAuthorization = false;
        boolean remoteSwitch = getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE)
                .getBoolean("qq_remote_switch", false);
        String email = setupData.getAccount().getEmailAddress();
        if (email != null) {
            // The domain is the text after the first @. An address with no @ yields the whole
            // address, which matches no case and falls to the default.
            String domain = email.substring(email.indexOf("@") + 1);
            int positiveTextId;
            switch (domain) {
                case "qq.com":
                case "vip.qq.com":
                case "foxmail.com":
                    if (!remoteSwitch) {
                        continueToServerSetup();
                        return;
                    }
                    positiveTextId = R.string.get_authorization_code;
                    openAuthorization = true;
                    break;
                case "163.com":
                case "126.com":
                    positiveTextId = R.string.view_help;
                    break;
                default:
                    continueToServerSetup();
                    return;
            }
            // Copied into a final local so that the anonymous listener can read it.
            final boolean authorize = openAuthorization;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The negative button (modify info) goes to the server setup screen. The
                    // positive one starts the authorization-code screen with request code 2, or
                    // opens the help screen for 163.com and 126.com.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        continueToServerSetup();
                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (authorize) {
                            QQMailAuthenticationActivity.launchForResult(AccountSetupBasics.this, 2,
                                    mEmailView.getText().toString());
                        } else {
                            UsageStatsManager.getInstance().submitUsageIfEnabled("Login_help", String.valueOf(1));
                            Intent intent = new Intent(AccountSetupBasics.this, HelpActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            };
            // A dialog that is still showing is dismissed first, so only one stays attached.
            if (qqLoginFailDialog != null && qqLoginFailDialog.isShowing()) {
                qqLoginFailDialog.dismiss();
                qqLoginFailDialog = null;
            }
            qqLoginFailDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.qq_netease_login_fail_messages))
                    .setPositiveButton(getString(positiveTextId), listener)
                    .setNegativeButton(getString(R.string.modify_info), listener)
                    .setCancelable(true)
                    .create();
            qqLoginFailDialog.show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Attached only to the password field; the email field uses emailWatcher, which also calls
        // updateNextButton.
        updateNextButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    /**
     * Implements DuplicateAccountCheckTask.DuplicateAccountCheckCallback.
     */
    @Override
    public void onDuplicateCheckResult(final Account existingAccount) {
        // Cleared before the pause check, so a result dropped while paused still lets the done
        // button work again.
        mDuplicateCheckPending = false;
        if (mPaused) {
            return;
        }
        if (existingAccount != null) {
            // there is an account with the same address (user input or generated). Abort.
            if (Utility.isInputMethodShown(this) && mEmailView != null) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        mEmailView.getWindowToken(), 0);
            }
            // Used for both dialog buttons. It leaves for the account selection screen, passing
            // the action intent outside flow mode 0 or the existing account in it, then finishes
            // this screen.
            Runnable existingWrongBtn = new Runnable() {
                @Override
                public void run() {
                    if (setupData.getFlowMode() != 0) {
                        AccountSetupSelectActivity.startWithIntent(
                                AccountSetupBasics.this, setupData.getActionIntent());
                    } else {
                        AccountSetupSelectActivity.startWithAccount(
                                AccountSetupBasics.this, existingAccount);
                    }
                    finish();
                }
            };

            String excistErrMsg = getString(
                    R.string.account_setup_basics_account_exists, existingAccount.mDisplayName);
            Utility.showAlertDialog(this, excistErrMsg, existingWrongBtn, existingWrongBtn);
        } else {
            // Go directly to checkSettings.
            setupData.setFlowMode(3);
            // Launch fragment for toast and checking settings
            AccountCheckSettingsFragment checkerFragment =
                AccountCheckSettingsFragment.newInstance(null, setupData);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(checkerFragment, "AccountCheckSettings");
            transaction.addToBackStack("back");
            // commitAllowingStateLoss lets the check start even after the state has been saved.
            // The back-stack entry lets Back remove the checker fragment.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Implements AccountCheckSettingsFragment.Callbacks.
     */
    @Override
    public void onCheckFailed(int setupMode, HostAuth badAuth) {
        throw new IllegalStateException();
    }

    /**
     * Implements AccountCheckSettingsFragment.Callbacks.
     */
    @Override
    public void onAccountCheckDone(int setupMode, SetupData setupData) {
        // Mode 1 shows the login help and any other non-zero mode except 4 goes to the server
        // setup screen. Modes 0 and 4 reach the save step. For example, mode 3 goes to
        // continueToServerSetup.
        if (setupMode != 0) {
            if (setupMode == 1) {
                showLoginHelpDialog();
                return;
            }
            if (setupMode != 4) {
                continueToServerSetup();
                return;
            }
        } else if (qqAuthorized) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_login_suc", String.valueOf(1));
        }
        AccountSaveFragment.showSaveFragment(this, false, setupData, setupMode);
        // Cleared once the account is handed to the save step, so a later finish does not report a
        // cancel to AccountManager.
        mHasAuthenticatorResponse = false;
    }

    @Override
    protected boolean onActionClicked(View view) {
        // Handle next button from action bar
        if (mDuplicateCheckPending || view.getId() != R.id.done) {
            return true;
        }

        attemptLogin();

        return true;
    }

    @Override
    protected View getDoneView() {
        // Needs a custom action bar view that contains R.id.done.
        TextView doneView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.done);
        return doneView;
    }

    @Override
    public void finish() {
        // When the setup was started through AccountManager and nothing was saved, the waiting
        // caller gets ERROR_CODE_CANCELED, and the response is removed from setupData so that it
        // is not answered twice.
        if (mHasAuthenticatorResponse) {
            final AccountAuthenticatorResponse authenticatorResponse =
                    getIntent().getParcelableExtra(
                            AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
            if (authenticatorResponse != null) {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
                setupData.setAccountAuthenticatorResponse(null);
            }
        }
        super.finish();
        // Runs after super.finish to apply the closing transition.
        MzUtility.activityAnim(this, false);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; a canceled result leaves the form as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // result of the 139.com auto login activity
                case 1:
                    if (data != null) {
                        String errorCode = data.getStringExtra("ErrorCode");
                        LogUtils.errorAlways("AccountSetupBasics",
                                "CMCC automail ErrorCode: " + errorCode);
                        // Any error code other than "000" brings the keyboard back when the email
                        // field has focus and no keyboard is showing.
                        if (errorCode != null && !errorCode.equals("000")
                                && mEmailView.isFocused() && !Utility.isInputMethodShown(this)) {
                            showKeyboard(mEmailView);
                        }
                    }
                    break;
                // Comes from the authorization-code screen started in showLoginHelpDialog; the
                // returned code is used in place of the password.
                case 2:
                    qqAuthorized = true;
                    String email = data.getStringExtra("qqMailAuthenticationActivity_email_address_extra");
                    String authCode = data.getStringExtra("qqMailAuthenticationActivity_auth_code_extra");
                    // Falls back to the typed address when the result carries none.
                    if (Utility.isEmpty(email)) {
                        email = mEmailView.getText().toString().trim();
                    }
                    // saveProviderAccount reads mProvider, which attemptLogin set before the check
                    // that led to this screen.
                    saveProviderAccount(email, authCode);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does nothing while the input method is shown, so Back never leaves the screen in that
        // state.
        if (Utility.isInputMethodShown(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.adjustLayout(this);

        // Defaults are set before handleLaunchIntent, which may override them for flow mode 1.
        mUserSelectedProtocol = false;
        mProtocolType = "pop3";
        mDuplicateCheckPending = false;
        setNextEnabled(false);

        setTitleRes(R.string.add_account_action);

        new EmailDelayWork();
        // When the launch intent is fully handled (a redirect, a result or a forced create), the
        // views are never inflated and the view fields stay null.
        if (handleLaunchIntent(savedInstanceState)) {
            return;
        }
        // Starts the background address load before the views exist; suggestions stay empty until
        // it finishes.
        loadExistingAddresses();
        initViews(savedInstanceState);
        // 139.com auto login
        autoLogin139();
    }

    @Override
    protected void onDestroy() {
        if (qqLoginFailDialog != null) {
            qqLoginFailDialog.dismiss();
            qqLoginFailDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Deal with all the side effects of coming in from a different activity. Includes
     * changing the flow mode.
     * @return true if we handled the intent and should short-circuit onCreate(), false otherwise
     */
    private boolean handleLaunchIntent(Bundle savedInstanceState) {
        final String action = getIntent().getAction();
        final Intent intent = getIntent();
        // The CREATE_ACCOUNT action takes precedence over any FLOW_MODE extra.
        if ("com.android.email.CREATE_ACCOUNT".equals(action)) {
            // The caller wants us to force creation of an account.
            setupData = new SetupData(4);
        } else {
            // Without a FLOW_MODE extra, setupData is left as it was, so it must already be
            // non-null before the switch below.
            final int type = intent.getIntExtra("FLOW_MODE", -1);
            if (type != -1) {
            setupData = new SetupData(type,
                    intent.getStringExtra("FLOW_ACCOUNT_TYPE"));
            }
        }

        assignedAddress = intent.getStringExtra("SELECE_ASSIGNED_ADDR");
        final int mode = setupData.getFlowMode();
        switch (mode) {
            // Mode 5 only forwards the stored action intent, clears it and finishes.
            case 5:
                final Intent replyIntent = setupData.getActionIntent();
                if (replyIntent != null) {
                    // propagate the default category to the original caller
                    replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(replyIntent);
                    setupData.setActionIntent(null);
                }
                finish();
                return true;
            case 8:
                // Mode 8 answers RESULT_OK when at least one account exists, and RESULT_CANCELED
                // otherwise.
                if (EmailContent.count(this, Account.CONTENT_URI) > 0) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                return true;
            case 6:
                EmailContent account = setupData.getAccount();
                // A null account or a negative id falls through to the normal form.
                if (account != null && account.mId >= 0) {
                    EmailActivity.startForAccount(this, account.mId);
                    finish();
                    return true;
                }
                break;
            case 1:
                // Mode 1 locks the protocol to eas; initViews then makes the selector
                // non-clickable and hides the preference row.
                mUserSelectedProtocol = true;
                mProtocolType = "eas";
                break;
            case 7:
                // Mode 7 copies the compose intent from the launch extras into setupData.
                final Intent intentC = (Intent) getIntent().getParcelableExtra("ACTION_INTENT");
                setupData.setActionIntent(intentC);
                break;
        }

        final AccountAuthenticatorResponse response =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        setupData.setAccountAuthenticatorResponse(response);
        if (response != null) {
            mHasAuthenticatorResponse = true;
        }

        // Handle default settings for account creation
        if (setupData.getFlowMode() == 4) {
            // Outside a test harness the forced create is refused and the screen closes.
            if (!debugForceCreate && !ActivityManager.isRunningInTestHarness()) {
                Log.e("Email", "ERROR: Force account create only allowed while in test" +
                        " harness");
                finish();
                return true;
            }
            String email = intent.getStringExtra("EMAIL");
            String user = intent.getStringExtra("USER");
            String incoming = intent.getStringExtra("INCOMING");
            String outgoing = intent.getStringExtra("OUTGOING");
            // All four extras must be non-empty; any missing one logs an error and finishes.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(user) ||
                    TextUtils.isEmpty(incoming) ||TextUtils.isEmpty(outgoing)) {
                Log.e("Email", "ERROR: Force account create requires extras" +
                        " EMAIL, USER, INCOMING, OUTGOING");
                finish();
                return true;
            }
            createForcedAccount(email, user, incoming, outgoing);

            // Skips the settings check and hands the account straight to the save step as mode 0.
            onAccountCheckDone(0, setupData);
            return true;
        }
        return false;
    }


    /**
     * Immediately fills in a new account with the given parameters.
     *
     * @param email the account's email address
     * @param user the account's user string
     * @param incoming the entire incoming URI
     * @param outgoing the entire outgoing URI
     */
    private void createForcedAccount(String email, String user, String incoming, String outgoing) {
        Account account = setupData.getAccount();
        try {
            final HostAuth incomingAuth = account.getOrCreateHostAuthRecv(this);
            // Each full URI fills its HostAuth. A malformed one only shows a toast, and
            // handleLaunchIntent continues either way.
            HostAuth.setHostAuthFromString(incomingAuth, incoming);
            final HostAuth outgoingAuth = account.getOrCreateHostAuthSend(this);
            HostAuth.setHostAuthFromString(outgoingAuth, outgoing);
            applyAccountCredentials(user, email, false);
        } catch (URISyntaxException e) {
            Utility.showToast(this, R.string.account_setup_username_password_toast);
        }
    }

    private void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.account_setup_basics);

        /**
         * Load all the widgets for use in the "account settings" portion of the screen
         */
        mEmailView = (AutoCompleteTextView) UiUtilities.getView(this, R.id.account_email);
        mPasswordView = (EditText) UiUtilities.getView(this, R.id.account_password);
        mProtocolSelector = (TextView) UiUtilities.getView(this, R.id.protocol_selector);
        clearEmailIcon = (ImageView) UiUtilities.getView(this, R.id.clear_account_email_icon);
        hidePasswordToggle = (CompoundButton) UiUtilities.getView(this, R.id.hide_password_icon);
        protocolContainer = UiUtilities.getView(this, R.id.protocol_container);
        preferenceContainer = UiUtilities.getView(this, R.id.preference_id);
        // request focus and show keyboard
        mEmailView.requestFocus();
        // The keyboard is asked for 200 ms after being posted, not while onCreate runs.
        mEmailView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(mEmailView);
            }
        }, 200);
        mPasswordView.setHintTextColor(getResources().getColor(R.color.password_hint_color));
        String qqHintStr = "";
        String neteaseHintStr = "";
        // Compares only the language code, so any Chinese locale fills the hints.
        boolean isChinese = getResources().getConfiguration()
                .locale.getLanguage().equals(Locale.CHINESE.getLanguage());
        if (isChinese) {
            qqHintStr = getString(R.string.password_hint_qq);
            neteaseHintStr = getString(R.string.password_hint_netease);
        }
        hintQq = new SpannableString(qqHintStr);
        // 15 in dip units, because the second argument is true; a separate span object is needed
        // for each string.
        AbsoluteSizeSpan sizeHint = new AbsoluteSizeSpan(15, true);
        hintQq.setSpan(sizeHint, 0, hintQq.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintNetease = new SpannableString(neteaseHintStr);
        AbsoluteSizeSpan sizeHintNet = new AbsoluteSizeSpan(15, true);
        hintNetease.setSpan(sizeHintNet, 0, hintNetease.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        /* When an address is assigned by the caller, select the protocol type
        according to the server type. */
        boolean protocal = false;
        // The same vendor lookup as emailWatcher, run once for an assigned address before the
        // watcher is attached.
        if (!TextUtils.isEmpty(assignedAddress)) {
            String trimmedAddress = assignedAddress.trim();
            String[] emailParts = trimmedAddress.split("@");
            if (emailParts.length == 2) {
                final String domain = emailParts[1];
                VendorPolicyLoader.Provider provider = AccountSettingsUtils.findProviderForDomain(
                        AccountSetupBasics.this, domain);
                if (provider != null) {
                    switch (domain) {
                        case "qq.com":
                            mPasswordView.setHint(hintQq);
                            break;
                        case "vip.qq.com":
                            mPasswordView.setHint(hintQq);
                            break;
                        case "foxmail.com":
                            mPasswordView.setHint(hintQq);
                            break;
                        case "163.com":
                            mPasswordView.setHint(hintNetease);
                            break;
                        case "126.com":
                            mPasswordView.setHint(hintNetease);
                            break;
                    }
                    mSuggestProtocol = provider.protocol;
                    protocal = true;
                }
            }
            if (!protocal)  {
                mSuggestProtocol = null;
            }
            if (!mUserSelectedProtocol) {
                if (mSuggestProtocol != null) {
                    mProtocolType = mSuggestProtocol;
                } else {
                    mProtocolType = "pop3";
                }
            }

            // An "exchange" address forces eas even over a user pick, disables the selector and
            // hides the preference row; that address is not put into the field.
            if (assignedAddress.contains("exchange")) {
                mProtocolType = "eas";
                protocolContainer.setEnabled(false);
                preferenceContainer.setVisibility(View.INVISIBLE);
            } else {
                mEmailView.setText(assignedAddress);
                if (assignedAddress.startsWith("email@")) {
                    mEmailView.setSelection(0, emailParts[0].length());
                } else {
                    mEmailView.setSelection(assignedAddress.length());
                }
            }

            updateProtocolLabel();
        }
        // Add recommend address adapter to account name field
        recommendDomains = getResources().getStringArray(
                R.array.recommand_domain);
        try {
            // Reads a system property by reflection. Any failure, such as a null value or a
            // missing class or field, keeps the default domain list.
            String cmcc = (String) Reflect.on("android.os.SystemProperties")
                    .call("get", "ro.customize.isp").get();
            boolean isCMCC = cmcc.equals("chinamobile")
                    || cmcc.equals("chinamobile_f");
            if (isCMCC) {
                recommendDomains = getResources().getStringArray(
                        R.array.recommand_domain_chinamobile);
            }
            else if((Boolean) Reflect.on("android.os.BuildExt")
                    .get("CUSTOMIZE_CHINATELECOM")){
                recommendDomains = getResources().getStringArray(
                        R.array.recommand_domain_chinatelecom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts empty; the filter fills it as the user types.
        addressAdapter = new RecommendAddressesAdapter(getApplicationContext(),
                new ArrayList<String>());
        mEmailView.setAdapter(addressAdapter);
        setupClearButton(clearEmailIcon, mEmailView);
        hidePasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    hidePasswordToggle.setContentDescription(getString(R.string.description_close_pwd));
                } else {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    hidePasswordToggle.setContentDescription(getString(R.string.description_show_pwd));
                }
                // Moves the cursor to the end after every switch of the transformation method.
                mPasswordView.setSelection(mPasswordView.length());
            }
        });

        /**
         * Set up notifications for TextWatchers
         */
        mEmailView.addTextChangedListener(emailWatcher);
        mPasswordView.addTextChangedListener(this);

        mEmailView.setDropDownAnchor(R.id.adress_parent_layout);
        // Picking a suggestion moves the focus to the password field.
        mEmailView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        mPasswordView.setFocusable(true);
                        mPasswordView.setFocusableInTouchMode(true);
                        mPasswordView.requestFocus();
                    }

                });

        protocolContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens with the current protocol checked and the suggestion
                        // marked.
                        int defaultProtocal = protocolIndex(mProtocolType);
                        showProtocolDialog(AccountSetupBasics.this, defaultProtocal,
                                mSuggestProtocol);
                    }
                });
        // Clickable only while the protocol is not yet fixed when the views are built; a later
        // pick in the dialog does not change this.
        protocolContainer.setClickable(!mUserSelectedProtocol);
        if (setupData.getFlowMode() == 1) {
            preferenceContainer.setVisibility(View.INVISIBLE);
        }
        // restore the input after a failed login
        String emailAddress = setupData.getEmail();
        if (emailAddress != null) {
            mEmailView.setText(emailAddress);
            setupData.setEmail(null);
        }
        String passWord = setupData.getPassword();
        if (emailAddress != null) {
            mPasswordView.setText(passWord);
            setupData.setPassword(null);
        }

        // restore the state after rotation
        if (savedInstanceState != null) {
            mProvider = (VendorPolicyLoader.Provider) savedInstanceState
                    .getSerializable("AccountSetupBasics.provider");
            mProtocolType = savedInstanceState.getString("AccountSetupBasics.protocolType");
            mUserSelectedProtocol = savedInstanceState
                    .getBoolean("AccountSetupBasics.spinnerSelected");
            mSuggestProtocol = savedInstanceState.getString("AccountSetupBasics.mSuggestProtocol");
        }
        updateProtocolLabel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Returns the index of the protocol in protocolTypes, 0 if it is unknown.
     */
    private static int protocolIndex(String protocol) {
        // For example, "eas" gives 2, while null or an unknown value gives 0, so it is shown as
        // pop3.
        int defaultProtocal = 0;
        if (protocolTypes[0].equals(protocol)) {
            defaultProtocal = 0;
        } else if (protocolTypes[1].equals(protocol)) {
            defaultProtocal = 1;
        } else if (protocolTypes[2].equals(protocol)) {
            defaultProtocal = 2;
        }
        return defaultProtocal;
    }

    /**
     * Updates the protocol label
     */
    private void updateProtocolLabel() {
        int index = protocolIndex(mProtocolType);
        String label = getString(protocolActionIds[index]);
        // For example, when both values are "imap", the label is the imap action text followed by
        // the recommend text.
        if (mProtocolType.equals(mSuggestProtocol)) {
            label = label + getString(R.string.account_type_recommend);
        }
        mProtocolSelector.setText(label);
        // Every label update also stores in setupData that a protocol is chosen, along with both
        // Exchange flags.
        setupData.setProtocolSelected(true);
        if ("eas".equals(mProtocolType)) {
            setupData.setExchangeProtocol(true);
            setupData.setExchangeFlow(true);
        } else {
            setupData.setExchangeProtocol(false);
            setupData.setExchangeFlow(false);
        }
    }

    public void onProtocolPicked(int index) {
        // which is the dialog row index, so it follows the shared order of protocolTypes.
        mProtocolType = protocolTypes[index];
        updateProtocolLabel();
        // Set after the label update; from then on emailWatcher stops replacing the pick with the
        // suggestion.
        mUserSelectedProtocol = true;
    }

    public void showProtocolDialog(Context context, int defaultProtocol, String suggest) {
        String[] items = new String[3];
        // Used only to find the row that gets the recommend marker; the checked row comes from
        // defaultProtocol, and the two may differ.
        int defaltProtocol = 0;

        // Any dialog still showing is dismissed so that taps never stack two dialogs.
        if (protocolDialog != null && protocolDialog.isShowing()) {
            protocolDialog.dismiss();
            protocolDialog = null;
        }

        items[0] = context.getString(protocolActionIds[0]);
        items[1] = context.getString(protocolActionIds[1]);
        items[2] = context.getString(protocolActionIds[2]);
        if (suggest != null) {
            defaltProtocol = protocolIndex(suggest);
            items[defaltProtocol] += context
                    .getString(R.string.account_type_recommend);
        }
        protocolDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.account_setup_basics_protocal).setSingleChoiceItems(items, defaultProtocol,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onProtocolPicked(which);
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onPause() {
        // Set before super so that a duplicate-check result arriving during the pause is dropped.
        mPaused = true;
        super.onPause();
        // The protocol dialog does not survive a pause; an exception from dismissing it is
        // ignored.
        if (protocolDialog != null && protocolDialog.isShowing()) {
            try {
                protocolDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu from setNextEnabled; the custom done view mirrors
        // mNextEnabled.
        getDoneView().setEnabled(mNextEnabled);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Both of this screen's request codes retry attemptLogin whatever the grant result; the
        // requested flags stop a second prompt.
        if (requestCode != 101 && requestCode != 102) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // try to login again after the permission request
            attemptLogin();
        }
    }

    @Override
    public void onResume() {
        mPaused = false;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones that initViews reads back; the provider is stored as a
        // Serializable.
        if (mProvider != null) {
            outState.putSerializable("AccountSetupBasics.provider", mProvider);
        }
        if (mProtocolType != null) {
            outState.putString("AccountSetupBasics.protocolType", mProtocolType);
        }
        if (mSuggestProtocol != null) {
            outState.putString("AccountSetupBasics.mSuggestProtocol", mSuggestProtocol);
        }
        outState.putBoolean("AccountSetupBasics.spinnerSelected", mUserSelectedProtocol);
    }

    private void setClearIconVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift.
        if (clearEmailIcon != null) {
            int visibility;
            if (visible) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.INVISIBLE;
            }
            clearEmailIcon.setVisibility(visibility);
        }
    }

    private void setupClearButton(final ImageView clearButton, final EditText input) {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input != null) {
                    // Clearing the text runs the field's watchers, so the done button, the hint
                    // and the protocol update too.
                    input.setText(null);
                    input.setError(null);
                }
                clearButton.setVisibility(View.INVISIBLE);
            }
        });

        // Replaces any focus listener already on the field; the icon shows only while the field
        // has focus and text.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (input.isFocused() && Utility.isTextViewNotEmpty(input)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Saves the typed address and password with the vendor provider settings.
     */
    private void attemptSaveTypedAccount() {
        // Reached from attemptLogin and from the OK button of the vendor note.
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        saveProviderAccount(email, password);
    }

    private void saveProviderAccount(String email, String password) {
        // The local part becomes the display name; the server logins come from the vendor entry
        // instead.
        String[] emailParts = email.split("@");
        String user = emailParts[0].trim();
        // try to use vendor policy
        HostAuth recvAuth;
        HostAuth sendAuth;
        Context context;
        try {
            // Called with the address before the provider's URIs and usernames are read below.
            mProvider.expandTemplates(email);
            Account account = setupData.getAccount();
            recvAuth = account.getOrCreateHostAuthRecv(this);
            sendAuth = account.getOrCreateHostAuthSend(this);
            // For an eas entry with a blank domain, 0x10 is ORed into the send flags, and the
            // receive flags take the send flags with that same bit.
            if (mProvider.protocol.equalsIgnoreCase("eas") &&
                    mProvider.domain.trim().isEmpty()) {
                sendAuth.mFlags |= 0x10;
                recvAuth.mFlags = sendAuth.mFlags | 0x10;
            }

            HostAuth.setHostAuthFromString(recvAuth, mProvider.incomingUri);
            // The provider's usernames are the logins. The password is the typed one, or the
            // authorization code when called from onActivityResult.
            recvAuth.setLogin(mProvider.incomingUsername, password);
            HostAuth.setHostAuthFromString(sendAuth, mProvider.outgoingUri);
            sendAuth.setLogin(mProvider.outgoingUsername, password);
            applyAccountCredentials(user, email, false);
            // Set before the task starts, so onActionClicked ignores the done button until
            // onDuplicateCheckResult clears it.
            mDuplicateCheckPending = true;
            context = getApplicationContext();
            // The task gets the address, the incoming host and the login; because this activity is
            // passed as the callback, the result returns through onDuplicateCheckResult.
            new DuplicateAccountCheckTask(
                    context,
                    this,
                    email,
                    recvAuth.mAddress,
                    recvAuth.mLogin)
            .executeParallel(new Void[0]);
        } catch (URISyntaxException e) {
            // Fall back to the server settings inferred from the domain.
            saveAccount(true);
        }
    }

    /**
     * Shows the soft keyboard for the given view
     */
    private void showKeyboard(View view) {
        // Uses the base context's input method service; a view that is not yet focused may not
        // receive the keyboard.
        InputMethodManager imm = (InputMethodManager) this.getBaseContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Enables the next button when both fields are filled and the address is valid
     */
    private void updateNextButton() {
        boolean bEnable = Utility.isTextViewNotEmpty(mEmailView)
                && Utility.isTextViewNotEmpty(mPasswordView)
                && mEmailAddressValidator.isValid(mEmailView.getText());
        setNextEnabled(bEnable);
    }

    /**
     * Loads the account manager addresses which are not yet set up as email accounts.
     */
    private void loadExistingAddresses() {
        // Runs off the main thread and hands the list back in onSuccess; the null argument passes
        // no callback owner to the task.
        EmailAsyncTask<Void, Void, Object> mLoadAccountsTask = new EmailAsyncTask<Void, Void, Object>(
                null) {
            @Override
            protected Object doInBackground(Void... p) {
                ArrayList<String> AccountsEmails = new ArrayList<String>();
                ArrayList<String> AccountManagerEmails = new ArrayList<String>();
                Cursor c = null;
                try {
                    // First gathers the addresses of accounts already set up in this program.
                    c = getContentResolver().query(Account.CONTENT_URI,
                            new String[] {
                                "emailAddress"
                            }, null, null, null);
                    while (c.moveToNext()) {
                        AccountsEmails.add(c.getString(0));
                    }
                    android.accounts.Account[] amAccounts = AccountManager.get(
                            getApplicationContext()).getAccounts();
                    for (android.accounts.Account amAccount : amAccounts) {
                        if (amAccount.name.indexOf('@') > -1) {
                            boolean isSame = false;
                            Iterator iterator = AccountsEmails.iterator();
                            while (iterator.hasNext()) {
                                if (((String) iterator.next())
                                        .equalsIgnoreCase(amAccount.name)) {
                                    isSame = true;
                                    break;
                                }
                            }
                            if (!isSame) {
                                AccountManagerEmails.add(amAccount.name);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                return AccountManagerEmails;
            }

            @Override
            protected void onSuccess(Object accounts) {
                // Replaces the field as a whole, so the filter reads either the old list or the
                // new one.
                existingAddresses = (ArrayList<String>) accounts;
            }
        };
        mLoadAccountsTask.executeParallel(new Void[0]);
    }

    /**
     * Suggests existing addresses and the recommended domains for the typed text.
     */
    private class RecommendAddressesAdapter extends ArrayAdapter<String>{
        /**
         * The filter replaces this list as a whole; getItem and getCount read it instead of the
         * base adapter's own list.
         */
        private ArrayList<String> items;
        private RecommendAddressesFilter filter;
        public RecommendAddressesAdapter(Context context, ArrayList<String> arrayList) {
            super(context, R.layout.email_drop_down_item, R.id.text1, arrayList);
            this.items = arrayList;
        }
        @Override
        public String getItem(int position) {
            return items.get(position);
        }
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Filter getFilter() {
            // Created on first use and reused for every later keystroke.
            if (filter == null){
                filter = new RecommendAddressesFilter();
            }
            return filter;
        }
        private class RecommendAddressesFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                ArrayList<String> result = new ArrayList<String>();
                // Null input is treated as empty text, so every existing address matches.
                String conditions = chars != null ? chars.toString() : "";
                // Existing addresses match by a case-sensitive prefix, and duplicates are skipped.
                for (String existing:existingAddresses){
                    if (existing.startsWith(conditions) && !result.contains(existing)){
                        result.add(existing);
                    }
                }
                int tagPosition = conditions.indexOf('@');
                if (tagPosition > -1) {
                    String prefix = conditions.substring(0, tagPosition + 1);
                    for (String domains : recommendDomains) {
                        String recommend = prefix + domains;
                        if (recommend.startsWith(conditions)
                                && !result.contains(recommend)) {
                            result.add(recommend);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null value keeps the previous items.
                if (results.values != null) {
                    items = (ArrayList<String>) results.values;
                }
                if (results.count>0){
                    notifyDataSetChanged();
                    // With more than three results, the drop-down is three field-heights tall;
                    // three or fewer wrap their content.
                    int itemHeight = mEmailView.getHeight();
                    mEmailView.setDropDownHeight(results.count > 3 ? itemHeight * 3
                            : ViewGroup.LayoutParams.WRAP_CONTENT);
                }else{
                    // No results invalidates the list, which closes the drop-down.
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Shows a vendor note before setup; its OK button continues with the typed account and then
     * dismisses itself.
     */
    public static class NoteDialogFragment extends DialogFragment {
        /* package */static final String TAG = "NoteDialogFragment";
        /**
         * Argument key for the note, so it survives the fragment being recreated.
         */
        private static final String STATE_NOTE = "NoteDialogFragment.Note";

        /**
         * Create the DialogFragment and provide one parameter.
         *
         * @param note Text to display.
         */
        public static NoteDialogFragment newInstance(String note) {
            final NoteDialogFragment fragment = new NoteDialogFragment();
            final Bundle args = new Bundle();
            args.putString(STATE_NOTE, note);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            final String note = getArguments().getString(STATE_NOTE);
            final AlertDialog.Builder b = new AlertDialog.Builder(context)
                    .setIcon(R.drawable.mz_ic_popup_caution)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(note)
                    .setPositiveButton(
                            R.string.okay_action,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The activity is looked up when the button is clicked, so a
                                    // recreated activity still gets the call; any other host
                                    // activity is ignored.
                                    Activity callingActivity = getActivity();
                                    if (callingActivity instanceof AccountSetupBasics) {
                                        final AccountSetupBasics setupActivity =
                                                (AccountSetupBasics) callingActivity;
                                        setupActivity.attemptSaveTypedAccount();
                                    }
                                    dismissAllowingStateLoss();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.cancel_action), null);
            return b.create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            // Commits with state loss allowed, so the note can be added even after the activity's
            // state has been saved.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu exists and onPrepareOptionsMenu
        // runs to drive the custom done view.
        return true;
    }

    /** The Sync&Connect setup finished with this account: the setup flow goes on with it. */
    public static void setAccountId(long accountId) {
        // Loads the account by id through the application context and stores it in the static
        // SetupData holder, so no activity is needed.
        com.android.email.activity.setup.SetupData.setAccount(com.android.emailcommon.provider.Account.restoreAccountWithId(
                com.android.email.EmailApplication.getAppContext(), accountId));
    }

    /** Starts the Samsung builds' service that dumps the mail engine's state (service.EmailDebugService). */
    public static void startEmailDebugService(Context context) {
        context.startService(new Intent(context, com.android.email.service.EmailDebugService.class));
    }

    /**
     * Stops the same service class that startEmailDebugService starts.
     */
    public static void stopEmailDebugService(Context context) {
        context.stopService(new Intent(context, com.android.email.service.EmailDebugService.class));
    }
}

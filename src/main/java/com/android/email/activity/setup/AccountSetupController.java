/*
 * Drives account setup as a state machine. SetupData holds the current state and reports each
 * change to the one shared controller through onStateChanged. For each state the controller
 * installs a fragment, starts a background check or AccountManager request, or moves straight to
 * another state. Provider lookup goes from a provider list for the domain to MX records, then to
 * autodiscovery or manual setup, then through the duplicate check, incoming and outgoing checks,
 * save, and done. The hosting activity must call init and then report its lifecycle through the
 * setActivity methods, which decide whether fragments and dialogs may be touched. Task results and
 * dialog callbacks re-enter the machine only by setting a new state.
 */
package com.android.email.activity.setup;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.AmazonPolicyManagerHelper;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.amazon.pim.utils.CommonConnectivityManager;
import com.android.email.R;
import com.android.email.activity.AccountSetupFragmentCallback;
import com.android.email.dns.EmailResolver;
import com.android.email.service.ServiceController;
import com.android.email.service.EmailServiceUtils;
import com.android.email.util.AccountUtils;
import com.android.email.util.EmailGamsAccountUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Controller for account setup
 */
public class AccountSetupController implements AccountSetupSaver.Callback, AutoDiscovery.Callback,
        SetupDialogsHelper.Callback, SetupData.SetupStateChangeListener {

    public static final String ADD_ACCOUNT_INTENT_ACTION = "com.android.email.ADD_ACCOUNT";

    // Intent and system constants
    private static final String TAG = "AccountSetupController";

    /** AccountManager account creation result constants */
    public static final String RESULT_CODE = "result_code";
    /**
     * Values read from the AccountManager result bundle under RESULT_CODE in
     * mAccountManagerCallback. Any other value matches no case there and leaves the setup state
     * unchanged.
     */
    public static final int RESULT_CANCELED = 1;
    public static final int RESULT_DENIED = 2;
    public static final int RESULT_OK = 3;
    public static final int RESULT_IO_EXCEPTION = 4;
    public static final int RESULT_NO_SUCH_USER = 5;

    // State
    private Activity mActivity;
    /**
     * Set on pause and cleared in init and on resume. While it is true, onStateChanged does not
     * refresh dialogs, and DONE in settings mode does not press back.
     */
    private boolean mActivityPaused = false;
    /**
     * Set once the activity has saved its instance state. While it is true, fragment installs are
     * skipped, and setActivityResumed replays the state so the skipped install happens then.
     */
    private boolean mActivityInstanceSaved = false;
    /**
     * Told about finished cancellations through onCancel. It is cleared on destroy and at
     * CLEAN_UP, so every use first checks it for null.
     */
    private AccountSetupFragmentCallback mFragmentCallback;

    FragmentManager mFragmentManager;
    /**
     * A single static instance keeps the setup session across activity recreation. init rebinds it
     * to each new activity.
     */
    private static final AccountSetupController sControllerInstance = new AccountSetupController();
    SetupDialogsHelper mDialogUtils;
    /**
     * Last error from a check or from the AccountManager result, handed to the dialogs on every
     * state change. Each check result overwrites it, and only CLEAN_UP clears it.
     */
    MessagingException mException;
    /**
     * Candidate providers for the domain. Null means no lookup has run yet. Entries are removed as
     * they are tried, so a failed check can move on to the next one.
     */
    List<AccountSettingsUtils.Provider> mProviders;

    // Tasks
    EmailAsyncTask<Void, Void, AccountSettingsChecker.SettingsCheckerResult> mSettingsCheckTask;
    /**
     * A new duplicate check cancels the previous one before it starts, so only one is pending at a
     * time.
     */
    EmailAsyncTask<Void, Void, Account> mDuplicateCheckTask;

    /**
     * Receives the result of adding an account through the AccountManager.
     */
    private AccountManagerCallback<Bundle> mAccountManagerCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // Runs once the add-account request completes. getResult throws the checked
                // exceptions handled below instead of returning a bundle.
                Bundle bundle = future.getResult();
                int resultCode = bundle.getInt(RESULT_CODE);
                switch (resultCode) {
                    // A "username" in the bundle replaces the email address being set up before
                    // the flow moves to DONE.
                    case RESULT_OK:
                        // If the user specified that the service require a specific username,
                        // grab it
                        if (bundle.containsKey("username")) {
                            String emailAddress = bundle.getString("username");
                            SetupData.setEmailAddress(emailAddress);
                        }
                        SetupData.setState(SetupData.SetupState.DONE);
                        break;
                    case RESULT_IO_EXCEPTION:
                        // mException is set before the state changes so the listener passes the
                        // new error to the dialogs.
                        mException = new MessagingException(1);
                        SetupData.setState(SetupData.SetupState.INCOMING_CHECK_FAILED);
                        SetupMetricsUtils.reportFailure(mActivity);
                        break;
                    case RESULT_CANCELED:
                    // Both results lead to CANCELLED, which deletes any optimistically created
                    // account and notifies the fragment callback.
                    case RESULT_DENIED:
                        SetupData.setState(SetupData.SetupState.CANCELLED);
                        break;
                    case RESULT_NO_SUCH_USER:
                        mException = new MessagingException(28);
                        SetupData.setState(SetupData.SetupState.INCOMING_CHECK_FAILED);
                        SetupMetricsUtils.reportFailure(mActivity);
                        break;
                }
            } catch (OperationCanceledException e) {
                // The Add account request has been canceled
                Logging.exception("Email", e,
                        "Account not removed due to OperationCanceledException");
                // A cancelled request or an authenticator failure ends setup. An IOException is
                // treated like RESULT_IO_EXCEPTION.
                SetupData.setState(SetupData.SetupState.CANCELLED);
            } catch (AuthenticatorException e) {
                Log.e("Email", "Account not removed due to AuthenticatorException", e);
                SetupData.setState(SetupData.SetupState.CANCELLED);
            } catch (IOException e) {
                Log.e("Email", "Account not removed due to IOException", e);
                mException = new MessagingException(1);
                SetupData.setState(SetupData.SetupState.INCOMING_CHECK_FAILED);
                SetupMetricsUtils.reportFailure(mActivity);
            }
        }
    };

    static AccountSetupController getInstance() {
        return sControllerInstance;
    }

    /**
     * Binds the controller to a newly created activity and its helpers, and resets the lifecycle
     * flags left by the previous activity.
     */
    void init(Activity activity, FragmentManager fragmentManager, SetupDialogsHelper setupDialogs,
            boolean startMainSetupFlow) {
        // After created, the main setup flow is initialized here if needed
        mActivity = activity;
        mActivityPaused = false;
        mActivityInstanceSaved = false;
        mFragmentManager = fragmentManager;
        mDialogUtils = setupDialogs;
        // Registers this controller so every SetupData.setState call reaches onStateChanged.
        SetupData.setStateChangeListener(this);

        // A fresh flow, or one that ended in CLEAN_UP, restarts at INIT with no provider list.
        // Otherwise a recreated activity picks up the state already in SetupData.
        if (startMainSetupFlow || SetupData.SetupState.CLEAN_UP == SetupData.getState()) {
            SetupData.setState(SetupData.SetupState.INIT);
            mProviders = null;
        }
    }

    /**
     * Gets called whenever there is a state change with the state to be handled
     * Note, it certainly could be optimized to pass on the state as a parameter instead of finding
     * out about it inside but we have an option to do this later.
     */
    @Override
    public void onStateChanged() {
        // After setActivityDestroyed, late state changes from background tasks are ignored here,
        // but the state stays recorded in SetupData.
        if (mActivity == null) {
            // No activity, so nothing that we can do here
            return;
        }

        // Dialogs are refreshed first so they match the new state and mException before any step
        // starts.
        if (!mActivityPaused) {
            mDialogUtils.updateDialogs(mException);
        }

        SetupData.SetupState currentState = SetupData.getState();
        switch (currentState) {
            case INIT:
                // Settings mode never shows the init or restore screens.
                if (inSettingsMode()) {
                    // Setup must be re-started from the AccountSettings activity, just return
                    return;
                }

                AccountRestoreController restoreController =
                        AccountRestoreController.getInstance(mActivity);
                if (restoreController.shouldRestore()) {
                    SetupFragmentUtils.installRestoreAccountsFragment(mFragmentManager);
                } else {
                    SetupFragmentUtils.installInitFragment(mFragmentManager);
                }
                break;
            case GET_PASSWORD:
                // single password fragment installed
                if (mFragmentManager != null && !mActivityInstanceSaved) {
                    SetupFragmentUtils.installBasicFragment(mFragmentManager);
                }
                break;
            case AUTO_SETUP:
                // Drops leftover providers and resets the account flags, then starts the lookup
                // from the email address's domain; the null argument selects that domain.
                clearOldData();
                autoFindProvider(null);
                break;
            case AUTODISCOVERY:
                // The timer is reported in onAutoDiscoverComplete and cancelled on CANCELLED,
                // CLEAN_UP, or when the checking dialog is dismissed.
                SetupMetricsUtils.startAutodiscoveryTimer();
                AutoDiscovery.runAutodiscovery(mActivity.getApplicationContext(), this);
                break;
            case DUPLICATE_CHECK:
                Logging.info(TAG, "State: Duplicate_Check");
                checkForDuplicateAccount();
                break;
            case INCOMING_CHECK: {
                Logging.info(TAG, "State: Incoming_Check");

                Account checkAccount = SetupData.getAccount();
                // A manually typed incoming host may match a non-generic service type, so the
                // protocol is updated before the service info is looked up.
                if (SetupData.isManualSetup()) {
                    updateAccountServiceType();
                }
                EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mActivity, checkAccount.getProtocol(mActivity));
                // Accounts that use AccountManager authentication skip the local incoming check.
                // The result arrives in mAccountManagerCallback.
                if (EmailServiceUtils.usesAccountManagerAuthentication(mActivity, checkAccount)) {
                    // For this one account type a policy check runs first. If it blocks, setup is
                    // cancelled and no add-account request is made.
                    if ("com.amazon.pim.account.google".equals(info.accountType)) {
                        boolean browserBlocked = AmazonPolicyManagerHelper.getInstance(mActivity)
                                .runBrowserBlockCheck();
                        if (browserBlocked) {
                            // return to setup flow
                            SetupData.setState(SetupData.SetupState.CANCELLED);
                            break;
                        }
                    }
                    Bundle properties = new Bundle();
                    properties.putString("username",
                            checkAccount.mEmailAddress);

                    // Asks the authenticator for the account type to add an account, with "auth"
                    // as the token type and the email address as the suggested username. Passing
                    // the activity lets it show its own UI.
                    AccountManagerDelegate.get(mActivity).addAccount(info.accountType,
                            "auth", null, properties, mActivity, mAccountManagerCallback, null);
                } else {
                    // Automatic setup without a password asks for one first. Manual setup runs the
                    // checks even with an empty password.
                    if (TextUtils.isEmpty(SetupData.getPassword()) && !SetupData.isManualSetup()) {
                        SetupData.setState(SetupData.SetupState.GET_PASSWORD);
                    } else {
                        runIncomingChecks();
                    }
                }
                break;
            }
            case OUTGOING_CHECK:
                Logging.info(TAG, "State: Outgoing_Checks");
                runOutgoingChecks();
                break;
            case SAVE:
                Logging.info(TAG, "State: Save");
                saveAccount();
                break;
            case DONE:
                Logging.info(TAG, "State: Done");
                Intent data = null;
                // Return the matching AccountManager account, if there is one
                Account account = SetupData.getAccount();
                // If a matching AccountManager account exists, its name and type go back to the
                // caller in the result intent.
                android.accounts.Account accountManager =
                        EmailGamsAccountUtils.findGAMSAccount(mActivity, account);
                if (accountManager != null) {
                    data = new Intent();
                    data.putExtra("authAccount", accountManager.name);
                    data.putExtra("accountType", accountManager.type);
                }
                mActivity.setResult(Activity.RESULT_OK, data);
                // Settings mode finishes by going back and then moving to CLEAN_UP. The normal
                // flow shows the summary fragment instead.
                if (inSettingsMode()) {
                    if (!mActivityPaused) {
                        mActivity.onBackPressed();
                    }
                    SetupData.setState(SetupData.SetupState.CLEAN_UP);
                } else {
                    if (mFragmentManager != null && !mActivityInstanceSaved) {
                        SetupFragmentUtils.installSummaryFragment(mFragmentManager);
                    }
                }
                break;
            case AUTODISCOVERY_FAILED:
                onAutoSetupFail();
                break;
            case MANUAL_SETUP:
                // The manual flag changes later branches: setProvider and finishAutoFindProvider
                // go to MANUAL_SETUP, and a failed check no longer tries the remaining providers.
                SetupData.setManualSetup(true);
                if (mFragmentManager != null && !mActivityInstanceSaved) {
                    SetupFragmentUtils.installAdvancedFragment(mFragmentManager, mActivity);
                }
                break;
            case SECURITY_SETTINGS_EDIT:
                if (mFragmentManager != null && !mActivityInstanceSaved) {
                    SetupFragmentUtils.installSecuritySettingsFragment(mFragmentManager, mActivity);
                }
                break;
            case CANCELLED: {
                Logging.error(TAG, "State: Cancelled");
                // Cancelling a running check triggers its onCancelled, which calls onCancel. So
                // onCancel is called here only when there is no task or it has already finished,
                // which gives one notification either way.
                if (mSettingsCheckTask != null) {
                    mSettingsCheckTask.cancel(true);
                }

                Account acct = SetupData.getAccount();
                // The id is reset after deletion so no later step refers to the deleted account.
                if ((acct.mId != Account.NO_ACCOUNT) && !inSettingsMode()) {
                    // happens after we have (optimistically) created an account with the server -
                    // this should never happen in settings mode
                    Logging.warn(TAG,
                            "State = CANCELLED; delete account " + acct.mId);
                    deleteOptimisticAccount(acct.mId);
                    acct.mId = Account.NO_ACCOUNT;
                }

                SetupMetricsUtils.cancelAutodiscoveryTimer();

                if (mFragmentCallback != null && (mSettingsCheckTask == null
                        || mSettingsCheckTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    mFragmentCallback.onCancel();
                }
                checkForDuplicateAccount();
                break;
            }
            case CLEAN_UP:
                // TODO: need a lifecycle instead of manual clean up
                SetupMetricsUtils.cancelAutodiscoveryTimer();
                // Releases the session's task and callback references and clears the error. The
                // activity binding stays until setActivityDestroyed.
                mProviders = null;
                mException = null;
                mFragmentCallback = null;
                mSettingsCheckTask = null;
                mDuplicateCheckTask = null;
                break;
        }
    }

    // Activity lifecycle methods

    void setActivityStarted(Activity activity) {
        // Only the activity bound by init counts; events from any other instance are ignored.
        if (mActivity != null && mActivity.equals(activity)) {
            if (mDialogUtils != null) {
                mDialogUtils.updateDialogs(mException);
            }
        }
    }

    void setActivityPaused(Activity activity) {
        if (mActivity != null && mActivity.equals(activity)) {
            if (mDialogUtils != null) {
                // The paused flag is set only while dialogs exist, and any shown dialog is
                // dismissed.
                mActivityPaused = true;
                // pausing the setup activity, so make sure no dialogs are being shown
                mDialogUtils.dismissCurrentDialog();
            }
        }
    }

    void setActivityInstanceSaved(Activity activity) {
        if (mActivity != null && mActivity.equals(activity)) {
            mActivityInstanceSaved = true;
        }
    }

    void setActivityResumed(Activity activity) {
        if (mActivity != null && mActivity.equals(activity)) {
            if (mDialogUtils != null) {
                // States that install a fragment are replayed in full, so an install skipped after
                // the state was saved happens now. Other states only refresh their dialogs, which
                // avoids restarting a background check.
                mActivityInstanceSaved = false;
                mActivityPaused = false;
                if (inFragmentTransition()) {
                    onStateChanged();
                } else {
                    mDialogUtils.updateDialogs(mException);
                }
            }
        }
    }

    /**
     * Returns true if the current state installs a setup fragment.
     */
    boolean inFragmentTransition() {
        // Lists the states whose fragment install is skipped while mActivityInstanceSaved is set.
        // In settings mode none of these install a fragment, so the result is false.
        if (!inSettingsMode()) {
            SetupData.SetupState state = SetupData.getState();
            return state == SetupData.SetupState.DONE
                    || state == SetupData.SetupState.MANUAL_SETUP
                    || state == SetupData.SetupState.SECURITY_SETTINGS_EDIT
                    || state == SetupData.SetupState.GET_PASSWORD;
        }
        return false;
    }

    void setActivityDestroyed(Activity activity) {
        if (mActivity != null && mActivity.equals(activity)) {
            // Drops references so the static instance does not keep the destroyed activity. With
            // mDialogUtils null, start and pause events do nothing until the next init.
            mActivity = null;
            mDialogUtils = null;
            mFragmentManager = null;
            mFragmentCallback = null;
        }
    }

    /**
     * Checks in the background whether the account being set up already exists
     */
    private void checkForDuplicateAccount() {
        final Account setupAccount = SetupData.getAccount();
        HostAuth hostAuth = setupAccount.mHostAuthRecv;
        // Without incoming server settings no task is started and the state stays at
        // DUPLICATE_CHECK.
        if (hostAuth == null) {
            return;
        }
        final String login = hostAuth.mLogin;
        final String serverAddress = hostAuth.mAddress;
        final String email = SetupData.getEmailAddress();
        if (mDuplicateCheckTask != null) {
            mDuplicateCheckTask.cancel(true);
        }
        mDuplicateCheckTask = new EmailAsyncTask<Void, Void, Account>(null) {
            // The application context is captured when the task is created, because mActivity can
            // become null before doInBackground runs.
            final Context context = mActivity.getApplicationContext();
            @Override
            protected Account doInBackground(Void... params) {
                return Utility.findExistingAccount(context, Account.NO_ACCOUNT, serverAddress,
                        login, email);
            }

            @Override
            protected void onSuccess(Account duplicate) {
                SetupData.SetupState currentState = SetupData.getState();
                // The result is dropped if the state has moved on, for example after cancelling.
                // This includes the check that CANCELLED itself starts.
                if (currentState != SetupData.SetupState.DUPLICATE_CHECK) {
                    return;
                }

                // An optimistically saved account can already carry this id, so matching it does
                // not count as a duplicate.
                if (duplicate != null && duplicate.mId == setupAccount.mId) {
                    // The account found is the one being set up, not a duplicate
                    duplicate = null;
                }

                if (duplicate != null) {
                    SetupData.setState(SetupData.SetupState.DUPLICATE_CHECK_FAILED);
                } else {
                    SetupData.setState(SetupData.SetupState.INCOMING_CHECK);
                }
            }
        }.executeSerial();
    }

    /**
     * Looks up the MX records of the domain and starts Find Provider for the first one that ends
     * with one of the hosts from R.array.email_hosts
     * Returns true if such a host was found
     */
    private boolean findProviderInMXRecords(String checkDomain) {
        // Runs on a background thread started by autoFindProvider and blocks on network DNS
        // queries.
        try {
            String[] smatch = mActivity.getResources().getStringArray(R.array.email_hosts);
            // Cleared so the call to autoFindProvider below loads the provider list for the
            // matched host, not the original domain.
            mProviders = null;

            Lookup lookup = new Lookup(checkDomain, Type.MX);
            EmailResolver resolver;
            try {
                resolver = new EmailResolver();
                resolver.setTimeout(2);  // seconds
            } catch (UnknownHostException e) {
                return false;            // fail if we can't set up the lookup parameters
            }
            lookup.setResolver(resolver);
            // dnsjava's Lookup.run returns null when no MX records are found or the query fails,
            // which ends here as false.
            Record [] records = lookup.run();
            if (records != null) {
                // pick the first one that matches
                for (int i = 0; i < records.length; i++) {
                    // Records are checked in the order the lookup returns them, not by MX
                    // preference.
                    MXRecord mx = (MXRecord)records[i];
                    Name n = mx.getTarget();
                    for (int j = 0; j < smatch.length; j++) {
                        String match = smatch[j];
                        // Target names end with the root dot. With the entry "example.com", the
                        // target "mx1.mail.example.com." matches because it ends in
                        // ".example.com.", while "mx.notexample.com." does not.
                        if (n.toString().toLowerCase().
                                endsWith("." + match + ".")) {
                            // Still on the background thread. Because the argument is not null,
                            // autoFindProvider will not start another MX lookup, so this cannot
                            // loop.
                            autoFindProvider(match);
                            return true;
                        }
                    }
                }
            }
        } catch (TextParseException e) {
            // ignore, fall through to fail
        }
        return false;
    }

    /**
     * Automatically find the provider based on the email address
     */
    private void autoFindProvider(String findProvider) {
        String domain = findProvider;
        if (domain == null) {
            domain = AccountSettingsUtils.getDomain(SetupData.getEmailAddress());
        }

        // The list is loaded only once per session, so repeated calls after failed checks take the
        // remaining candidates.
        if (mProviders == null) {
            mProviders = ProviderFinder.getProviderListForDomain(mActivity, domain);
        }

        if (haveProviders()) {
            // Removing the first candidate both selects it and consumes it. For example, with two
            // candidates a failed check on the first makes the next call try the second.
            setProvider(mProviders.remove(0));
        } else if (findProvider != null) {
            //provider not found for provided preffix (that is gmail.blah.com)
            finishAutoFindProvider();
        } else {
            final String checkDomain = domain;
            // Find the provider using MX lookup
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    // TODO If there is an exception, may need to handle differently depending on
                    // what type of exception
                    if (!findProviderInMXRecords(checkDomain)) {
                        finishAutoFindProvider();
                    }
                }
            });
        }
    }

    /**
     * Not found provides. Proceed further and ask user for server params or skip the step
     */
    private void finishAutoFindProvider() {
        // With no provider, automatic setup goes to autodiscovery if a password is known.
        // Otherwise it goes to INCOMING_CHECK, which for non-AccountManager accounts then moves to
        // GET_PASSWORD.
        mProviders = null;
        if (SetupData.isManualSetup()) {
            SetupData.setOverlayDismissed(false);
            SetupData.setState(SetupData.SetupState.MANUAL_SETUP);
        } else {
            if (TextUtils.isEmpty(SetupData.getPassword())) {
                SetupData.setState(SetupData.SetupState.INCOMING_CHECK);
            } else {
                SetupData.setState(SetupData.SetupState.AUTODISCOVERY);
            }
        }
    }

    /**
     * Provider found for email address. Enrich setup data with account params and proceed further
     */
    private void setProvider(AccountSettingsUtils.Provider p) {
        Account account = SetupData.getAccount();
        // Fills the account's server settings from the provider. The known-provider flag later
        // makes saveAccount re-derive the protocol during manual setup.
        AccountSettingsUtils.updateAccountWithProvider(account, p, mActivity);
        SetupData.setKnownProvider(true);

        if (SetupData.isManualSetup()) {
            SetupData.setState(SetupData.SetupState.MANUAL_SETUP);
        } else {
            // Automatic setup verifies each provider by running the duplicate check and then the
            // incoming check.
            SetupData.setAutoSetup(true);
            SetupData.setState(SetupData.SetupState.DUPLICATE_CHECK);
        }
    }

    /**
     * True only while untried candidates remain. A null list counts as empty.
     */
    public boolean haveProviders() {
        return mProviders != null && !mProviders.isEmpty();
    }
    /**
     * Runs the outgoing checks in the background
     */
    private void runOutgoingChecks() {
        // Kept in mSettingsCheckTask so the CANCELLED state can cancel it.
        mSettingsCheckTask = new EmailAsyncTask<Void, Void, AccountSettingsChecker.SettingsCheckerResult>(null) {
            final Account account = SetupData.getAccount();
            final Context context = mActivity.getApplicationContext();
            @Override
            protected AccountSettingsChecker.SettingsCheckerResult doInBackground(Void... params) {
                return AccountSettingsChecker.checkOutgoing(account, context);
            }

            @Override
            protected void onSuccess(AccountSettingsChecker.SettingsCheckerResult outgoingResult) {
                // Stored before the state change so the failure or certificate dialog can show the
                // error.
                mException = outgoingResult.getException();

                switch (outgoingResult) {
                    case SUCCESS:
                        SetupData.setState(SetupData.SetupState.SAVE);
                        break;
                    case CERTIFICATE_ERROR:
                        // The certificate dialog reports back through
                        // onTryTrustCertificatesDialogResult.
                        SetupData.setState(SetupData.SetupState.TRY_TRUST_CERTIFICATES);
                        break;
                    case EXCEPTION:
                        // If the user manually edited one field to an invalid value, they will
                        // always get a failure.  Break out here, so we don't break their specific
                        // setting and continue to loop through providers.
                        if (SetupData.isManualSetup() || !haveProviders()) {
                            if ((SetupData.getAccount().mFlags
                                    & 0x8000) != 0) {
                                // Accounts with flag 0x8000 are saved despite the failure
                                SetupData.setState(SetupData.SetupState.SAVE);
                                break;
                            }
                            // Manual setup, or automatic setup with no candidates left, ends the
                            // loop and reports the failure.
                            SetupMetricsUtils.reportFailure(mActivity);
                            SetupData.setState(SetupData.SetupState.OUTGOING_CHECK_FAILED);
                        } else {
                            // Automatic setup with candidates left applies the next provider,
                            // which restarts the flow at DUPLICATE_CHECK.
                            setProvider(mProviders.remove(0));
                        }
                        break;
                }
            }

            @Override
            protected void onCancelled(AccountSettingsChecker.SettingsCheckerResult result) {
                // Completes a cancellation started by CANCELLED, which skipped onCancel while this
                // task was still running.
                if (mFragmentCallback != null) {
                    mFragmentCallback.onCancel();
                }
            }
        }.executeParallel();
    }

    /**
     * Runs the incoming checks in the background
     */
    private void runIncomingChecks() {
        // Later cancels and failures rely on this assignment to reach the running task.
        mSettingsCheckTask = new EmailAsyncTask<Void, Void, AccountSettingsChecker.SettingsCheckerResult>(null) {
            final Account account = SetupData.getAccount();
            // Clone the account before we start looking at it in a background thread.
            final Account accountClone = account.copy();
            final Context context = mActivity.getApplicationContext();

            @Override
            protected AccountSettingsChecker.SettingsCheckerResult doInBackground(Void... params) {
                // Reads only the copy, so the checker's changes reach the shared account only
                // through the fields copied back on success.
                return AccountSettingsChecker.checkIncoming(accountClone, context);
            }

            @Override
            protected void onSuccess(AccountSettingsChecker.SettingsCheckerResult incomingResult) {
                mException = incomingResult.getException();

                switch (incomingResult) {
                    case SUCCESS:
                    case SECURITY_HOLD:
                        // Copy the discoveredPort back in to the HostAuth, and then save.
                        account.mHostAuthRecv.mFlags = accountClone.mHostAuthRecv.mFlags;
                        account.mHostAuthRecv.mPort = accountClone.mHostAuthRecv.mPort;
                        // The id is copied so a later cancel or failure can delete the account the
                        // checker stored.
                        account.mId = accountClone.mId;
                        if (incomingResult == AccountSettingsChecker.SettingsCheckerResult.SUCCESS) {
                            onIncomingChecksPassed();
                        } else {
                            // A security hold waits for the security dialog.
                            // onSecurityRequiredDialogResultOk then moves to SAVE.
                            SetupData.setState(SetupData.SetupState.SECURITY_HOLD);
                        }
                        break;
                    case CERTIFICATE_ERROR:
                        SetupData.setState(SetupData.SetupState.TRY_TRUST_CERTIFICATES);
                        break;
                    case EXCEPTION:
                        // Delete the optimistically created account
                        if (accountClone.mId != Account.NO_ACCOUNT && !inSettingsMode()) {
                            Logging.warn("runIncomingChecks failed, "
                                    + " account id = " + accountClone.mId);
                            deleteOptimisticAccount(accountClone.mId);
                        }
                        // If the user manually edited one field to an invalid value, they will
                        // always get a failure.  Break out here, so we don't break their specific
                        // setting and continue to loop through providers.
                        if (SetupData.isManualSetup() || !haveProviders()) {
                            // As in the outgoing check, a manual setup or a used-up provider list
                            // ends in failure. Otherwise the next provider is tried.
                            SetupMetricsUtils.reportFailure(mActivity);
                            SetupData.setState(SetupData.SetupState.INCOMING_CHECK_FAILED);
                        } else {
                            setProvider(mProviders.remove(0));
                        }
                        break;
                }
            }

            @Override
            protected void onCancelled(AccountSettingsChecker.SettingsCheckerResult incomingResult) {
                // A cancelled check can still have stored an account, so it is deleted unless this
                // is settings mode.
                if (accountClone.mId != Account.NO_ACCOUNT && !inSettingsMode()) {
                    Logging.warn("runIncomingChecks onCancelled, "
                            + " account id = " + accountClone.mId);
                    deleteOptimisticAccount(accountClone.mId);
                }

                if (mFragmentCallback != null) {
                    mFragmentCallback.onCancel();
                }
            }
        }.executeSerial();
    }

    /**
     * Delete an optimistically created account and stop its syncs
     *
     * @param accountId the account that needs to be deleted
     */
    private void deleteOptimisticAccount(long accountId) {
        // Syncs are stopped before the account is deleted. The time taken is logged because this
        // runs on the caller's thread.
        long startTime = System.currentTimeMillis();
        Logging.warn(TAG, "Deleting validated account " + accountId);
        ServiceController.getInstance().stopAccountSyncs(accountId);
        AccountUtils.deleteAccountSync(mActivity, accountId);
        long endTime = System.currentTimeMillis();
        Logging.warn(TAG, "Deletion of " + accountId + " took " + (endTime - startTime) + "ms");
    }

    /**
     * Called once the incoming checks have passed. Moves on to the outgoing check when the
     * service uses SMTP, otherwise to saving the account.
     */
    private void onIncomingChecksPassed() {
        Account account = SetupData.getAccount();
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mActivity, account.getProtocol(mActivity));
        // Settings mode never runs the outgoing check. Other SMTP services get a send HostAuth
        // created first so the check has one.
        if (info.usesSmtp && !inSettingsMode()) {
            account.mHostAuthSend = account.getOrCreateHostAuthSend(mActivity);
            SetupData.setState(SetupData.SetupState.OUTGOING_CHECK);
        } else {
            SetupData.setState(SetupData.SetupState.SAVE);
        }
    }

    void onAutoSetupFail() {
        // Autodiscovery that fails or is skipped always leads to manual setup, with the overlay
        // shown again.
        SetupData.setAutoSetup(false);
        SetupData.setOverlayDismissed(false);
        SetupData.setState(SetupData.SetupState.MANUAL_SETUP);
    }

    /**
     * Responsible for saving the account and then calling the completion proc
     */
    void saveAccount() {
        // Without an activity no saver can be made, so the state stays at SAVE.
        if (mActivity == null) {
            // Activity is null, so we cannot create a saver object to perform the task
            return;
        }
        if (SetupData.isManualSetup() && SetupData.hasKnownProvider()) {
            updateAccountServiceType();
        }
        // The saver reports back through onSaveComplete.
        AccountSetupSaver saver = new AccountSetupSaver(mActivity, this);
        saver.saveAccount();
    }

    /**
     * Updates the account service type based on the incoming host auth address
     */
    private void updateAccountServiceType() {
        HostAuth hostAuth = SetupData.getAccount().mHostAuthRecv;
        if (hostAuth != null) {
            String serviceType =
                    ProviderFinder.findServiceTypeForIncomingAddress(mActivity, hostAuth.mAddress);
            // Only a non-generic service type overrides the protocol. For example, an address that
            // maps to "imap" leaves the chosen protocol as it is.
            if (isNonGenericService(serviceType)) {
                SetupData.getAccount().getOrCreateHostAuthRecv(mActivity).mProtocol = serviceType;
            }
        }
    }

    private boolean isNonGenericService(String serviceType) {
        // A null type, meaning no match, counts as generic.
        return serviceType != null
                && !serviceType.equals("eas")
                && !serviceType.equals("imap")
                && !serviceType.equals("pop3");

    }

    /**
     * Completion proc
     */
    @Override
    public void onSaveComplete() {
        // The progress dialog is closed before DONE. The session's state log is written and then
        // reset for the next session.
        mDialogUtils.dismissCurrentDialog();
        SetupData.setState(SetupData.SetupState.DONE);
        AccountSetupStateLogging.logSetupSessionStates();
        AccountSetupStateLogging.resetState();
    }

    /**
     * {@link AutoDiscovery.Callback} callback
     */
    @Override
    public void onAutoDiscoverComplete(AutoDiscovery.Result result, HostAuth hostAuth) {
        // The elapsed time is reported whatever the result and state are.
        SetupMetricsUtils.reportAutodiscoveryTime(
                CommonConnectivityManager.isOnWifi(mActivity));
        // Results that arrive after the user left autodiscovery, for example by dismissing the
        // checking dialog, are ignored.
        if (SetupData.SetupState.AUTODISCOVERY == SetupData.getState()) {
            switch (result) {
                case AUTODISCOVER_OK: {
                    // Use the discovered incoming settings and check them
                    Account account = SetupData.getAccount();
                    if (hostAuth != null && account != null) {
                        // The discovered incoming settings replace the current ones and are
                        // verified by the incoming check.
                        account.mHostAuthRecv = hostAuth;
                        SetupData.setState(SetupData.SetupState.INCOMING_CHECK);
                    } else {
                        SetupData.setState(SetupData.SetupState.AUTODISCOVERY_FAILED);
                    }
                    break;
                }
                case AUTODISCOVER_NO_DATA:
                    SetupData.setState(SetupData.SetupState.AUTODISCOVERY_FAILED);
                    break;
                // An authentication failure during autodiscovery is shown as a failed incoming
                // check. Results not listed here leave the state unchanged.
                case AUTODISCOVER_AUTHENTICATION:
                    SetupData.setState(SetupData.SetupState.INCOMING_CHECK_FAILED);
                    break;
            }
        }
    }

    /**
     * SetupDialogsHelper.Callback implementation fires once the security required dialog is clicked
     */
    @Override
    public void onSecurityRequiredDialogResultOk(boolean securityPressed) {
        // If the user declines, the state stays at SECURITY_HOLD.
        if (securityPressed) {
            // The user accepted the security requirements, so save the account
            SetupData.setState(SetupData.SetupState.SAVE);
        }
    }


    /**
     * SetupDialogsHelper.Callback implementation fires to cancel current checking dialogs.
     * Cancelling during autodiscovery moves on to manual setup; otherwise setup is cancelled.
     */
    @Override
    public void onCheckingDialog(boolean backKeyPressed) {
        // Dismissing the checking dialog during autodiscovery falls back to manual setup. In any
        // other state it cancels the whole setup.
        if (SetupData.SetupState.AUTODISCOVERY == SetupData.getState()) {
                SetupMetricsUtils.cancelAutodiscoveryTimer();
                onAutoSetupFail();
        } else {
            SetupData.setState(SetupData.SetupState.CANCELLED);
        }
    }

    public static boolean inSettingsMode() {
        // Flow modes 3 and 4 count as settings mode. This is static so other classes can query it
        // without the instance.
        int flowMode = SetupData.getFlowMode();
        return 3 == flowMode || 4 == flowMode;
    }

    private void clearOldData() {
        // Sets bit 0x4000 and clears bit 0x8000 on the account. Bit 0x8000 is what lets a failed
        // outgoing check still save in runOutgoingChecks.
        mProviders = null;
        SetupData.setKnownProvider(false);
        Account account = SetupData.getAccount();
        account.mFlags |= 0x4000;
        account.mFlags &= ~0x8000;
    }

    public void setFragmentCallback(AccountSetupFragmentCallback fragmentCallback) {
        // Holds one callback; a later call replaces it.
        mFragmentCallback = fragmentCallback;
    }

    @Override
    public void onTryTrustCertificatesDialogResult(boolean okPressed) {
        // If the user declines, the state stays where the certificate error left it.
        if (!okPressed) {
            return;
        }
        Account account = SetupData.getAccount();
        // Trust all certificates for both the incoming and the outgoing server
        if (account.mHostAuthRecv != null) {
            // Trust-all is set on both servers, so a retry is not blocked by the other server's
            // certificate.
            account.mHostAuthRecv.mFlags |= HostAuth.FLAG_TRUST_ALL;
        }
        if (account.mHostAuthSend != null) {
            account.mHostAuthSend.mFlags |= HostAuth.FLAG_TRUST_ALL;
        }
        Logging.warn(TAG, "Trying with FLAG_TRUST_ALL set");
        // The retry starts again at the incoming check, even when the certificate error came from
        // the outgoing check.
        SetupData.setState(SetupData.SetupState.INCOMING_CHECK);
    }
}

package com.android.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.android.email.Email;
import com.android.email.provider.AccountBackupRestore;
import com.android.email.provider.AccountReconciler;
import com.android.email.service.ServiceController;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.SocketBasedSyncThread;
import com.android.email.util.AccountUtils;
import com.android.email.util.EmailGamsAccountUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;

/**
 * Handles saving the account and starting Setup or Settings.
 */
public class AccountSetupSaver {
    final static String TAG = "AccountSetupSaver";
    final static int REQUEST_SECURITY = 1;

    public interface Callback {
        void onSaveComplete();
    }

    private Activity mActivity;
    private Callback mCallback;
    private Account mAccount;

    /**
     * Constructor
     * @param activity the Activity that is saving the account
     * @param callback the Callback receiving the complete notification
     */
    public AccountSetupSaver(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
        // Only a log on null; saveAfterSetup reads mAccount.mServiceType and mHostAuthRecv, so the
        // setup data must be complete by the time saveAccount() runs.
        mAccount = SetupData.getAccount();
        if (mAccount == null || mAccount.mHostAuthRecv == null) {
            // Only logged; the setup data is incomplete
            Logging.info("Email", "Incomplete setup data");
        }
    }

    /**
     * Save the current Account or Setting data. In flow modes 3 and 4 the edited settings are
     * saved locally and the callback is notified; otherwise the account setup is completed.
     */
    void saveAccount() {
        int mode = SetupData.getFlowMode();
        // Only modes 3 and 4 take the edit path; every other mode value runs the full setup save.
        if (3 == mode || 4 == mode) {
            // Save the edited settings
            saveAfterSettingsEdited(mode);
        } else {
            // Actually save the account
            saveAfterSetup();
        }
    }

    /**
     * Save a finalized account after it has been fully setup by the user.
     */
    private void saveAfterSetup() {
        Logging.warn(TAG, "setupAfterSave()");
        final Account account = mAccount;

        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.
                getServiceInfo(mActivity, mAccount.getProtocol(mActivity));
        // On a restore the restored send HostAuth and sync choices are left as they are.
        if (!SetupData.isRestore()) {
            // If we've got a push protocol, we use our "inbox" as the smtp host
            if (!info.usesSmtp) {
                // Both fields now refer to the same HostAuth object, so a later change to one
                // shows in the other.
                account.mHostAuthSend = account.mHostAuthRecv;
            }

            // Add contacts & calendar syncing if appropriate
            SetupData.setSyncsEnabled(true, info.syncCalendar, info.syncContacts);
        }

        // Read this at the other thread so that it wouldn't be changed by the other operations
        // during the execution of the runnable on the other thread.
        final boolean syncEmail = SetupData.getEmailSyncEnabled();
        final boolean syncCalendar = SetupData.getCalendarSyncEnabled();
        final boolean syncContacts = SetupData.getContactsSyncEnabled();
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                // An id of -1 marks an account not yet stored; the commit has to come before the
                // user data below, which records account.mId.
                if (account.mId == -1L) {
                    SocketBasedSyncThread.commitAccount(mActivity, account);
                }

                // Both branches end in onAccountManagerSetupComplete: this one calls it directly
                // on the serial task, while the other waits for addAccount and then posts it to
                // the UI thread.
                if (EmailServiceUtils.usesAccountManagerAuthentication(mActivity, account)) {
                    android.accounts.Account androidAccount =
                            EmailGamsAccountUtils.findGAMSAccount(mActivity, account);

                    AccountManagerDelegate accountManager
                            = AccountManagerDelegate.get(mActivity);
                    accountManager.setUserData(androidAccount,
                            "account_display_name",
                            account.mDisplayName);
                    accountManager.setUserData(androidAccount,
                            "account_id",
                            Long.toString(account.mId));

                    Bundle syncOptions = new Bundle();
                    addSyncOptions(syncOptions, syncEmail, syncCalendar, syncContacts);
                    AccountUtils.setUpSyncs(mActivity, androidAccount, syncOptions, true);
                    onAccountManagerSetupComplete();
                } else {
                    // Completion is deferred to mAccountManagerCallback once addAccount reports
                    // back.
                    setupAccountManagerAccount(mActivity, account, syncEmail, syncCalendar,
                            syncContacts, mAccountManagerCallback);
                }
            }
        });
    }


    /**
     * Save an edited Account or Settings (non-server) portions.  Similar to saveAfterSetup, but
     * does not require a complete account.
     */
    @VisibleForTesting
    static void updateAccountWithEditedSettings(Context context, Account account, int mode) {
        // Write the account values
        account.update(context, account.toContentValues());
        // The account row is always written first. Mode 3 writes only the receive HostAuth, plus
        // the send HostAuth when flag 0x4000 is set. Mode 4, or any other mode for an account
        // where isEasAccount is true, writes only the send HostAuth.
        if (3 == mode) {
            // A null receive HostAuth skips every HostAuth write in mode 3.
            if (account.mHostAuthRecv != null) {
                account.mHostAuthRecv.update(context, account.mHostAuthRecv.toContentValues());
                // With bit 0x4000 set in mFlags, the send record is created if missing and given
                // the receive login and password.
                if ((account.mFlags & 0x4000) != 0) {
                    // Create the send host record, copying the login from the receive record
                    account.mHostAuthSend = account.getOrCreateHostAuthSend(context);
                    account.mHostAuthSend.setLogin(account.mHostAuthRecv.mLogin,
                                                   account.mHostAuthRecv.mPassword);
                    account.mHostAuthSend.update(context, account.mHostAuthSend.toContentValues());
                }
            }
        } else if (4 == mode || account.isEasAccount(context)) {
            // Update the send settings
            if (account.mHostAuthSend != null) {
                account.mHostAuthSend.update(context,
                        account.mHostAuthSend.toContentValues());
            }
        }
    }

    /**
     * Save the edited settings in the background and notify the callback when done.
     */
    private void saveAfterSettingsEdited(int mode) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // This reads SetupData again rather than using mAccount, so it saves whatever
                // account SetupData holds when the task runs.
                Account account = SetupData.getAccount();
                updateAccountWithEditedSettings(mActivity, account, mode);

                // Notify the service that the host settings changed
                try {
                    // Only RemoteException is swallowed, so the backup and the callback still
                    // happen. Any other exception ends the task.
                    ServiceController.hostChanged(mActivity, account.mId);
                } catch (RemoteException e) {
                    // Ignored
                }

                // Update the backups to reflect the new contents
                AccountBackupRestore.backup(mActivity);
                // onSaveComplete is called on the UI thread, and only after the write, the notify
                // and the backup have finished.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Notify callback of completion
                mCallback.onSaveComplete();
            }
            // run in parallel so this doesn't block use of activity
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private AccountManagerCallback<Bundle> mAccountManagerCallback
            = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(final AccountManagerFuture<Bundle> future) {
            // The flow completes only when addAccount returned a result.
            // Completion always runs on the UI thread.
            try {
                future.getResult();
            } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                Logging.warn(TAG, "addAccount failed: " + e);
                // Ends the flow as the setup controller does when addAccount fails
                SetupData.setState(SetupData.SetupState.CANCELLED);
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAccountManagerSetupComplete();
                }
            });
        }
    };

    /**
     * Called when AccountManager has completed setting up an account, to complete the setup flow.
     */
    private void onAccountManagerSetupComplete() {
        Logging.warn(TAG, "onAccountManagerSetupComplete()");
        // We can get rid of the authenticator now
        AccountAuthenticatorResponse authenticatorResponse =
                SetupData.getAccountAuthenticatorResponse();
        // The response is answered once and then cleared, so a repeated completion does not answer
        // it again.
        if (authenticatorResponse != null) {
            authenticatorResponse.onResult(null);
            SetupData.setAccountAuthenticatorResponse(null);
        }

        // Mark the account as complete
        Account account = SetupData.getAccount();
        // The account comes from SetupData, not from mAccount.
        AccountReconciler.markAccountComplete(account.mId);

        // On this path onSaveComplete runs inside this runnable, after services are enabled and
        // backup is notified, not on the thread that called this method.
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // Start up services based on new account(s)
                Email.setServicesEnabledSync(mActivity);

                // Tell the account backup manager that data has changed
                BackupManager.dataChanged(mActivity.getPackageName());

                // Notify caller of completion
                mCallback.onSaveComplete();

                // Report new user if this is the only account
                if (EmailContent.count(mActivity, Account.CONTENT_URI) == 1) {
                    SetupMetricsUtils.reportNewUser();
                }

                // Log to track how long it takes to setup an account.
                SetupMetricsUtils.reportSuccess(mActivity);
                SetupMetricsUtils.reportTime();
            }
        });
    }

    /**
     * Setup the following account in AccountManager, starting the sync process as well.
     * The callback is used to complete the setup flow.
     */
    public static void setupAccountManagerAccount(Context context, Account account, boolean email,
                                                  boolean calendar, boolean contacts,
                                                  AccountManagerCallback<Bundle> callback) {
        Logging.warn(TAG, "setupAccountManagerAccount()");
        // Create the bundle to pass to account manager
        Bundle accountManagerResult = new Bundle();
        // Every check here throws IllegalStateException before addAccount, so on failure the
        // callback never runs.
        HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv(context);
        if (hostAuthRecv == null) {
            throw new IllegalStateException(
                    "Trying to setup GAMS account without HostAuth");
        }

        accountManagerResult.putString("username", account.mEmailAddress);
        accountManagerResult.putString("password", hostAuthRecv.mPassword);
        addSyncOptions(accountManagerResult, email, calendar, contacts);
        accountManagerResult
                .putString("account_id", Long.toString(account.mId));
        accountManagerResult.putString("account_display_name",
                account.mDisplayName);

        // The service info is looked up by stored id, so the account must already have been
        // committed.
        EmailServiceUtils.EmailServiceInfo serviceInfo = EmailServiceUtils
                .getServiceInfoForAccount(context, account.mId);
        if (serviceInfo == null) {
            throw new IllegalStateException("Trying to setup GAMS account without ServiceInfo");
        }

        // Finally, setup the account
        AccountManagerDelegate accountManager = AccountManagerDelegate.get(context);
        if (accountManager == null) {
            throw new IllegalStateException("Trying to setup GAMS account without AccountManager");
        }
        // The account type comes from the service info. The bundle holds the username, the receive
        // password, the sync flags, the id and the display name.
        accountManager.addAccount(serviceInfo.accountType, null, null, accountManagerResult,
                null, callback, null);

    }

    /**
     * The same "contacts", "calendar" and "email" keys go into both the addAccount options and the
     * setUpSyncs bundle.
     */
    private static void addSyncOptions(Bundle bundle, boolean email, boolean calendar,
            boolean contacts) {
        bundle.putBoolean("contacts", contacts);
        bundle.putBoolean("calendar", calendar);
        bundle.putBoolean("email", email);
    }
}

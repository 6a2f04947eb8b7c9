package com.android.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.pim.util.UnitTestsHelper;
import com.android.email.provider.AccountReconciler;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;

/**
 * Creates a new account without further user interaction.
 */
public class AutonomousAccountCreator {

    private static final String TAG = "AutonomousAccountCreator";


    /**
     * Save the account to the database and set up the matching AccountManager account.
     *
     * @param account account to be created
     * @param ctx the Context to run operations against
     * @param finishRunnable runnable to be executed when we're done
     * @param serviceType  the type of the service we're creating
     */
    public static void createAccount(final Account account,
            final Context ctx, final Runnable finishRunnable, String serviceType) {
        // This throws before any account state is touched.
        if (serviceType == null) {
            throw new IllegalStateException("Account has no serviceType");
        }

        // serviceType must map to known service info, because info is dereferenced below without a
        // check.
        final EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(ctx, serviceType);

        // The account stays marked incomplete until accountAdded marks it complete.
        AccountReconciler.markAccountIncomplete(account.mId);

        final boolean syncCalendar = info.syncCalendar;
        final boolean syncContacts = info.syncContacts;
        if (SetupData.getPolicy() != null) {
            // Set default security as well
            account.mPolicy = SetupData.getPolicy();
        }

        if (!info.supportsSearch) {
            // Disable server search (flag 0x800).
            account.mFlags &= ~0x800;
        }

        // The serial executor runs the commit and then the AccountManager setup in that order.
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            public void run() {
                AccountSettingsUtils.commitAccount(ctx, account);
                // Test accounts skip the AccountManager step, so accountAdded and finishRunnable
                // never run for them.
                if (!UnitTestsHelper.isTestAccount(account.getEmailAddress())) {
                    AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            Log.v(TAG, "starting sync");
                            accountAdded(ctx, account, finishRunnable);
                        }
                    };
                    AccountSetupSaver.setupAccountManagerAccount(ctx, account, true, syncCalendar,
                            syncContacts, callback);
                }
            }
        });

    }

    public static void accountAdded(final Context ctx, final Account account,
            final Runnable finishRunnable) {
        // Update the AccountManager with the result
        AccountAuthenticatorResponse authenticatorResponse =
            SetupData.getAccountAuthenticatorResponse();
        // The response is answered once and then cleared, so a later call cannot report twice.
        if (authenticatorResponse != null) {
            authenticatorResponse.onResult(null);
            SetupData.setAccountAuthenticatorResponse(null);
        }
        AccountReconciler.markAccountComplete(account.mId);
        // Set the flags.
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            public void run() {
                Log.v(TAG, "done sync");
                try {
                    // The finally block queues finishRunnable even if updateFlags throws, and
                    // always after the flag update.
                    AccountSettingsUtils.updateFlags(ctx, account);
                } finally {
                    // Run the callback on the same serial executor after the flags are updated
                    EmailAsyncTask.runAsyncSerial(finishRunnable);
                }
            }
        });
    }
}

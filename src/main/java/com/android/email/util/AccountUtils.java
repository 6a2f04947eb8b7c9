package com.android.email.util;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.amazon.syncadapter.AccountManagerUtils;
import com.android.email.Email;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.email.activity.setup.SetupMetricsUtils;
import com.android.email.provider.AccountBackupRestore;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.IOException;

/**
 * Utility class for accessing and updating values relating to an Email account
 */
public class AccountUtils {
    private static final String TAG = "AccountUtils";

    // Selection for the mailboxes of an account
    private static final String MAILBOXES_FOR_ACCOUNT_SELECTION = "accountKey=?";
    // Selection for the mailboxes of an account, except those of type 68
    private static final String MAILBOXES_FOR_ACCOUNT_EXCEPT_ACCOUNT_MAILBOX_SELECTION =
        "accountKey=? AND type!=68";
    // Selection for the mailboxes of an account, except those of type 68 and 0
    public static final String ALL_BUT_ACCOUNT_MAILBOX_INBOX =
            "accountKey=? and type not in (68,0)";

    // Selection for messages in an account
    private static final String MESSAGES_FOR_ACCOUNT_SELECTION = "accountKey=?";

    /** Option key to determine if we should sync contacts for this account */
    public static final String OPTIONS_CONTACTS_SYNC_ENABLED = "contacts";
    /** Option key to determine if we should sync calendar for this account */
    public static final String OPTIONS_CALENDAR_SYNC_ENABLED = "calendar";
    /** Option key to determine if we should sync email for this account */
    public static final String OPTIONS_EMAIL_SYNC_ENABLED = "email";

    /**
     * Marks the account deleted, removes the matching system account and, once that succeeds,
     * deletes the account's local data in the background. Shows an error toast on failure.
     * @param context
     * @param account
     */
    public static void deleteAccount(final Context context, final Account account) {
        // The account is flagged deleted before the system account removal starts, so it stays
        // flagged even when that removal fails and the error toast is shown.
        account.setDeleted(context);
        // The callback runs on the Handler created below, so it runs on the calling thread, which
        // must have a Looper, and the toast is shown there.
        final AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                boolean callbackSuccess = false;
                try {
                    boolean success = future.getResult();
                    if (success) {
                        // Local deletion runs in the background because deleteAccountSync does
                        // blocking provider deletes and service calls.
                        EmailAsyncTask.runAsyncParallel(new Runnable() {
                            @Override
                            public void run() {
                                deleteAccountSync(context, account.mId);
                                // Counted after this account's row is gone, so zero means the last
                                // account was just removed.
                                if (EmailContent.count(context, Account.CONTENT_URI) == 0) {
                                    SetupMetricsUtils.reportAllAccountsDeleted();
                                }
                            }
                        });
                        callbackSuccess = true;
                    }
                } catch (OperationCanceledException e) {
                    Logging.exception(TAG, e, "Account not removed, OperationCanceledException");
                } catch (AuthenticatorException e) {
                    Logging.exception(TAG, e, "Account not removed, AuthenticatorException");
                } catch (IOException e) {
                    Logging.exception(TAG, e, "Account not removed, IOException");
                }
                // A false result or any of the three caught exceptions leaves this false; the
                // account then keeps its deleted flag while its data stays.
                if (!callbackSuccess) {
                    Toast.makeText(context, R.string.account_removal_error, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        final android.accounts.Account gamsaccount =
                EmailGamsAccountUtils.findGAMSAccount(context, account);
        // With no matching system account, the callback never runs: nothing is deleted locally and
        // no toast appears.
        if (gamsaccount != null) {
            AccountManagerDelegate.get(context)
                    .removeAccount(gamsaccount, callback, new Handler());
        }
    }

    /**
     * Does nothing when no account row exists for the id.
     */
    public static void deleteAccount(Context context, long accountId) {
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account != null) {
            deleteAccount(context, account);
        }
    }

    /**
     * Blocking; every exception is logged and swallowed, so callers get no failure signal. Data
     * goes first, then the account row, then backup, policy and services, so those later steps see
     * the account set without it.
     */
    public static void deleteAccountSync(Context context, long accountId) {
        try {
            Account account = Account.restoreAccountWithId(context, accountId);
            if (account == null) {
                Logging.warn("Email", "Account already deleted in deleteAccountSync?");
            } else {
                // Delete the account's synced data first
                deleteSyncedDataSync(context, accountId, true);
                // Now delete the account itself
                Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
                context.getContentResolver().delete(uri, null, null);
                AccountBackupRestore.backup(context);
                SecurityPolicy.getInstance(context).reducePolicies();
                // Make sure that services are aware of the new state
                Email.setServicesEnabledSync(context);
                Email.setNotifyUiAccountsChanged(true);
                Email.setRemovedAccountId(accountId);
                NotificationController nc = NotificationController.getInstance(context);
                nc.cancelLoginFailedNotification(accountId);
                nc.cancelPasswordExpirationNotifications();
            }
        } catch (Exception e) {
            Logging.exception("Email", e, "Exception while deleting account");
        }
    }

    /**
     * With isDeleteAccount true only type 68 mailboxes survive, since the account row is deleted
     * next; otherwise type 0 mailboxes are kept as well.
     */
    public static void deleteSyncedDataSync(Context context, long accountId,
                                            final boolean isDeleteAccount) {
        try {
            // Looked up while the account row still exists; may be null, and then the PIM data
            // step below is skipped.
            final EmailServiceProxy service =
                EmailServiceUtils.getServiceForAccount(context, null, accountId);

            // Delete the account's attachment files
            AttachmentUtilities.deleteAllAccountAttachmentFiles(context, accountId);

            ContentResolver resolver = context.getContentResolver();
            String[] accountIdArgs = { Long.toString(accountId) };

            String mailboxSelection = (isDeleteAccount)
                    ? MAILBOXES_FOR_ACCOUNT_EXCEPT_ACCOUNT_MAILBOX_SELECTION
                    : ALL_BUT_ACCOUNT_MAILBOX_INBOX;

            resolver.delete(Mailbox.CONTENT_URI, mailboxSelection, accountIdArgs);
            // Messages go by account key, so ones in the kept mailboxes are deleted too.
            resolver.delete(EmailContent.Message.CONTENT_URI, MESSAGES_FOR_ACCOUNT_SELECTION,
                    accountIdArgs);
            // Clear the account's sync key
            final ContentValues cv = new ContentValues();
            // The sync keys are nulled so no sync state outlives the deleted content.
            cv.putNull("syncKey");
            resolver.update(Account.CONTENT_URI, cv, "_id =?", accountIdArgs);
            // Clear the sync keys of the remaining mailboxes
            cv.clear();
            cv.putNull("syncKey");
            resolver.update(Mailbox.CONTENT_URI, cv, MESSAGES_FOR_ACCOUNT_SELECTION, accountIdArgs);


            // The PIM data removal is not awaited, so this method returns before it finishes; a
            // RemoteException there is dropped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (service != null) {
                        try {
                            service.deleteAccountPIMData(accountId);
                        } catch (RemoteException e) {
                            // Ignored
                        }
                    }
                }
            }).start();

        } catch (Exception e) {
            Logging.exception("Email", e, "Exception while deleting account synced data");
        }
    }

    /**
     * Set up syncs for the specified account.
     * @param context
     * @param account The account to sync
     * @param options A bundle representing the selected options
     * @param authenticatedForDav Whether our authentication checks for Dav succeeded if
     *     required. If this is false, we won't enable contacts and calendar even if the bundle
     *     indicates they are enabled.
     */
    public static void setUpSyncs(final Context context, final android.accounts.Account account,
                                  final Bundle options, boolean authenticatedForDav) {
        // A missing email option means automatic email sync is off, but the email provider is
        // always marked syncable.
        boolean syncEmail = false;
        if (options.containsKey(OPTIONS_EMAIL_SYNC_ENABLED)) {
            syncEmail = options.getBoolean(OPTIONS_EMAIL_SYNC_ENABLED);
        }
        ContentResolver.setIsSyncable(account, "com.android.email.provider", 1);
        ContentResolver.setSyncAutomatically(account, "com.android.email.provider", syncEmail);

        // A missing key counts as false for contacts and calendar.
        final boolean newSyncContacts = options.containsKey(OPTIONS_CONTACTS_SYNC_ENABLED) &&
                options.getBoolean(OPTIONS_CONTACTS_SYNC_ENABLED);
        final boolean newSyncCalendar = options.containsKey(OPTIONS_CALENDAR_SYNC_ENABLED) &&
                options.getBoolean(OPTIONS_CALENDAR_SYNC_ENABLED);

        if (newSyncContacts || newSyncCalendar) {
            // Without Dav authentication neither contacts nor calendar is enabled, even if only
            // one was chosen, and any existing settings for them are left unchanged.
            if (!authenticatedForDav) {
                // The user chose contacts and/or calendar but we didn't authenticate for Dav,
                // so flag the authentication error on the account.
                AccountManagerUtils.setAuthenticationErrFlag(context, account);
                Logging.warn(TAG,
                        "as authentication failed for " + account.type +
                        " not enabling contacts and calendar sync");
            } else {
                if (newSyncContacts) {
                    ContentResolver.setIsSyncable(account, "com.android.contacts", 1);
                    ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
                    // The period is in seconds: 1800 s is a sync every 30 minutes.
                    ContentResolver.addPeriodicSync(account, "com.android.contacts",
                            new Bundle(), 1800);
                }
                if (newSyncCalendar) {
                    final String calendarAuthority = "com.android.calendar";
                    ContentResolver.setIsSyncable(account, calendarAuthority, 1);
                    ContentResolver.setSyncAutomatically(account, calendarAuthority, true);
                    ContentResolver.addPeriodicSync(account, calendarAuthority,
                            new Bundle(), 1800);
                }
            }
        }
    }

    /**
     * Determine whether a given account type is supported by Google authentication.
     * @param type The type of account to check for Google authentication support
     */
    @Deprecated
    public static boolean supportsGoogleAuth(String type) {
        // Only this exact type string matches; null returns false.
        return "com.amazon.pim.account.google".equals(type);
    }
}

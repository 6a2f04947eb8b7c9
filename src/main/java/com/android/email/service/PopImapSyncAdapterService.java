/*
 * Handles email account syncs for the platform sync framework. onCreate builds the threaded sync
 * adapter and onBind returns its binder, so onBind depends on onCreate. Each sync finds the email
 * account whose address matches the platform account name and reports its sync interval. It then
 * either uploads pending changes or runs a normal sync. Upload mode collects the distinct mailbox
 * keys of the account's messages and syncs each mailbox. A normal sync refreshes the folder list,
 * then syncs the requested mailboxes or falls back to the inbox. Failures are logged and reported
 * through SyncDcsUtils.
 */
package com.android.email.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.email.utils.LogUtils;
import com.android.email.utils.dcs.FailedData;
import com.android.email.utils.dcs.SyncDcsUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceProxy;

import java.util.ArrayList;

public class PopImapSyncAdapterService extends Service {
    private static final String TAG = "PopImapSyncService";
    /**
     * Set in onCreate and null before that.
     */
    private SyncAdapterImpl mSyncAdapter = null;

    private static class SyncAdapterImpl extends AbstractThreadedSyncAdapter {
        public SyncAdapterImpl(Context context) {
            // With autoInitialize true, the base class handles initialize-only sync requests by
            // marking the account syncable when it is not yet set.
            super(context, true /* autoInitialize */);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority,
                ContentProviderClient provider, SyncResult syncResult) {
            // Runs on the adapter's sync thread and forwards the adapter's own context.
            PopImapSyncAdapterService.performSync(getContext(), account, extras,
                    provider, syncResult);
        }
    }

    static void performSync(Context context, Account account, Bundle extras,
            ContentProviderClient provider, SyncResult syncResult) {
        performSyncInternal(context, account, extras, provider, syncResult);
    }

    private static void performSyncInternal(Context context, Account account, Bundle extras, ContentProviderClient provider, SyncResult syncResult) {
        // Used only for logging and failure reports. The manual flag passed to mailbox syncs comes
        // from SYNC_EXTRAS_EXPEDITED in startSync instead.
        final boolean isManual = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
        LogUtils.debug(TAG, "onPerformSync: isManual = %b.", isManual);
        Cursor accountCursor = null;
        try {
            // Matches the platform account name against emailAddress. Only the first row is
            // restored, so any duplicate addresses after it are ignored.
            accountCursor = provider.query(com.android.emailcommon.provider.Account.CONTENT_URI,
                    com.android.emailcommon.provider.Account.CONTENT_PROJECTION, "emailAddress=?",
                    new String[] { account.name }, null);
            if (accountCursor != null && accountCursor.moveToNext()) {
                com.android.emailcommon.provider.Account emailAccount = new com.android.emailcommon.provider.Account();
                emailAccount.restore(accountCursor);
                SyncDcsUtils.reportSyncIntervalForProtocol(context, "email",isManual, emailAccount,
                        SyncDcsUtils.getAccountProtocol(emailAccount));
                // When the upload extra is absent it reads as false, so ordinary requests take the
                // full-sync path.
                if (!extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD)) {

                    startSync(context, emailAccount, extras, syncResult, isManual);
                } else {
                    LogUtils.debug(TAG, "Try to Upload sync request for %s.",
                            LogUtils.anonymizeAccount(emailAccount.mEmailAddress));
                    // Returns one row per message of the account, projecting only its mailbox key.
                    Cursor updatesCursor = provider.query(EmailContent.Message.CONTENT_URI,
                            new String[] { "mailboxKey" },
                            "accountKey=?",
                            new String[]{Long.toString(emailAccount.mId)},
                            null);
                    try {
                        // With no messages there is nothing to upload. The method reports a
                        // failure and returns without touching syncResult, and the finally block
                        // still closes the cursor.
                        if (updatesCursor == null || updatesCursor.getCount() == 0) {
                            String msg = String.format("Sync for upload cancel for updatesCursor is null : %b.", updatesCursor == null);
                            LogUtils.debug(TAG,msg);
                            SyncDcsUtils.reportSyncResult(new FailedData(isManual, "email", emailAccount, "", msg, null,
                                    SyncDcsUtils.getAccountProtocol(emailAccount)));
                            return;
                        }
                        ArrayList<Long> updateMailboxIds = new ArrayList<Long>();
                        // Removes duplicate mailbox keys while keeping their order. For example,
                        // the keys 5, 5, 7 give [5, 7], so each mailbox is synced once.
                        while (updatesCursor.moveToNext()) {
                            final long id = updatesCursor.getLong(0);
                            if (!updateMailboxIds.contains(id)) {
                                updateMailboxIds.add(id);
                            }
                        }
                        for (long mailboxId : updateMailboxIds) {
                                LogUtils.debug(TAG, "Have mailbox need to Upload sync for %s.",
                                        LogUtils.anonymizeAccount(emailAccount.mEmailAddress));
                                // Upload syncs always pass manual false and a delta message count
                                // of 0.
                                EmailServiceUtils.syncMailbox(context,
                                        mailboxId, extras, syncResult, false, 0);
                            }
                    } finally {
                        if (updatesCursor != null) {
                            updatesCursor.close();
                        }
                    }
                }
            } else {
                // No local account matches the platform account, so a failure is reported with no
                // account attached.
                SyncDcsUtils.reportSyncResult(new FailedData(isManual, "email", null, "", "Email account is null", null,
                        SyncDcsUtils.getAccountProtocol(null)));
            }
        } catch (Exception e) {
            String error =  String.format("Exception while perform sync : %s.", e.getMessage());
            LogUtils.debug(TAG, "Exception while perform sync : %s.", e.getMessage());
            // Any exception, including one thrown after the account was found, counts as an I/O
            // exception. It is reported without the account.
            syncResult.stats.numIoExceptions++;
            SyncDcsUtils.reportSyncResult(new FailedData(isManual, "email", null, e.getClass().getName(), error, null,
                    SyncDcsUtils.getAccountProtocol(null)));
        } finally {
            if (accountCursor != null) {
                accountCursor.close();
            }
        }
    }

    private static void startSync(Context context, com.android.emailcommon.provider.Account emailAccount, Bundle extras, SyncResult syncResult, boolean isManual) {
        LogUtils.debug(TAG, "Start sync request for %s. extras : %s.", LogUtils.anonymizeAccount(emailAccount.mEmailAddress), extras.toString());
        // The folder list is refreshed first. A RemoteException counts as an I/O error and stops
        // the method before any mailbox sync.
        EmailServiceProxy emailServiceProxy = EmailServiceUtils.getServiceForAccount(
                context, emailAccount.mId);
        try {
            emailServiceProxy.updateFolderList(emailAccount.mId);
        } catch (RemoteException e) {
            String error = String.format("failed Sync request for %s via %s.", LogUtils.anonymizeAccount(emailAccount.mEmailAddress), e.getMessage());
            LogUtils.debug(TAG,error);
            syncResult.stats.numIoExceptions++;
            SyncDcsUtils.reportSyncResult(new FailedData(isManual, "email", emailAccount, e.getClass().getName(), error, null, SyncDcsUtils.getAccountProtocol(emailAccount)));
            return;
        }
        long[] mailboxIds = Mailbox.getMailboxIdsFromBundle(extras);
        // When no mailbox ids are in the extras, the inbox is used. If findMailboxOfType returns
        // -1, mailboxIds stays null or empty and nothing is synced.
        if(mailboxIds == null || mailboxIds.length == 0) {
            long inboxId = Mailbox.findMailboxOfType(context, emailAccount.mId, Mailbox.TYPE_INBOX);
            LogUtils.debug(TAG, "start sync restore inbox id #%d.", inboxId);
            if (inboxId != -1L) {
                mailboxIds = new long[] { inboxId };
            }
        }
        if (mailboxIds != null) {
            final boolean manual = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
            // Read from a custom extras key and defaults to 0 when absent. It is passed unchanged
            // to every mailbox sync.
            final int deltaMessageCount = extras.getInt("__deltaMessageCount__", 0);
            for (long mailboxId : mailboxIds) {
                EmailServiceUtils.syncMailbox(context,
                        mailboxId, extras, syncResult, manual, deltaMessageCount);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having created mSyncAdapter.
        return mSyncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapterImpl(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.error(TAG, "What? low memory? kill self is good way..." );
        // Asks the service to stop itself when the system reports low memory.
        stopSelf();
    }
}

/*
 * Runs a full mail sync for a Graph account as driven by the extras bundle. It syncs folders
 * first, then syncs either the mailbox ids named in the extras or the mailboxes read from the
 * provider. The first negative result stops the run and is returned. mAuthsToSync is filled at the
 * start of performOperation(SyncResult) and read later by triggerCalendar. Once the folder sync
 * and the security-hold check have passed, the calendar check runs whichever way the mailbox phase
 * ends.
 */
package com.velberia.graph.service.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.syncpool.ManualSyncUtil;
import com.android.emailcommon.service.syncpool.OperationKey;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.graph.service.connection.GraphFolderSync;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;

public class GraphFullSync extends BaseSync {
    private static final String TAG = "GraphFullSync";
    private static final int RESULT_SUCCESS = 0;
    public static final int RESULT_SECURITY_HOLD = -100;
    private final Bundle mSyncExtras;
    /**
     * Always -1 here, so key() pairs the account id with -1 instead of one mailbox.
     */
    private final int mailboxId;
    /**
     * Stays unset until performOperation(SyncResult) runs; triggerCalendar reads it afterwards.
     */
    private HashSet<String> mAuthsToSync;

    public GraphFullSync(Context context, Account account, Bundle syncExtras) {
        super(context, account);
        this.mSyncExtras = syncExtras;
        this.mailboxId = -1;
    }

    @Override
    public int performOperation() {
        // Any exception from the run becomes -4, which isFatal reports as fatal.
        SyncResult syncResult = new SyncResult();
        try {
            return performOperation(syncResult);
        } catch (Exception e) {
            Ms365LogUtils.e("performOperation", e);
            return -4;
        }
    }

    @Override
    public OperationKey key() {
        return computeKey(mAccountId, mailboxId);
    }

    public int performOperation(SyncResult syncResult) throws Exception {
        Integer operationResult;
        android.accounts.Account currentAccount;
        try {
            // This platform account is built from the email address and the Graph account type. It
            // supplies the authorities to sync, the preferences name and the target of the
            // auto-sync settings.
            currentAccount = new android.accounts.Account(mAccount.mEmailAddress, mContext.getResources().getString(R.string.account_manager_type_graph));
            mAuthsToSync = Utils.getAuthsToSync(currentAccount);
            String inboxSyncKey = mAccount.mSyncKey;
            boolean initialSync = EmailContent.isInitialSyncKey(inboxSyncKey);
            final long[] mailboxIds = Mailbox.getMailboxIdsFromBundle(mSyncExtras);
            int type = mSyncExtras.getInt("__mailboxType__", -1);
            boolean pushOnly = Mailbox.isPushOnlyExtras(mSyncExtras);
            boolean mailSyncOnly = Mailbox.isAccountOnlyExtras(mSyncExtras);
            boolean isCallback = mSyncExtras.containsKey("callback_method");
            // True only with no push-only or account-only flag, no mailbox ids and the type left
            // at its default of -1. For example, a bundle that carries only a mailbox type gives
            // false.
            boolean syncAll = !(pushOnly || mailSyncOnly) && mailboxIds == null && type == -1;
            // Folder sync runs first, keyed by mailbox -1, so the mailbox list is current before
            // any mailbox is synced.
            operationResult = ManualSyncUtil.action(mAccountId, -1L, 0, () -> {
                GraphFolderSync folderSync = new GraphFolderSync(mContext, mAccount, mSyncExtras);
                return folderSync.performOperation(syncResult);
            });
            switch (operationResult) {
                case RESULT_SUCCESS:
                    break;
                default:
                    if (isFatal(operationResult)) {
                        LogUtils.i(TAG, "Fatal result %d on folderSync", operationResult);
                        return operationResult;
                    }
            }
            // Checked after the folder sync. Returning here skips the inner finally, so the
            // calendar check does not run.
            if ((mAccount.mFlags & Account.FLAGS_SECURITY_HOLD) != 0) {
                LogUtils.d(TAG, "Account is on security hold %d", mAccount.getId());
                return RESULT_SECURITY_HOLD;
            }
            // The finally below triggers the calendar check on every exit from this block,
            // including fatal mailbox results.
            try {
                LogUtils.i("EASSYNC", "EmailSyncAdapterService onPerformSync mailboxIds is " + Arrays.toString(mailboxIds));
                // Each explicitly named mailbox is synced with the last flag set to true. After
                // the loop the method returns success, without checking the sync interval or
                // reading the cursor.
                if (mailboxIds != null) {
                    for (long mailboxId : mailboxIds) {
                        operationResult = ManualSyncUtil.action(mAccount.mId, mailboxId, 0, () -> {
                            GraphOneSync oneSync = new GraphOneSync(mContext, mAccount, mSyncExtras, mailboxId, mAuthsToSync, true);
                            return oneSync.performOperation(syncResult);
                        });
                        switch (operationResult) {
                            case RESULT_SUCCESS:
                                break;
                            default:
                                if (isFatal(operationResult)) {
                                    LogUtils.i(TAG, "Fatal result %d on syncMailbox", operationResult);
                                    return operationResult;
                                }
                        }
                    }
                    return RESULT_SUCCESS;
                }
                // Push-only or account-only requests end after the folder sync.
                if (mailSyncOnly || pushOnly) {
                    return RESULT_SUCCESS;
                }
                AccountPreferences accountPreferences = AccountPreferences.get(mContext, currentAccount.name);
                // A zero last-sync time means no full sync has been recorded yet.
                final boolean noLastSyncTime = accountPreferences.getLastSyncTime() == 0L;
                // A never-check account skips the full sync once one has been recorded. Its first
                // full sync still runs.
                if (mAccount.getSyncInterval() == Account.CHECK_INTERVAL_NEVER && !noLastSyncTime && syncAll) {
                    LogUtils.i(TAG, "Full mailboxes sync  that participate in system sync, but account is check interval never ");
                    return RESULT_SUCCESS;
                }
                Cursor c;
                // A full sync takes the provider's sync list. Otherwise only mailboxes of the
                // requested type are read.
                if (syncAll) {
                    c = Mailbox.getMailboxIdsForSync(mContext.getContentResolver(), mAccount.mId);
                } else {
                    c = Mailbox.getMailboxIdsForSyncByType(mContext.getContentResolver(), mAccount.mId, type);
                }
                // With no cursor there is nothing to sync, so the result is success.
                if (c == null) {
                    return RESULT_SUCCESS;
                }
                try {
                    while (c.moveToNext()) {
                        final long mailboxId = c.getLong(0);
                        operationResult = ManualSyncUtil.action(mAccountId, mailboxId, 0, () -> {
                            GraphOneSync oneSync = new GraphOneSync(mContext, mAccount, mSyncExtras, mailboxId, mAuthsToSync, false);
                            return oneSync.performOperation(syncResult);
                        });
                        switch (operationResult) {
                            case RESULT_SUCCESS:
                                // Positive results also fall through and keep the loop going; only
                                // negative ones return.
                                continue;
                            default:
                                if (isFatal(operationResult)) {
                                    LogUtils.i(TAG, "Fatal result %d on syncMailbox", operationResult);
                                    return operationResult;
                                }
                        }
                    }

                    // Only full syncs that reach the end of the loop record the time. A fatal
                    // return leaves it unchanged, while the finally still closes the cursor.
                    if (syncAll) {
                        accountPreferences.setLastSyncTime(System.currentTimeMillis());
                    }
                } finally {
                    c.close();
                }

                // noLastSyncTime was read before the time was just set. So after the first full
                // sync of a never-check account, automatic sync is switched off if it was on.
                if (syncAll && noLastSyncTime && mAccount.getSyncInterval() == Account.CHECK_INTERVAL_NEVER && ContentResolver.getSyncAutomatically(currentAccount, EmailContent.AUTHORITY)) {
                    ContentResolver.setSyncAutomatically(currentAccount, EmailContent.AUTHORITY, false);
                }

                return RESULT_SUCCESS;
            } finally {
                LogUtils.d(TAG, "onPerformSync: finished");
                triggerCalendar(currentAccount);
            }
        } catch (Throwable th) {
            // The exception propagates to performOperation(), which turns it into -4.
            throw th;
        }

    }

    private void triggerCalendar(android.accounts.Account currentAccount) {
        // Defaults to -1 when the extras do not carry it.
        int deltaMessageCount = mSyncExtras.getInt("__deltaMessageCount__", -1);
        Mailbox google = Mailbox.restoreMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_CALENDAR);
        // Calendar loading starts as wanted only when the delta count is exactly 0 and the account
        // never checks automatically.
        boolean playLoadCalendar = (deltaMessageCount == 0 && mAccount.mSyncInterval == Account.CHECK_INTERVAL_NEVER) ? true : false;
        if (google == null) {
            return;
        }
        // A delta count of zero or below, including the missing-value -1, together with a calendar
        // sync key of "0", also requests a load.
        if (deltaMessageCount <= 0 && google != null && "0".equals(google.mSyncKey)) {
            LogUtils.i(TAG, " calendar mSyncKey is 0  ");
            playLoadCalendar = true;
        }

        // The load is triggered only when the calendar mailbox's authority is among the
        // authorities to sync.
        if (playLoadCalendar && mAuthsToSync.contains(Mailbox.getAuthority(google.mType))) {
            LogUtils.i(TAG, "syncCalendar triggerManualSync");
            CalendarUtilities.triggerManualSync(mContext, mAccount.mId);
        }
    }

}

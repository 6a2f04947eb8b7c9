/*
 * Drives recovery of an Exchange mail folder after a bad sync key. resyncEmailMailbox records the
 * affected mailbox id, in a static field and in ExchangePreferences, and requests a fresh sync.
 * During that sync, updateSyncStatus derives each mailbox's status from the returned key and, for
 * the recorded mailbox only, splits the server's estimated item count into windows.
 * recoveryMessages matches incoming server mails to local rows by timestamp, and
 * deleteStaleEmailItems removes the rows left unmatched and clears the recovery state. Per-mailbox
 * status and window data live in a map guarded by its own lock, separate from the class monitor
 * that the synchronized methods use.
 */
package com.huawei.exchange.utility;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import androidx.collection.LongSparseArray;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.eas.EasGetItemEstimate;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.exchange.ExchangePreferences;

import java.util.ArrayList;

/**
 * Recovery Utils
 */
public class RecoveryUtils {
    /**
     * Id of the mailbox under bad-sync-key recovery, or -1 when none is; it is touched only
     * through the synchronized setter and getter below.
     */
    private static long mBadSyncKeyMailboxId = -1;
    /**
     * Per-mailbox recovery state keyed by mailbox id. Entries are created lazily by the private
     * setters and are never removed here, so readers get 0 for any mailbox without an entry.
     */
    private static LongSparseArray<RecoverMailboxInfo> sRecoverMailboxInfoList = new LongSparseArray<RecoverMailboxInfo>();
    /**
     * Guards sRecoverMailboxInfoList; this is a different monitor from the class lock held by the
     * synchronized methods, so map access does not wait on them.
     */
    private static Object sRecoverMailboxInfoLock = new Object();

    /**
     * Set mailbox id which has bad sync key.
     *
     * @param mailboxId which has bad sync key
     */
    public static synchronized void setBadSyncKeyMailboxId(long mailboxId) {
        LogUtils.d("[BSK recovery]", "setBadSyncKeyMailboxId->mailbox id: "
                + mailboxId);
        mBadSyncKeyMailboxId = mailboxId;
    }

    /**
     * Get mailbox id which has bad sync key.
     *
     * @return mailbox Id which has bad sync key
     */
    public static synchronized long getBadSyncKeyMailboxId() {
        return mBadSyncKeyMailboxId;
    }

    /**
     * check whether sync is at its initial state;
     *
     * @param syncStatus sync status
     * @return true if the sync status is 0, or false in others case.
     */
    public static synchronized boolean isSyncInit(int syncStatus) {
        // Status 0 is the value getSyncStatusString labels EAS_SYNC_IDLE, and it is also what
        // getSyncStatus(long) returns for a mailbox with no entry.
        return (syncStatus == 0);
    }

    /**
     * check whether sync is recovery;
     *
     * @param syncStatus sync status
     * @return true if the sync is recovery, or false in others case.
     */
    public static synchronized boolean isSyncRecovery(int syncStatus) {
        // 3 is the value getSyncStatusString labels EAS_SYNC_RECOVER.
        return (3 == syncStatus);
    }

    /**
     * check whether mailbox is in recovery sync;
     *
     * @param mailboxId mailbox id
     * @return true if the sync is recovery, or false in others case.
     */
    public static boolean isSyncRecover(long mailboxId) {
        // Reads only the in-memory map, so a mailbox that has never had a status set reads as 0
        // and is reported as not recovering.
        int syncStatus = RecoveryUtils.getSyncStatus(mailboxId);
        boolean isSyncRecover = isSyncRecovery(syncStatus);
        LogUtils.i("RecoveryUtils", "isSyncRecover->syncStatus:" +
                RecoveryUtils.getSyncStatusString(syncStatus) + "; isSyncRecover:" + isSyncRecover);
        return isSyncRecover;
    }

    /**
     * Resync an Email mailbox from scratch.
     *
     * @param context context to access the DB
     * @param account which will do it synchronization
     * @param mailboxId mailbox id which will do it synchronization
     */
    public static synchronized void resyncEmailMailbox(Context context, Account account, long mailboxId) {
        // With no context, no id is recorded and no sync is requested.
        if (context == null) {
            LogUtils.d("[BSK recovery]", "resyncEmailMailbox->context is null");
            return;
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Only the type and serverId columns are fetched; they are read below as indexes 0 and
            // 1.
            cursor = cr.query(Mailbox.CONTENT_URI, new String[] {"type", "serverId"},
                    "_id =?", new String[] {
                        String.valueOf(mailboxId)
                    }, null);
            // A missing mailbox is only logged, unlike the type and server id checks below, which
            // throw.
            if (cursor == null || cursor.getCount() == 0) {
                LogUtils.w("[BSK recovery]",
                        "resyncEmailMailbox->Mailbox %d not found", mailboxId);
                return;
            }
            cursor.moveToFirst();
            // Types from 64 on are not Email mailboxes
            if (cursor.getInt(0) >= 64) {
                // This and the next throw are caught by the first catch clause, which logs and
                // rethrows, so callers still see them; the finally block closes the cursor either
                // way.
                throw new IllegalArgumentException(String.format(
                        "Mailbox %d is not an Email mailbox", mailboxId));
            }
            // Exchange needs the server ID
            String serverId = cursor.getString(1);
            if (TextUtils.isEmpty(serverId)) {
                throw new IllegalArgumentException(String.format(
                        "Mailbox %d has no server id", mailboxId));
            }
            LogUtils.d("[BSK recovery]", "resyncEmailMailbox->Bad sync key occurs");
            // The id is stored in memory and in preferences before the sync is requested, so
            // updateSyncStatus and recoveryMessages treat this mailbox as the bad-key mailbox once
            // that sync runs.
            setBadSyncKeyMailboxId(mailboxId);
            // Record the mailboxId who had bad sync key exception
            ExchangePreferences pref = ExchangePreferences.getPreferences(context);
            pref.setBadSyncKeyMailboxId(mailboxId);
            Bundle extras = Mailbox.createSyncBundle(mailboxId);
            // SYNC_EXTRAS_IGNORE_SETTINGS asks the sync framework to run the sync even when the
            // account's automatic sync setting is off.
            extras.putBoolean(
                    ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, true);
            extras.putBoolean("__isUpdateUISyncStatus__", false);
            ContentResolver.requestSync(account,
                    "com.android.email.provider", extras);
            LogUtils.d("[BSK recovery]",
                    "resyncEmailMailbox->->requestSync-> %s, %s, %s",
                    HwUtils.convertAndroidAccountAddress(account),
                    "com.android.email.provider", extras.toString());
        } catch (IllegalArgumentException iae) {
            LogUtils.e("[BSK recovery]",
                    "resyncEmailMailbox->ex:", iae);
            throw iae;
        } catch (RuntimeException ire) {
            LogUtils.e("[BSK recovery]", "resyncEmailMailbox->ex:", ire);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * delete local mails that means to delete changed mails and deleted mails from local Inbox.
     * set new messages has Message.FLAG_RECOVERY_NEEDED flag.
     *
     * @param context context to access the DB
     * @param mailboxId mailbox Id
     * @param newEmails the mails which new emails from server
     */
    @SuppressLint("PreferForInArrayList")
    public static synchronized void recoveryMessages(Context context, long mailboxId,
            ArrayList<Message> newEmails) {
        // Precondition
        if (context == null || mailboxId != getBadSyncKeyMailboxId() || newEmails == null
                || newEmails.isEmpty()) {
            // Work is done only for the mailbox currently recorded as the bad-key mailbox, and
            // only when there is at least one server mail to match.
            LogUtils.w("[BSK recovery]", "recoveryMessages->can not do anything");
            return;
        }
        ContentResolver cr = context.getContentResolver();
        LogUtils.d("[BSK recovery]", "recoveryMessages-> newEmails count:"
                + newEmails.size());
        ExchangePreferences pref = ExchangePreferences.getPreferences(context);
        // This persisted flag makes the purge and flagging below run once per recovery, however
        // many windows call in; deleteStaleEmailItems resets it to false.
        boolean isStaleMailsRemoved = pref.getRemovedStaleMails();
        if (!isStaleMailsRemoved) {
            // Finds the oldest server timestamp; for example, timestamps 500, 300 and 800 give
            // 300, so local rows in this mailbox with timeStamp below 300 are deleted.
            long oldestTimestamp = newEmails.get(0).mTimeStamp;
            for (Message msg : newEmails) {
                if (msg.mTimeStamp < oldestTimestamp) {
                    oldestTimestamp = msg.mTimeStamp;
                }
            }
            LogUtils.d("[BSK recovery]", "recoveryMessages-> Oldest timestamp: "
                    + oldestTimestamp + ":" + HwUtils.getFormatDateTime(oldestTimestamp));
            int rowDeleted = cr.delete(Message.MESSAGE_CONTENT_URI, "timeStamp <? AND mailboxKey=?",
                    new String[] {
                            String.valueOf(oldestTimestamp), String.valueOf(mailboxId)
                    });
            LogUtils.d("[BSK recovery]", "recoveryMessages-> " + rowDeleted
                            + " local stale mails were deleted");
            // This replaces the whole flags value of every remaining row in the mailbox with the
            // recovery bit, 67108864. Rows matched later get server flags back, and
            // deleteStaleEmailItems deletes the rows still carrying the bit.
            ContentValues cv = new ContentValues();
            // Message.FLAG_RECOVERY_NEEDED
            cv.put("flags", 67108864);
            int rowUpdate = cr.update(Message.MESSAGE_CONTENT_URI,
                    cv, "mailboxKey=?", new String[] {
                        String.valueOf(mailboxId)
                    });
            LogUtils.d("[BSK recovery]", "recoveryMessages-> " + rowUpdate
                    + " mails were set Message.FLAG_RECOVERY_NEEDED flag.");
            pref.setRemovedStaleMails(true);
        }
        LogUtils.d("[BSK recovery]", "recoveryMessages-> Finding all the local mails" +
                        " with the same timestamp");
        // find all the local mails with the same timestamp
        StringBuilder timestampList = new StringBuilder("(");
        for (Message msg : newEmails) {
            timestampList.append(msg.mTimeStamp);
            timestampList.append(',');
        }
        // newEmails is non-empty here, so this always strips the trailing comma left by the loop
        // above.
        if (!newEmails.isEmpty()) {
            timestampList.deleteCharAt(timestampList.length() - 1);
        }
        timestampList.append(")");
        // The mailbox id and timestamps are numbers, so they are concatenated into the clause
        // rather than bound as selection arguments.
        String selection = "mailboxKey=" + Long.toString(mailboxId) + " AND "
                + "timeStamp IN " + timestampList.toString();
        LogUtils.d("[BSK recovery]", "recoveryMessages-> selection clause: "
                + selection);
        Cursor c = cr.query(Message.MESSAGE_CONTENT_URI, new String[] {
                "_id", "timeStamp"
        }, selection, null, null);
        // If the query returns null, nothing is matched and newEmails keeps every mail.
        if (c != null) {
            // Collects the mails taken out of newEmails, so that a failed batch can put them back.
            ArrayList<Message> matchedEmails = new ArrayList<Message>();
            try {
                ArrayList<ContentProviderOperation> bskOps = new ArrayList<ContentProviderOperation>();
                LogUtils.d("[BSK recovery]", "recoveryMessages-> For current window, found "
                                + c.getCount() + " mails existed in local DB");
                // Each local row is paired with the first remaining server mail that has the same
                // timestamp. Because a paired mail is removed, two server mails with equal
                // timestamps can pair with two different local rows, but never with the same row.
                while (c.moveToNext()) {
                    long timestamp = c.getLong(1);
                    for (Message msg : newEmails) {
                        if (msg.mTimeStamp == timestamp) {
                            // replace old mail with new mail that generate from server
                            ContentValues cv = new ContentValues();
                            // Only the server id, favorite, flags and read columns are rewritten.
                            // flags is put twice and the later put wins, so the row ends up with
                            // the server flags minus the recovery bit.
                            cv.put("syncServerId", msg.mServerId);
                            cv.put("flagFavorite", msg.mFlagFavorite);
                            cv.put("flags", msg.mFlags);
                            cv.put("flagRead", msg.mFlagRead);
                            // clear Message.FLAG_RECOVERY_NEEDED
                            cv.put("flags", msg.mFlags & ~67108864);
                            bskOps.add(ContentProviderOperation
                                    .newUpdate(ContentUris.withAppendedId(
                                            Message.MESSAGE_CONTENT_URI, c.getInt(0)))
                                    .withValues(cv).build());
                            // The local mail is replaced,
                            // so delete the already handled mail from the newEmails array.
                            newEmails.remove(msg);
                            matchedEmails.add(msg);
                            // The break is required because newEmails was just modified;
                            // continuing this enhanced for loop would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
                // An empty batch is allowed. If it fails, the exception is logged, the local rows
                // keep the recovery flag and the matched mails go back into newEmails.
                cr.applyBatch("com.android.email.provider", bskOps);
                LogUtils.d("[BSK recovery]", "recoveryMessages-> update applyBatch finish.");
            } catch (RemoteException e) {
                LogUtils.e("[BSK recovery]",
                        "recoveryMessages->RemoteException when applyBatch", e);
                // Re-adding the matched mails leaves newEmails as it was before matching, while
                // the local rows keep the recovery bit.
                newEmails.addAll(matchedEmails);
            } catch (OperationApplicationException e) {
                LogUtils.e("[BSK recovery]",
                        "recoveryMessages->OperationApplicationException when applyBatch", e);
                newEmails.addAll(matchedEmails);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // newEmails is modified in place, so after a successful batch the caller's list holds only
        // the server mails that matched no local row.
        LogUtils.d("[BSK recovery]", "recoveryMessages->There are "
                        + newEmails.size()
                        + " mail(s) remaining in the newEmails list");
    }

    /**
     * delete all the local dirty mails that means to delete changed mails and deleted mails.
     *
     * @param context context to access the DB
     * @param mailboxId mailbox Id
     */
    public static synchronized void deleteStaleEmailItems(Context context, long mailboxId) {
        // Ids of zero or below, including the -1 "no recovery" value, are rejected.
        if (context == null || mailboxId <= 0) {
            LogUtils.w("[BSK recovery]", "deleteStaleEmailItems-> can not do anything");
            return;
        }
        // Selects rows whose flags still have bit 67108864. recoveryMessages sets that bit on the
        // mailbox's rows and clears it on each row it pairs with a server mail.
        String selection = " ( " + "flags" + " & " + 67108864
                + " ) != 0 And " + "mailboxKey" + " = ? ";
        LogUtils.d("[BSK recovery]", "deleteStaleEmailItems-> Selection clause: "
                + selection + mailboxId);
        ContentResolver cr = context.getContentResolver();
        int rowDeleted = cr.delete(Message.MESSAGE_CONTENT_URI, selection,
                        new String[] {String.valueOf(mailboxId)});
        LogUtils.d("[BSK recovery]", "deleteStaleEmailItems-> " + rowDeleted
                        + " local dirty mails were deleted, reset bad sync key start.");
        // Reset the mailboxId who had bad sync key exception
        setBadSyncKeyMailboxId(-1);
        ExchangePreferences pref = ExchangePreferences.getPreferences(context);
        pref.setBadSyncKeyMailboxId(-1);
        pref.setRemovedStaleMails(false);
        LogUtils.d("[BSK recovery]",
                "deleteStaleEmailItems-> Bad sync key recovery process is finished");
    }

    /**
     * get the sync status according to the sync key
     *
     * @param syncStatus sync status
     * @param syncKey sync key
     * @return return -1 when syncKey is empty, return EAS_SYNC_IDLE when syncKey is 0,
     *         return EAS_SYNC_INIT when the syncStatus is EAS_SYNC_IDLE and the syncKey not 0,
     *         return EAS_SYNC_NORMAL when the syncStatus is EAS_SYNC_INIT and the syncKey not 0.
     */
    public static synchronized int getSyncStatus(int syncStatus, String syncKey) {
        // A null or empty key maps to -1, labeled EAS_SYNC_ERROR.
        if (TextUtils.isEmpty(syncKey)) {
            LogUtils.w("RecoveryUtils", "getSyncStatus->syncKey is empty, EAS_SYNC_ERROR");
            return -1;
        }
        // A key of "0" always gives 0. Otherwise 0 becomes 1 and 1 becomes 2, and other statuses
        // pass through unchanged; for example (1,"abc") gives 2, (3,"abc") gives 3 and (2,"0")
        // gives 0.
        if (syncStatus == 0 && !syncKey.equals("0")) {
            LogUtils.d("RecoveryUtils", "getSyncStatus->return EAS_SYNC_INIT, FirstSync, syncKey:" + syncKey);
            return 1;
        } else if (syncStatus == 1 && !syncKey.equals("0")) {
            LogUtils.d("RecoveryUtils", "getSyncStatus->return Eas.EAS_SYNC_NORMAL," +
                    "syncKey:" + syncKey);
            return 2;
        } else if (syncKey.equals("0")) {
            LogUtils.d("RecoveryUtils", "getSyncStatus->return Eas.EAS_SYNC_IDLE, syncKey:" +
                    syncKey);
            return 0;
        }
        LogUtils.d("RecoveryUtils", "getSyncStatus->default, return original syncStatus: "
                + syncStatus + " ;syncKey:" + syncKey);
        return syncStatus;
    }

    /**
     * Uses only the map lock, not the class lock; a mailbox without an entry reads as 0.
     */
    public static int getSyncStatus(long mailboxId) {
        int syncStatus = 0;
        synchronized(sRecoverMailboxInfoLock) {
            RecoverMailboxInfo item = sRecoverMailboxInfoList.get(mailboxId);
            if (item != null) {
                syncStatus = item.mSyncStatus;
            }
        }
        return syncStatus;
    }

    /**
     * The value is 100 once initWindowCountSize has split a count above 10 into windows, and 0 for
     * a mailbox without an entry.
     */
    public static int getWindowSizeRecover(long mailboxId) {
        int windowSizeRecover = 0;
        synchronized(sRecoverMailboxInfoLock) {
            RecoverMailboxInfo item = sRecoverMailboxInfoList.get(mailboxId);
            if (item != null) {
                windowSizeRecover = item.mWindowSizeRecover;
            }
        }
        return windowSizeRecover;
    }

    /**
     * get and update syncStatus
     *
     * @param context context
     * @param account account
     * @param mailbox mailbox
     * @param latestKey server return sync key
     * @param oldSyncStatus sync status before do sync
     */
    public static void updateSyncStatus(Context context, com.android.emailcommon.provider.Account account,
            Mailbox mailbox, String latestKey, int oldSyncStatus) {
        int syncStatus = getSyncStatus(oldSyncStatus, latestKey);
        long mailboxId = mailbox.mId;
        LogUtils.i("RecoveryUtils",
                "updateSyncStatus->mailboxId:" + mailboxId + "; key:" + latestKey +
                " ;syncStatus:" + RecoveryUtils.getSyncStatusString(syncStatus) +
                " ;oldSyncStatus:" + RecoveryUtils.getSyncStatusString(oldSyncStatus));
        // An error status is stored as is, and the window count is left untouched.
        if (-1 == syncStatus) {
            LogUtils.w("[BSK recovery]",
                    "updateSyncStatus->EAS_SYNC_ERROR, return " + "RESULT_OTHER_FAILURE;");
            setSyncStatus(mailboxId, syncStatus);
            return;
        }
        // Fix the bad sync key
        if (mailboxId == getBadSyncKeyMailboxId() && syncStatus != 0) {
            LogUtils.i("[BSK recovery]",
                    "updateSyncStatus->mailboxId:" + mailboxId + ";syncStatus:"
                    + getSyncStatusString(syncStatus));
            int windowCount = getWindowCount(mailboxId);
            // First Sync
            if (1 == syncStatus) {
                // initWindowCountSize turns the estimate into a window count; a negative estimate
                // gives -1 windows, which falls into the status 2 branch below.
                EasGetItemEstimate easGetItemEstimate = new EasGetItemEstimate(context, account, mailbox);
                int estimateCount = easGetItemEstimate.performOperation();
                windowCount = initWindowCountSize(mailboxId, estimateCount);
                // Example: an estimate of 250 gives 4 windows, so the status becomes 3. The
                // post-decrement inside the log call below is what lowers the count, so 4 is
                // logged and 3 is stored.
                if (windowCount <= 1) {
                    syncStatus = 2;
                } else {
                    syncStatus = 3;
                }
                // decrease windowCount
                LogUtils.d("[BSK recovery]", "updateSyncStatus->EAS_SYNC_INIT == syncStatus, About to sync" +
                                " window: " + (windowCount--));
            } else if (3 == syncStatus) {
                // decrease windowCount
                windowCount--;
                // Each further recovering call uses one window. With 3 stored, successive calls
                // store 2, 1 and then 0, giving statuses 3, 3 and finally 2 for the last window.
                if (windowCount > 0) {
                    LogUtils.d("[BSK recovery]",
                            "updateSyncStatus-> EAS_SYNC_RECOVER == syncStatus, About to sync " + "window: " + (windowCount + 1));
                } else {
                    LogUtils.d("[BSK recovery]", "updateSyncStatus-> About to sync the last window");
                    syncStatus = 2;
                }
            } else {
                // For status 2 on the bad-key mailbox, the window count is stored unchanged and
                // the status stays 2.
                LogUtils.d("[BSK recovery]", "updateSyncStatus-> About to sync the last window");
                syncStatus = 2;
            }
            setWindowCount(mailboxId, windowCount);
        }
        setSyncStatus(mailboxId, syncStatus);
    }

    /**
     * Maps the numeric statuses to labels used only in log output.
     */
    public static String getSyncStatusString(int status) {
        String rst = "unknownSyncStatus";
        switch (status) {
            case 0:
                rst = "EAS_SYNC_IDLE";
                break;
            case 1:
                rst = "EAS_SYNC_INIT";
                break;
            case 2:
                rst = "EAS_SYNC_NORMAL";
                break;
            case 3:
                rst = "EAS_SYNC_RECOVER";
                break;
            case -1:
                rst = "EAS_SYNC_ERROR";
                break;
            default:
                break;
        }
        return rst;
    }

    /**
     * Creates the mailbox's entry if it is missing; the entry's other fields then start at 0.
     */
    private static void setSyncStatus(long mailboxId, int syncStatus) {
        synchronized(sRecoverMailboxInfoLock) {
            RecoverMailboxInfo item = sRecoverMailboxInfoList.get(mailboxId);
            if (item == null) {
                RecoverMailboxInfo recoverMailboxInfo = new RecoverMailboxInfo();
                recoverMailboxInfo.mSyncStatus = syncStatus;
                LogUtils.i("RecoveryUtils",
                        "setSyncStatus->mailboxId:" + mailboxId + "; update, recoverMailboxInfo:" +
                                recoverMailboxInfo);
                sRecoverMailboxInfoList.put(mailboxId, recoverMailboxInfo);
            } else {
                item.mSyncStatus = syncStatus;
            }
        }
    }

    /**
     * Stores the remaining window count that updateSyncStatus decrements on each recovering call.
     */
    private static void setWindowCount(long mailboxId, int windowCount) {
        synchronized(sRecoverMailboxInfoLock) {
            RecoverMailboxInfo item = sRecoverMailboxInfoList.get(mailboxId);
            if (item == null) {
                RecoverMailboxInfo recoverMailboxInfo = new RecoverMailboxInfo();
                recoverMailboxInfo.mWindowCount = windowCount;
                sRecoverMailboxInfoList.put(mailboxId, recoverMailboxInfo);
            } else {
                item.mWindowCount = windowCount;
            }
        }
    }

    /**
     * Only initWindowCountSize writes this value, always 100.
     */
    private static void setWindowSizeRecover(long mailboxId, int windowSizeRecover) {
        synchronized(sRecoverMailboxInfoLock) {
            RecoverMailboxInfo item = sRecoverMailboxInfoList.get(mailboxId);
            if (item == null) {
                RecoverMailboxInfo recoverMailboxInfo = new RecoverMailboxInfo();
                recoverMailboxInfo.mWindowSizeRecover = windowSizeRecover;
                sRecoverMailboxInfoList.put(mailboxId, recoverMailboxInfo);
            } else {
                item.mWindowSizeRecover = windowSizeRecover;
            }
        }
    }

    /**
     * Returns 0 when the mailbox has no entry, which in the status 3 branch decrements to -1 and
     * ends windowing.
     */
    private static int getWindowCount(long mailboxId) {
        int windowCount = 0;
        synchronized(sRecoverMailboxInfoLock) {
            RecoverMailboxInfo item = sRecoverMailboxInfoList.get(mailboxId);
            if (item != null) {
                windowCount = item.mWindowCount;
            }
        }
        return windowCount;
    }

    /**
     * Window count for an estimate. For example, 250 leaves 240 after the first 10 mails, which
     * makes 2 full windows of 100, 1 partial window of 40 and 1 window for the first 10, so 4 in
     * all. Estimates from 0 to 10 give 1, and a negative estimate gives -1.
     */
    private static int initWindowCountSize(long mailboxId, int estimateCount) {
        int windowCount;
        int windowSize;
        long syncAsRecover;
        int divideResult;
        int modResult;
        LogUtils.d("[BSK recovery]", "initWindowCountSize-> estimate count: " + estimateCount);
        // First sync
        if (estimateCount >= 0) {
            // the first 10 mails are synced normally, the rest in windows of 100
            syncAsRecover = estimateCount - 10;
            // The window size is recorded only when more than 10 items are estimated, so smaller
            // mailboxes keep a size of 0.
            if (syncAsRecover > 0) {
                divideResult = (int)(syncAsRecover / 100);
                modResult = (int)(syncAsRecover % 100);
                windowSize = 100;
                setWindowSizeRecover(mailboxId, 100);
                // The extra 1 is the window for the first 10 mails; a remainder above 0 adds one
                // more partial window.
                windowCount = divideResult + 1 + ((modResult > 0) ? 1 : 0);
                LogUtils.i("[BSK recovery]", "initWindowCountSize->syncAsRecover:" + syncAsRecover +
                        " ;divideResult:" + divideResult + " ;modResult:" + modResult + " ;windowCount:" +
                        windowCount + "; windowSize:" + windowSize);
            } else {
                LogUtils.i("[BSK recovery]", "initWindowCountSize->syncAsRecover<=0, windowCount=1");
                windowCount = 1;
            }
        } else {
            LogUtils.w("[BSK recovery]", "initWindowCountSize-> get estimate failed");
            windowCount = -1;
        }
        return windowCount;
    }

    /**
     * Holds one mailbox's status, remaining window count and window size. The outer class reads
     * and writes these private fields directly, and toString appears in the setSyncStatus log.
     */
    public static class RecoverMailboxInfo {
        private int mSyncStatus = 0;
        private int mWindowCount = 0;
        private int mWindowSizeRecover = 0;

        @Override
        public String toString() {
            return "[ mSyncStatus:" + mSyncStatus +
                    " ;mWindowCount:" + mWindowCount +
                    " ;mWindowSizeRecover:" + mWindowSizeRecover + " ]";
        }
    }
}

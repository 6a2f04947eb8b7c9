/*
 * Adds timed resend of failed outbox mail on top of the default hooks, active only when a system
 * property and two settings strings are all "true". After a send failure, scheduleRetryTimer
 * broadcasts the failure and sets an exact alarm whose delay comes from a retry counter kept in
 * the outbox messages' syncServerId column. That alarm starts EasService with an intent that
 * retryOutboxSync turns into a non-forced outbox sync marked as a retry. cancelRetryTimer, on a
 * sync not so marked, drops the alarm and zeroes the counters. It also maps two mailbox types to
 * their own codes for failed large mail.
 */
package com.huawei.exchange.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.SystemClock;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.service.EasService;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class HwCustEasUtilsImpl extends HwCustEasUtils {
    private static final String EXTRAS_ACCOUNT_ID = "account_id";
    private static final String EXTRAS_IS_FROM_RETRY = "is_from_retry";
    private static final String EXTRAS_OUTBOX_SYNC = "outbox_sync";
    private static final String MAILBOX_KEY_AND_CAN_RETRY = "mailboxKey=? and syncServerId IN (1, 2) group by syncServerId";
    private static final String TAG = "HwCustEasUtilsImpl";
    /**
     * Read once when the class loads, so a later change to the property has no effect in this
     * process.
     */
    private static boolean isEnabledRestrictDraftMove = "true".equals((String) HwUtility.operateSystemPropertiesString("ro.config.restrict_draft_move", "false", "get"));

    @Override
    public int getExitStatusForFailedLargeMail(int mailboxType, int exitStatus) {
        // Types 257 and 258 get codes 218 and 219; any other type keeps the caller's status.
        switch (mailboxType) {
            case 257:
                return 218;
            case 258:
                return 219;
            default:
                return exitStatus;
        }
    }

    /**
     * Returns the retry delay in milliseconds, or 0 for no retry. A feature that is off, no
     * context, a mailbox id below 1, no matching row, a counter other than 1 or 2, or a read error
     * all give 0.
     */
    private long getNextAutoTransmissionTime(Context context, long mailboxId) {
        long msDelay = 0;
        if (!isResendFeatureEnabled()) {
            return 0;
        }
        if (context == null || 1 > mailboxId) {
            return 0;
        }
        Cursor c = null;
        try {
            // The selection ends in group by, so each counter value 1 or 2 yields one row, and
            // ascending order puts the lowest first. With messages at 1 and 2, the first row is 1,
            // giving 10000 ms.
            c = context.getContentResolver().query(EmailContent.Message.MESSAGE_CONTENT_URI, new String[]{"syncServerId"}, MAILBOX_KEY_AND_CAN_RETRY, new String[]{Long.toString(mailboxId)}, "syncServerId ASC");
            int sendRetryCount = 0;
            if (c != null && c.moveToNext()) {
                sendRetryCount = c.getInt(0);
            }
            switch (sendRetryCount) {
                case 1:
                    msDelay = 10000L;
                    break;
                case 2:
                    msDelay = 327000L;
                    break;
            }
            if (c != null) {
                c.close();
            }
            return msDelay;
        } catch (SQLiteException e) {
            LogUtils.e(TAG, "SQLiteException while reading retry count");
        } catch (NumberFormatException e2) {
            LogUtils.e(TAG, "NumberFormatException while reading retry count");
        } catch (Throwable th) {
            // Any other failure still closes the cursor before rethrowing.
            if (c != null) {
                c.close();
            }
            throw th;
        }
        if (c != null) {
            c.close();
        }
        return msDelay;
    }

    @Override
    public void retryOutboxSync(Context context, Intent serviceIntent) {
        if (isResendFeatureEnabled()) {
            if (serviceIntent == null || context == null) {
                return;
            }
            // Returns unless the intent carries the outbox flag that scheduleRetryTimer sets.
            if (!serviceIntent.getBooleanExtra(EXTRAS_OUTBOX_SYNC, false)) {
                return;
            }
            long accountId = serviceIntent.getLongExtra(EXTRAS_ACCOUNT_ID, -1);
            if (1 > accountId) {
                return;
            }
            Account acc = Account.restoreAccountWithId(context, accountId);
            if (acc == null) {
                return;
            }
            // The sync request needs a platform account built from the stored email address and
            // this account type.
            android.accounts.Account aAccount = new android.accounts.Account(acc.mEmailAddress, "com.android.email.exchange");
            long mailboxId = Mailbox.findMailboxOfType(context, acc.mId, Mailbox.TYPE_OUTBOX);
            if (-1 == mailboxId) {
                return;
            }
            Bundle extras = Mailbox.createSyncBundle(mailboxId);
            extras.putBoolean("__isUpdateUISyncStatus__", false);
            extras.putBoolean("force", false);
            extras.putBoolean("do_not_retry", true);
            extras.putBoolean("__isUserRequest__", false);
            // cancelRetryTimer returns early when its extras carry this marker.
            extras.putBoolean(EXTRAS_IS_FROM_RETRY, true);
            ContentResolver.requestSync(aAccount, "com.android.email.provider", extras);
        }
    }

    @Override
    public void scheduleRetryTimer(Context context, long userId, long syncCollectionId, int result, boolean isHttpError) {
        if (isResendFeatureEnabled() && context != null && 1 <= userId && 1 <= syncCollectionId) {
            // The failure broadcast goes out even when no alarm ends up set.
            EasUtils.sendFailedBroadcastToEmail(context, userId, result, isHttpError);
            Intent service = new Intent(context, EasService.class);
            service.setAction("com.android.email.EXCHANGE_INTENT");
            service.putExtra(EXTRAS_OUTBOX_SYNC, true);
            service.putExtra(EXTRAS_ACCOUNT_ID, userId);
            // The mailbox id, cast to int, is the request code, so each mailbox has one pending
            // retry. FLAG_CANCEL_CURRENT replaces an earlier one along with its extras.
            PendingIntent pending = PendingIntent.getService(context, (int) syncCollectionId, service, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            long interval = getNextAutoTransmissionTime(context, syncCollectionId);
            // A delay of 0 means no further retry, so no alarm is set.
            if (interval > 0) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pending);
            }
        }
    }

    @Override
    public void cancelRetryTimer(Context context, long userId, long syncCollectionId, Bundle localSyncExtras) {
        if (isResendFeatureEnabled() && context != null && localSyncExtras != null && 1 <= userId && 1 <= syncCollectionId) {
            // A sync marked as a retry leaves the alarm and the counters untouched.
            if (localSyncExtras.getBoolean(EXTRAS_IS_FROM_RETRY, false)) {
                return;
            }
            // No extras are needed here. Pending intents match on action, component and request
            // code, not on extras, so this finds the one scheduleRetryTimer made for the same
            // mailbox.
            Intent service = new Intent(context, EasService.class);
            service.setAction("com.android.email.EXCHANGE_INTENT");
            PendingIntent pending = PendingIntent.getService(context, (int) syncCollectionId, service, PendingIntent.FLAG_NO_CREATE);
            // No pending intent exists when no retry alarm was scheduled
            if (pending != null) {
                ((AlarmManager) context.getSystemService("alarm")).cancel(pending);
            }
            ContentResolver cr = context.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put("syncServerId", Integer.valueOf(0));
            // Resets each message in this mailbox whose counter is 1 or 2 back to 0, which
            // getNextAutoTransmissionTime reads as no retry.
            cr.update(EmailContent.Message.MESSAGE_CONTENT_URI, cv, "mailboxKey=? AND syncServerId IN (?, ?)", new String[]{Long.toString(syncCollectionId), "1", "2"});
        }
    }

    public static boolean isEnableSendRetryFail() {
        return "true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(), "email_send_retry"));
    }

    public static boolean isEnableSendTooLarge() {
        return "true".equals(HwUtility.settingExGetString(HwUtils.getAppContext(), "showSendMailfailToast"));
    }

    /**
     * All three must hold. The two settings are read afresh on each call, unlike the property.
     */
    public static boolean isResendFeatureEnabled() {
        return isEnabledRestrictDraftMove && isEnableSendRetryFail() && isEnableSendTooLarge();
    }

    @Override
    public boolean isRetransmissionEnabled() {
        return isResendFeatureEnabled();
    }
}

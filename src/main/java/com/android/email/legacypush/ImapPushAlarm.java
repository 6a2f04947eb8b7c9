/*
 * Receives two kinds of alarm broadcast that drive IMAP idle push. reset() arms a single one-shot
 * reset alarm; when it fires, onReceive resets push through Controller and clears the guard so
 * reset() can arm it again. setAlarm arms one schedule-change alarm per account, carrying the
 * account id as an extra. When that alarm fires, onReceive starts or stops push depending on
 * whether the account's push schedule is active now. It then re-arms the alarm with the next delay
 * from SyncScheduler. All state is static and shared by every caller: the pending reset intent and
 * a per-account map of armed alarms.
 */
package com.android.email.legacypush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.Log;
import com.android.email.ServiceLogger;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.SyncScheduler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

public class ImapPushAlarm extends BroadcastReceiver {
    /**
     * When non-null, a reset alarm is armed and not yet fired. reset() returns early in that case,
     * and onReceive sets it back to null once the reset has run.
     */
    private static PendingIntent mPendingIntentForPushReset = null;
    /**
     * Maps each account id to its armed schedule alarm. A key's presence is what makes setAlarm
     * skip arming, so an entry must be removed before a new alarm can be set.
     */
    private static ConcurrentHashMap<Long, AlarmInfo> mAlarmInfo =
            new ConcurrentHashMap<Long, AlarmInfo>();
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

    @Override
    public void onReceive(Context context, Intent intent) {
        EmailLog.d("ImapPushAlarm", "onReceive");
        String action = null;

        // A null intent or missing action leaves action null, which is logged as an error rather
        // than dispatched.
        if (intent != null && intent.getAction() != null) {
            action = intent.getAction();
        }

        if (action == null) {
            EmailLog.e("ImapPushAlarm", "ERROR: action is Null");
        } else if ("com.android.email.intent.action.ACTION_RESET_IDLE".equals(action)) {
            ServiceLogger.logImapIdle("RESET Imap idle transaction alarm fired");
            Controller.getInstance().resetPush(1);
            // Clearing the guard after the reset lets the next reset() call arm a fresh one-shot
            // alarm.
            mPendingIntentForPushReset = null;
        } else if ("com.android.email.intent.action.ACTION_SYNC_SCHEDULE_CHANGE".equals(action)) {
            // -1 is used when the extra is absent. No account is restored for it, so the branch
            // only logs.
            long obtainedAccountId = intent.getLongExtra("accountId", -1);
            ServiceLogger.logImapIdle("Peak/Off-peak alarm fired for accountId "
                    + obtainedAccountId);
            Account accounts =
                    Account.restoreAccountWithId(context, obtainedAccountId);
            if (accounts == null) {
                EmailLog.e("ImapPushAlarm", "FATAL: Account is empty");
            } else {
                // Push is started or stopped to match the account's schedule at the moment the
                // alarm fires, whichever state it was in before.
                if (accounts.isPushScheduledNow(context)) {
                    Controller.getInstance().startPush(obtainedAccountId);
                } else {
                    Controller.getInstance().stopPush(obtainedAccountId);
                }
                // resetAlarm first removes the fired entry. Calling setAlarm alone would find the
                // old entry and arm nothing, so the schedule would stop re-arming.
                resetAlarm(obtainedAccountId,
                        SyncScheduler.getIsPeakAndNextAlarm(accounts.getSyncScheduleData())
                        .second);
            }
        } else {
            // Shouldn't happen
            EmailLog.e("ImapPushAlarm", "ERROR: Received Intent action - " + action);
        }
    }

    public static void reset() {
        EmailLog.d("ImapPushAlarm", "reset");
        // This guard prevents stacking reset alarms: a second call made while one is pending does
        // nothing.
        if (mPendingIntentForPushReset != null) {
            EmailLog.d("ImapPushAlarm", "Reset IMAP Push alarm, already running");
            return;
        }
        Context context = Email.getEmailContext();
        Intent intent = new Intent(context, ImapPushAlarm.class);
        intent.setAction("com.android.email.intent.action.ACTION_RESET_IDLE");
        mPendingIntentForPushReset = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // The alarm fires 1,740,000 ms (29 minutes) after the current wall-clock time and wakes
        // the device.
        long nextCheckTime = System.currentTimeMillis()
                + 1740000L;
        AlarmManager alarmMgr =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, nextCheckTime, mPendingIntentForPushReset);
    }

    /**
     * Alarm helper to cancel peak and off-peak alarms
     *
     * @param accId Account Id
     */
    public static void clearAlarm(long accId) {
        // An account with no recorded alarm is ignored, so clearing twice is harmless.
        AlarmInfo alarmInfo = mAlarmInfo.get(accId);
        if (alarmInfo != null) {
            AlarmManager alarmMgr = (AlarmManager) Email.getEmailContext().getSystemService(
                    Context.ALARM_SERVICE);
            alarmMgr.cancel(alarmInfo.mPendingIntents);
            ServiceLogger.logImapIdle("accId=" + accId + " Peak/off-Peak Alarm cleared");
            mAlarmInfo.remove(accId);
        }
    }

    /**
     * Alarm helper to set peak and off-peak alarms
     *
     * @param accId Account Id
     */
    public static void setAlarm(long accId, long alarmAtTime) {
        AlarmInfo alarmInfo = mAlarmInfo.get(accId);
        Context context = Email.getEmailContext();
        // An existing entry means an alarm is already armed, and the call returns without changing
        // its time. Use resetAlarm to replace it.
        if (alarmInfo == null) {
            Intent intent = new Intent(context, ImapPushAlarm.class);
            intent.putExtra("accountId", accId);
            // Intents differing only in extras count as equal for PendingIntent matching, so the
            // per-account data URI keeps each account's PendingIntent separate under the shared
            // request code 0.
            intent.setData(Uri.parse("Box" + accId));
            intent.setAction("com.android.email.intent.action.ACTION_SYNC_SCHEDULE_CHANGE");
            alarmInfo = new AlarmInfo();
            alarmInfo.mPendingIntents = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            // alarmAtTime is a delay added to the current time. For example, 60000 yields an alarm
            // one minute from now.
            alarmInfo.mAlarmTime = System.currentTimeMillis() + alarmAtTime;
            mAlarmInfo.put(accId, alarmInfo);
            AlarmManager alarmMgr =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmInfo.mAlarmTime,
                    alarmInfo.mPendingIntents);
            ServiceLogger.logImapIdle("accId=" + accId + " Peak/off-Peak Alarm started");
        }
    }

    public static void resetAlarm(long accId, long alarmAtTime) {
        ServiceLogger.logImapIdle(" accId=" + accId + " Peak/off-Peak Reset Alarm");
        // Clearing first guarantees that setAlarm sees no entry and arms the new time.
        clearAlarm(accId);
        setAlarm(accId, alarmAtTime);
    }

    public static void clearAlarms() {
        AlarmInfo alarmInfo;
        AlarmManager alarmMgr =
                (AlarmManager) Email.getEmailContext().getSystemService(Context.ALARM_SERVICE);
        // Each armed alarm is cancelled with the system before the whole map is emptied.
        for (long accId : mAlarmInfo.keySet()) {
            alarmInfo = mAlarmInfo.get(accId);
            alarmMgr.cancel(alarmInfo.mPendingIntents);
        }
        mAlarmInfo.clear();
        ServiceLogger.logImapIdle("accId=all clear all Peak/Off-Peak Alarms");
    }

    /**
     * Builds a text report with one line per armed account alarm, formatting each absolute fire
     * time as month-day and hours:minutes:seconds. It also logs each entry.
     */
    public static String dumpRunningAlarms() {
        StringBuffer s = new StringBuffer();
        s.append("\nIMAP Idle peak/off-peak alarm status:");
        for (long accId : mAlarmInfo.keySet()) {
            AlarmInfo alarmInfo = mAlarmInfo.get(accId);
            Log.e("ImapPushAlarm", " accId=" + accId + " mPendingIntents=" + alarmInfo.mPendingIntents +
                    " mAlarmTime" + alarmInfo.mAlarmTime);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(alarmInfo.mAlarmTime);
            s.append("\n accId=" + accId + " mPendingIntents=" + alarmInfo.mPendingIntents +
                    " mAlarmTime=" + sdf.format(cal.getTime()));
        }
        return s.toString();
    }

    /**
     * Holds the PendingIntent registered with AlarmManager, which is needed to cancel it, and the
     * absolute fire time in epoch milliseconds.
     */
    private static class AlarmInfo {
        PendingIntent mPendingIntents;
        long mAlarmTime;
    }
}

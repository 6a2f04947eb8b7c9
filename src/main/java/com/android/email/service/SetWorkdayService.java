/*
 * Turns push off and back on for Exchange accounts according to each account's working hours and
 * weekend settings, then schedules itself to run again. The static actionReschedule starts the
 * service. onStartCommand runs the instance actionReschedule once and then stops. For each
 * account, the work start and end times are turned into today's timestamps, and the weekend or
 * weekday handler either writes a no-push syncInterval or restores it from mSyncIntervalBackUp.
 * The handler also returns a delay. The smallest delay becomes one elapsed-realtime alarm whose
 * PendingIntent re-enters the service with the same action.
 */
package com.android.email.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SetWorkdayService extends Service {

    private static final String LOG_TAG = "eas-SetWorkdayService";

    /**
     * The explicit start and the alarm PendingIntent both carry this action, so both paths reach
     * the instance actionReschedule.
     */
    private static final String ACTION_RESCHEDULE = "com.android.email.intent.action.WORKDAY_SERVICE_RESCHEDULE";

    private static final int SPRINT_NOPUSH_VALUE = 120;

    /**
     * Starts the service only when Utility.testTargetCopy accepts the listed target names and at
     * least one EAS account exists; otherwise it returns without touching alarms or accounts.
     */
    public static void actionReschedule(Context context) {

        if (!Utility.testTargetCopy("SFR_DEVICE", "N861", "P856S30", "N9500",
                "P896F10", "N9810", "N9510", "N800", "N9520", "ZTE_SPRINT",
                "P823A01")) {
            return;
        }

        List<Account> accounts = Account.getEASAccounts(context);
        if (!(accounts.size() > 0)) {
            return;
        }
        Intent i = new Intent();
        i.setClass(context, SetWorkdayService.class);
        i.setAction(ACTION_RESCHEDULE);
        context.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        if (ACTION_RESCHEDULE.equals(action)) {
            actionReschedule();
        }
        // Stopping with startId keeps the service alive if a newer start command arrived
        // meanwhile; START_NOT_STICKY means the alarm, not a system restart, is the next trigger.
        stopSelf(startId);
        return Service.START_NOT_STICKY;
    }

    private void actionReschedule() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        actionReschedule(Account.getEASAccounts(this), alarmManager);
    }

    /**
     * Uses the default time zone of Calendar.getInstance() to decide whether today is Saturday or
     * Sunday.
     */
    private boolean isWeekend() {
        int week;
        Calendar calendar = Calendar.getInstance();

        week = calendar.get(Calendar.DAY_OF_WEEK);
        if (week == Calendar.SATURDAY || week == Calendar.SUNDAY) {

            return true;
        }
        return false;
    }

    private void actionReschedule(List<Account> accounts, AlarmManager alarmManager) {
        // Get current time
        Date date = new Date();

        long now = date.getTime();

        // Both dates are reused for every account: each pass overwrites hours, minutes and
        // seconds, keeping today's date and the milliseconds from construction.
        Date datestart = new Date();
        Date dateend = new Date();

        // Get an intent for our alarm
        PendingIntent pi = createAlarmIntent();

        // Cancel any pending alarm before scheduling the next one
        alarmManager.cancel(pi);

        // Upper bound for the smallest delay; if no account reaches the scheduling code, the alarm
        // is still set this many milliseconds ahead.
        long nextSyncTime = 2114294401L;

        DateFormat logDate = DateFormat.getDateTimeInstance(DateFormat.FULL,
                DateFormat.FULL);

        logDate.format(now);

        for (Account account : accounts) {

            // Any account whose backup interval is not -2 gets syncInterval restored from the
            // backup and takes no part in scheduling.
            if (account.mSyncIntervalBackUp != -2) {
                recoverTOPush(account);
                continue;
            }

            if (!account.mDeactivatedWeekend
                    && !account.mDeactivatedNonnworkingtimes) {
                recoverTOPush(account);
                continue;
            }

            // Work times are read as "H:M" strings; a value with no colon throws
            // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException,
            // ending the run before the alarm is set.
            int starthour = Integer
                    .valueOf(account.mStartWorkTime.split(":")[0]);
            int startmin = Integer
                    .valueOf(account.mStartWorkTime.split(":")[1]);
            int endhour = Integer.valueOf(account.mEndWorkTime.split(":")[0]);
            int endmin = Integer.valueOf(account.mEndWorkTime.split(":")[1]);

            datestart.setHours(starthour);
            datestart.setMinutes(startmin);
            datestart.setSeconds(0);
            long starttime = datestart.getTime();

            dateend.setHours(endhour);
            dateend.setMinutes(endmin);
            dateend.setSeconds(0);
            long endtime = dateend.getTime();

            long mintime;

            // weekend deactive push
            if (isWeekend()) {
                mintime = handleWeekend(account, now, starttime);
            } else {

                mintime = handleWeekday(account, now, starttime, endtime);

            }

            // Keeps the smallest delay across accounts, so one alarm wakes the service for the
            // earliest transition.
            if (mintime < nextSyncTime) {

                nextSyncTime = mintime;
            }
        }
        // ELAPSED_REALTIME does not wake a sleeping device, so the next run can come later than
        // the computed delay.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + nextSyncTime, pi);
    }

    /**
     * Request code 0 plus the same class and action make this PendingIntent match the one passed
     * to cancel, so each run replaces the previous alarm instead of adding another.
     */
    PendingIntent createAlarmIntent() {
        Intent i = new Intent();
        i.setClass(this, SetWorkdayService.class);
        i.setAction(ACTION_RESCHEDULE);
        return PendingIntent.getService(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Writes the no-push interval (a target-specific constant on one matching target, otherwise
     * -1) only when it differs from the current value, so repeated runs issue no redundant
     * updates.
     */
    private void changtoNonPush(Account account) {

        int newVal;
        if (Utility.testTargetCopy("ZTE_SPRINT")) {
            newVal = SPRINT_NOPUSH_VALUE;
        } else {
            newVal = -1;
        }
        if ((account.mSyncInterval != newVal)) {
            Log.d(LOG_TAG, "changtoNonPush");

            ContentValues cv = new ContentValues();
            cv.put("syncInterval", newVal);
            account.update(this, cv);
        }
    }

    /**
     * Copies mSyncIntervalBackUp back into syncInterval, skipping the write when the two already
     * match.
     */
    private void recoverTOPush(Account account) {

        if ((account.mSyncIntervalBackUp != account.mSyncInterval)) {
            Log.d(LOG_TAG, "recoverTOPush");

            ContentValues cv = new ContentValues();
            cv.put("syncInterval", account.mSyncIntervalBackUp);
            account.update(this, cv);
        }

    }

    /**
     * Applies the weekend rule to the account and returns the delay until the next check.
     */
    private long handleWeekend(Account account, long now, long starttime) {
        if (account.mDeactivatedWeekend) {
            changtoNonPush(account);
        }
        // Gives the delay to the same work start time one day later: Saturday 10:00 with a 09:00
        // start gives 24h − 1h = 23h, so the next check falls on Sunday 09:00. On a weekend, an
        // account with only the non-working-time flag keeps its interval unchanged.
        return AlarmManager.INTERVAL_DAY + starttime - now;

    }

    /**
     * Applies the working-hours rule to the account and returns the delay until the next check.
     */
    private long handleWeekday(Account account, long now, long starttime,
            long endtime) {
        long delay;
        if (account.mDeactivatedNonnworkingtimes) {
            // Worked example with 09:00–18:00: at 07:00 the delay is 2h and push goes off; at
            // 12:00 the delay is 6h and push is restored; at 19:00 the delay is 24h + 09:00 −
            // 19:00 = 14h and push goes off.
            if (now < endtime) {
                if (now < starttime) {
                    delay = starttime - now;
                    changtoNonPush(account);
                } else {
                    delay = endtime - now;
                    recoverTOPush(account);
                }
            } else {
                delay = AlarmManager.INTERVAL_DAY + starttime - now;
                changtoNonPush(account);
            }
        } else {

            // Because accounts with neither flag were skipped earlier, only accounts with just the
            // weekend flag reach this branch on a weekday; they get push back and are checked at
            // tomorrow's start time.
            recoverTOPush(account);
            delay = AlarmManager.INTERVAL_DAY + starttime - now;
        }
        return delay;
    }
}

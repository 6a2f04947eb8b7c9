/*
 * Recomputes the sync interval of each account for which isEasAccount is true whenever this alarm
 * fires, then schedules the next alarm at the earliest upcoming peak boundary across those
 * accounts. onReceive passes the work to a background thread. There, handleReceive loads each
 * account's PeakSchedule and checks whether the current day and time fall in the peak window. If
 * the interval that applies differs from the account's, it writes the new interval to the account,
 * its system auto-sync flag and its inbox, contacts and calendar mailboxes. It then finds when
 * that account next enters or leaves peak time, keeps the earliest such moment, and hands it to
 * startPeakTimeAlarm, so the receiver re-arms itself each time it runs.
 */
package com.android.email.activity.setup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.android.email.Email;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.PeakSchedule;

import java.util.ArrayList;
import java.util.Calendar;

public class EmailPeakTimeSyncAlarmReceiver extends BroadcastReceiver {

    private static String LOG_TAG = "EmailPeakTimeSyncAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs the provider queries and updates on a new thread so onReceive returns at once; the
        // thread is given the receiver's context.
        new Thread(new task(context)).start();
    }

    /**
     * Runnable that carries the broadcast's context to handleReceive on the worker thread.
     */
    private class task implements Runnable {

        private Context mContext;

        task(Context context) {
            mContext = context;
        }

        public void run() {
            handleReceive(mContext);
        }

        /**
         * Processes every account, then sets a single alarm for the earliest boundary found. If no
         * account yields a boundary, next_alarm stays null and no alarm is set.
         */
        private void handleReceive(Context context) {

            ArrayList<Account> accountList = Account.getAllAccountList(context);
            Calendar next_alarm = null;
            for (Account account : accountList) {
                if (account.isEasAccount(context)) {
                    PeakSchedule mPeakSchedule = PeakSchedule.restorePeakScheduleWithAccountKeyandOrder(context, account.mId);
                    Calendar c = Calendar.getInstance();
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). (day + 6) % 7
                    // maps it to 0 for Sunday through 6 for Saturday, which is the indexing
                    // mPeakDays is checked against.
                    int nCurrentDay = c.get(Calendar.DAY_OF_WEEK);
                    // Time of day as an HHMM integer, e.g. 14:30 gives 1430, so it compares
                    // directly with mStartTime and mEndTime.
                    final int nCurrentTime = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
                    // Both bounds are inclusive: with a window of 800 to 1800, 18:00 still counts
                    // as peak time.
                    boolean nIsPeakTime = mPeakSchedule.mPeakDays.contains((nCurrentDay + 6) % 7) && nCurrentTime >= mPeakSchedule.mStartTime && nCurrentTime <= mPeakSchedule.mEndTime;
                    final int interval = nIsPeakTime ? mPeakSchedule.mPeakSyncInterval : mPeakSchedule.mOffPeakSyncInterval;
                    // When the account already has the interval for the current period nothing is
                    // written, but the next boundary is still computed below.
                    if (account.getSyncInterval() != interval) {
                        // With master auto-sync on, the interval is applied directly. With it off,
                        // the account is set to never sync and the chosen interval is kept in the
                        // previous-interval field instead.
                        if (ContentResolver.getMasterSyncAutomatically()) {
                            account.setSyncInterval(interval);
                            account.setPrevSyncInterval(-99);
                            android.accounts.Account acc = new android.accounts.Account(account.mEmailAddress, "com.android.exchange");
                            // A never-sync interval turns off automatic sync for the system account;
                            // any other value turns it on.
                            if (interval == Account.CHECK_INTERVAL_NEVER) {
                                ContentResolver.setSyncAutomatically(acc, "com.android.email.provider", false);
                            } else {
                                ContentResolver.setSyncAutomatically(acc, "com.android.email.provider", true);
                            }
                        } else {
                            account.setSyncInterval(Account.CHECK_INTERVAL_NEVER);
                            account.setPrevSyncInterval(interval);
                        }
                        ContentValues cv = AccountSettingsUtils.getAccountContentValues(account);
                        account.update(context, cv);

                        // The master flag is read again here. Together with the per-authority
                        // auto-sync flags for contacts and calendar, it drives the mailbox updates
                        // below.
                        boolean masterSyncEnabled = ContentResolver.getMasterSyncAutomatically();
                        final android.accounts.Account acct = new android.accounts.Account(account.mEmailAddress, "com.android.exchange");
                        final boolean contactsSyncEnabled = masterSyncEnabled && ContentResolver.getSyncAutomatically(acct, ContactsContract.AUTHORITY);
                        final boolean calendarSyncEnabled = masterSyncEnabled && ContentResolver.getSyncAutomatically(acct, CalendarContract.AUTHORITY);
                        // inbox, contacts and calendar mailboxes
                        final int[] mailboxTypes = new int[] { 0, 66, 65 };
                        // The inbox gets the account interval. Contacts and calendar get -2 when
                        // their authority syncs automatically and -1 otherwise.
                        final int[] mailboxIntervals = new int[] { interval, contactsSyncEnabled ? -2 : -1,
                                calendarSyncEnabled ? -2 : -1 };

                        for (int i = 0; i < mailboxTypes.length; i++) {
                            final long mailboxId = Mailbox.findMailboxOfType(context, account.mId, mailboxTypes[i]);
                            // A result of -1 is skipped, as is a mailbox that cannot be restored,
                            // so missing mailbox types are ignored.
                            if (mailboxId != -1L) {
                                final Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
                                if (mailbox != null) {
                                    // Compares through getSyncInterval, so a stored -3 or -4
                                    // counts as -2 and is left untouched when -2 is wanted.
                                    if (getSyncInterval(mailbox.mSyncInterval) != mailboxIntervals[i]) {
                                        final ContentValues cvm = mailbox.toContentValues();
                                        // Mirrors the account handling: with master sync off, the
                                        // mailbox is set to -1 and the wanted value is kept in
                                        // prevSyncInterval.
                                        if (masterSyncEnabled) {
                                            cvm.put("syncInterval", mailboxIntervals[i]);
                                            cvm.put("prevSyncInterval", -99);
                                        } else {
                                            cvm.put("syncInterval", -1);
                                            cvm.put("prevSyncInterval", mailboxIntervals[i]);
                                        }
                                        mailbox.update(context, cvm);
                                    }
                                }
                            }
                        }
                        // Runs only after a change was written for this account.
                        Email.setServicesEnabledAsync(context);
                    }
                    Calendar next_calendar = Calendar.getInstance();
                    // During peak time, the next boundary is one minute after today's end time; an
                    // end of 1800 gives 18:01 today.
                    if (nIsPeakTime) {
                        next_calendar.set(Calendar.HOUR_OF_DAY, (int) (mPeakSchedule.mEndTime / 100));
                        next_calendar.set(Calendar.MINUTE, (int) (mPeakSchedule.mEndTime % 100));
                        next_calendar.set(Calendar.SECOND, 0);
                        next_calendar.add(Calendar.MINUTE, 1);
                    } else {
                        // if not peak time check next peak time
                        int nNextDay;
                        int nWaitDays;
                        final int nCurrentMin = next_calendar.get(Calendar.HOUR_OF_DAY) * 100 + next_calendar.get(Calendar.MINUTE);
                        // Equal start and end times: the next peak start is searched from today if
                        // the current time is still before it, otherwise from tomorrow.
                        if (mPeakSchedule.mStartTime == mPeakSchedule.mEndTime) {
                            if (nCurrentMin < mPeakSchedule.mStartTime) {
                                nNextDay = c.get(Calendar.DAY_OF_WEEK);
                                nWaitDays = 0;
                            } else {
                                // Tomorrow as a DAY_OF_WEEK value modulo 7, so Saturday (7)
                                // becomes 1, which maps to Sunday's index 0. A value of 0 maps to
                                // Saturday's index 6 through (n + 6) % 7.
                                nNextDay = (c.get(Calendar.DAY_OF_WEEK) + 1) % 7;
                                nWaitDays = 1;
                            }
                            // Steps one day at a time until a peak day is found, counting the days
                            // in nWaitDays. If nWaitDays reaches 8 with no match, nNextDay becomes
                            // -1 and this account contributes no alarm.
                            while (!mPeakSchedule.mPeakDays.contains((nNextDay + 6) % 7)) {
                                nNextDay++;
                                nNextDay %= 7;
                                if (nWaitDays == 8) {
                                    nNextDay = -1;
                                    break;
                                }
                                nWaitDays++;
                            }
                            if (nNextDay != -1) {
                                next_calendar.set(Calendar.HOUR_OF_DAY, (int) (mPeakSchedule.mStartTime / 100));
                                next_calendar.set(Calendar.MINUTE, (int) (mPeakSchedule.mStartTime % 100));
                                next_calendar.set(Calendar.SECOND, 0);
                                // The start time is set on today's date first, then the waited
                                // days are added.
                                next_calendar.add(Calendar.DATE, nWaitDays);
                            } else {
                                next_calendar = null;
                            }
                        } else {
                            // Unequal start and end times, at or past today's start while off
                            // peak: the search starts from tomorrow. For Friday 19:00 with peak
                            // days 1–5 and 800–1800, the search begins at index 6 and skips
                            // indexes 6 and 0. It stops at index 1 with nWaitDays 3, giving 08:00
                            // three days later.
                            if (nCurrentMin >= mPeakSchedule.mStartTime) {
                                nNextDay = (c.get(Calendar.DAY_OF_WEEK) + 1) % 7;
                                nWaitDays = 1;
                                while (!mPeakSchedule.mPeakDays.contains((nNextDay + 6) % 7)) {
                                    nNextDay++;
                                    nNextDay %= 7;
                                    if (nWaitDays == 8) {
                                        nNextDay = -1;
                                        break;
                                    }
                                    nWaitDays++;
                                }
                                if (nNextDay != -1) {
                                    next_calendar.set(Calendar.HOUR_OF_DAY, (int) (mPeakSchedule.mStartTime / 100));
                                    next_calendar.set(Calendar.MINUTE, (int) (mPeakSchedule.mStartTime % 100));
                                    next_calendar.set(Calendar.SECOND, 0);
                                    next_calendar.add(Calendar.DATE, nWaitDays);
                                } else {
                                    next_calendar = null;
                                }
                            } else {
                                // Before today's start time the alarm goes to today's start; on
                                // this path the day of week is not consulted.
                                next_calendar.set(Calendar.HOUR_OF_DAY, (int) (mPeakSchedule.mStartTime / 100));
                                next_calendar.set(Calendar.MINUTE, (int) (mPeakSchedule.mStartTime % 100));
                                next_calendar.set(Calendar.SECOND, 0);
                            }
                        }
                    }
                    if (next_calendar != null) {
                        // Keeps the earliest boundary over all accounts; a later account only
                        // replaces it with a strictly earlier time.
                        if (next_alarm == null || next_calendar.getTimeInMillis() < next_alarm.getTimeInMillis()) {
                            next_alarm = next_calendar;
                        }
                    }
                }
            }
            if (next_alarm != null) {
                // if next_alarm is passed time start it after 1 min
                if (next_alarm.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                    next_alarm = Calendar.getInstance();
                    next_alarm.add(Calendar.MINUTE, 1);
                }
                startPeakTimeAlarm(context, next_alarm.getTimeInMillis());
            }
        }

        /**
         * Maps -3 and -4 to -2 and returns every other value unchanged, so those stored values
         * compare equal to -2 in handleReceive.
         */
        private int getSyncInterval(int syncInterval) {
            if (syncInterval == -3)
                return -2;
            else if (syncInterval == -4)
                return -2;
            return syncInterval;
        }
    }

    /**
     * Schedules a wake-up broadcast to this receiver at the given wall-clock time in milliseconds.
     * The PendingIntent uses request code 0 and the same explicit intent each time, so cancel
     * removes an alarm set by an earlier call and only the newest one stays pending.
     */
    public static void startPeakTimeAlarm(Context context, long time) {
        Intent intent = new Intent(context.getApplicationContext(), EmailPeakTimeSyncAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
}

/*
 * Keeps each account's sync interval in step with its peak schedule. Requests come in two kinds.
 * PeakScheduleReceiver sends them marked with IS_FROM_RECIEVER, for start and stop alarms and for
 * clock changes. The static startPeakScheduleService sends them with an INTENT_TYPE of setup,
 * modify, cancel or restart. Depending on the request, goForPeakSyncInterval picks the peak or
 * normal interval from the day bits, the time window and the enabled flag, stores isPeakDuration
 * and pushes the interval to the platform account; a pair of daily repeating alarms that broadcast
 * back to the receiver is also armed or cancelled. The alarm methods read the mAccountId field
 * rather than a parameter, so the field must hold the target account before they run.
 */
package com.huawei.email.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.format.Time;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.huawei.cust.HwCustUtils;
import com.huawei.emailcommon.provider.AccountHelper;

import java.util.GregorianCalendar;

public class PeakSchedulingService extends IntentService {
    public static final String PEAK_TIMEZONE_CHANGED = "com.huawei.email.service.PEAK_TIMEZONE_CHANGED";
    public static final String PEAK_TIME_SET = "com.huawei.email.service.PEAK_TIME_SET";
    public static final String PEAK_START_PEAK_SYNC_SCHEDULE = "com.huawei.email.service.PEAK_START_PEAK_SYNC_SCHEDULE";
    public static final String PEAK_STOP_PEAK_SYNC_SCHEDULE = "com.huawei.email.service.PEAK_STOP_PEAK_SYNC_SCHEDULE";
    public static final String PEAK_SCHEDULING_SERVICE_ACTION = "com.huawei.email.service.PeakSchedulingService";
    /**
     * Boolean extra; when true, onHandleIntent handles the alarm and clock actions.
     */
    public static final String IS_FROM_RECIEVER = "IsFromReciever";
    /**
     * String extra, read only when IS_FROM_RECIEVER is absent or false. The values acted on are
     * "setup", "modify", "cancel" and "restart".
     */
    public static final String INTENT_TYPE = "type";

    private final String PEAK_SYNC_ENABLED_VALUE = "1";
    private static final String TAG = "PeakSchedulingService";
    /**
     * Account of the request in hand. onHandleIntent sets it, and resetAlarmforAllAccounts
     * overwrites it for each account. The alarm methods read it for the extra and the request
     * code. IntentService hands intents one at a time to a single worker thread, so two requests
     * never use the field at once.
     */
    private long mAccountId;
    /**
     * Created afresh for each intent. When it is null, goForPeakSyncInterval uses the interval
     * unchanged.
     */
    private HwCustPeakSchedulingService mHwCustPeakSchedulingService;
    public PeakSchedulingService() {
        super(PeakSchedulingService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            LogUtils.e(TAG, "onHandleIntent -> intent is null");
            return;
        }
        mHwCustPeakSchedulingService = (HwCustPeakSchedulingService) HwCustUtils.createObj(HwCustPeakSchedulingService.class,
                new Object[] {});
        // -1 marks "no account". It is what time broadcasts carry, and what arrives when
        // startPeakScheduleService is called with -1.
        mAccountId = intent.getLongExtra("account", -1);
        LogUtils.d(TAG, "onHandleIntent :: " + mAccountId);
        /**
         * In case of start and stop alarm set for multiple peak accounts, Then
         * It will triggered to perform peak syncs on alarm.
         */
        if (intent.getBooleanExtra(IS_FROM_RECIEVER, false)) {
            LogUtils.d(TAG,
                    "onHandleIntent : intent.getAction() -> "
                            + intent.getAction());
            // The start alarm asks for the peak interval, which is applied only if today and now
            // fall within the schedule. The stop alarm passes false, which always yields the
            // normal interval.
            if (PEAK_START_PEAK_SYNC_SCHEDULE.equals(intent
                    .getAction())) {
                LogUtils.d(TAG,
                        "PeakSchedulingService -> onHandleIntent -> performing peak sysnc for start alarm");
                goForPeakSyncInterval(mAccountId, true);
            } else if (PEAK_STOP_PEAK_SYNC_SCHEDULE.equals(intent
                    .getAction())) {
                LogUtils.d(TAG,
                        "PeakSchedulingService -> onHandleIntent -> performing peak sysnc for stop alarm");
                goForPeakSyncInterval(mAccountId, false);
            } else if (PEAK_TIME_SET.equals(intent.getAction())
                    || PEAK_TIMEZONE_CHANGED.equals(intent.getAction())) { 
                /**
                 *  When the executed action is Time changed or timezone is changed.
                 */
                
                resetAlarmforAllAccounts();
            }
        } else { 
            /**
             * When performing the peak sync operations from the Email and Email
             * Accounts Activity.
             */
            String INTENT_TYPE = intent.getStringExtra(PeakSchedulingService.INTENT_TYPE);
            LogUtils.d(TAG, "onHandleIntent : INTENT_TYPE -> " + INTENT_TYPE);
            // Only positive ids are handled here. An id of 0, or a negative id other than -1, does
            // nothing; -1 is acted on only for "restart".
            if (0L < mAccountId) {
                if ("cancel".equals(INTENT_TYPE)) {
                    // Cancelling needs no account row, so it runs before the account is loaded. It
                    // leaves the current sync interval and the stored isPeakDuration as they are.
                    clearCurrentAccountAlarm();
                    return;
                }
                
                Account emailAccount = Account.restoreAccountWithId(this,
                        mAccountId);
                if (emailAccount == null) {
                    LogUtils.e(TAG, "onHandleIntent -> emailAccount is null");
                    return;
                }

                if ("setup".equals(INTENT_TYPE)) {
                    /**
                     * In Case of newly settup of peak interval for an account, then
                     * if corresponding interval is running, use peak sync interval.
                     */                
                    Time time = new Time();
                    time.setToNow();
                    // Only the hour is compared: with a start at 09:30, a time of 09:05 already
                    // passes this check. goForPeakSyncInterval then checks the full window, the
                    // day and the enabled flag, so the peak interval is applied only if those
                    // match too.
                    int currentHour = time.hour;
                    if (currentHour >= emailAccount
                            .getPeakSyncStartTimeHour()) {
                        goForPeakSyncInterval(mAccountId, true);
                    }
                } 
                // A modified schedule is reapplied at once, whatever the hour. Outside the window,
                // goForPeakSyncInterval falls back to the normal interval.
                if ("modify".equals(INTENT_TYPE)) {
                    goForPeakSyncInterval(mAccountId, true);
                }

                // Runs for any type other than cancel when the account exists. The new alarms
                // replace earlier ones for this account, because they use the same request codes
                // with FLAG_CANCEL_CURRENT.
                setupStartAndStopAlarm(emailAccount);
            } else if (-1L == mAccountId && "restart".equals(INTENT_TYPE)) {
                /**
                 * In case of resetAlarm for all accounts
                 */
                resetAlarmforAllAccounts();
            }
        }    
    }   
 
    /**
     * Both alarms take the account from mAccountId, not from emailAccount, so the caller must
     * already have set the field to this account.
     */
    private void setupStartAndStopAlarm(Account emailAccount) {
        setPeakSyncStartAlarm(emailAccount.getPeakSyncStartTimeHour(),
        emailAccount.getPeakSyncStartTimeMinute());

        setPeakSyncStopAlarm(emailAccount.getPeakSyncEndTimeHour(),
        emailAccount.getPeakSyncEndTimeMinute());
    }
    
    /**
     * Used after clock or timezone changes and on restart. For each peak-enabled account, it
     * re-evaluates the interval at the current time and re-arms both daily alarms from the new
     * clock.
     */
    private void resetAlarmforAllAccounts() {
        int[] accounts = getPeakSyncEnabledAccounts();
            LogUtils.d(TAG, "resetAlarmforAllAccounts-> total accounts to reset :"
                            + accounts.length);
            for (int accountId : accounts) {
                // Set first, because setupStartAndStopAlarm and the alarm methods read the field,
                // not the loop variable.
                mAccountId = accountId;
                // Passing true lets the account's own days, window and enabled flag decide between
                // the peak and normal interval.
                goForPeakSyncInterval(accountId, true);
                Account emailAccount = Account.restoreAccountWithId(this,
                        accountId);

                if (emailAccount == null) {
                    break;
                }

            setupStartAndStopAlarm(emailAccount);
        }
    }

    /**
     * The trigger time is today's date with the given hour and minute, while seconds and
     * milliseconds keep those of now. Example: at 14:20:35 with a stop time of 18:00, the first
     * trigger is 18:00:35 today. The alarm then repeats every INTERVAL_DAY and wakes the device.
     */
    private void setPeakSyncStopAlarm(int alarmStopHour, int alarmStopMintue) {
        LogUtils.d(TAG,
                "PeakSchedulingService -> onHandleIntent -> setPeakSyncStopAlarm");

        Intent i = new Intent(this.getApplicationContext(), PeakScheduleReceiver.class);
        i.setAction(PEAK_STOP_PEAK_SYNC_SCHEDULE);
        // When the alarm fires, the receiver reads this extra and passes the account back to the
        // service.
        i.putExtra("account", mAccountId);

        /**
         * Setup Offset for the Stop Alarm to distinguish between the pending
         * Intent of start and stop alarms
         */
        int offset = 2000;
        // Example: account 7 gets request code 2007 here and 1007 for its start alarm, so its two
        // PendingIntents stay distinct.
        int requestCode = (int) mAccountId + offset;

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with the same code and intent, so
        // re-arming replaces this account's earlier stop alarm instead of adding a second one.
        PendingIntent stopAlarm = PendingIntent.getBroadcast(
                this.getApplicationContext(), requestCode, i,
                PendingIntent.FLAG_CANCEL_CURRENT);

        GregorianCalendar alarmStopCalendar = new GregorianCalendar();
        alarmStopCalendar.setTimeInMillis(System.currentTimeMillis());
        alarmStopCalendar.set(GregorianCalendar.HOUR_OF_DAY, alarmStopHour);
        alarmStopCalendar.set(GregorianCalendar.MINUTE, alarmStopMintue);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                alarmStopCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                stopAlarm);
    }

    /**
     * Works like setPeakSyncStopAlarm, but with the start action and offset 1000. Its action,
     * component and request code must stay in line with what clearCurrentAccountAlarm passes to
     * cancelAlarm.
     */
    private void setPeakSyncStartAlarm(int alarmStartHour,
            int alarmStartMintue) {

        LogUtils.d(TAG,
                "PeakSchedulingService -> onHandleIntent -> setPeakSyncStartAlarm");

        Intent i = new Intent(this.getApplicationContext(), PeakScheduleReceiver.class);
        i.setAction(PEAK_START_PEAK_SYNC_SCHEDULE);
        i.putExtra("account", mAccountId);

        /**
         * Setup Offset for the Start Alarm to distinguish between the pending
         * Intent of start and stop alarms
         */
        int offset = 1000;
        int requestCode = (int) mAccountId + offset;
        PendingIntent setAlarm = PendingIntent.getBroadcast(
                this.getApplicationContext(), requestCode, i,
                PendingIntent.FLAG_CANCEL_CURRENT);

        GregorianCalendar alarmStartCalendar = new GregorianCalendar();
        alarmStartCalendar.setTimeInMillis(System.currentTimeMillis());
        alarmStartCalendar.set(GregorianCalendar.HOUR_OF_DAY, alarmStartHour);
        alarmStartCalendar.set(GregorianCalendar.MINUTE, alarmStartMintue);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                alarmStartCalendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, setAlarm);
    }

    /**
     * Cancels both alarms of the account in mAccountId. The sync interval currently applied is not
     * touched.
     */
    private void clearCurrentAccountAlarm() {
        // The offsets match setPeakSyncStartAlarm (1000) and setPeakSyncStopAlarm (2000).
        cancelAlarm(PEAK_START_PEAK_SYNC_SCHEDULE, 1000);
        cancelAlarm(PEAK_STOP_PEAK_SYNC_SCHEDULE, 2000);
    }

    /**
     * Intent matching ignores extras, so component, action and request code are enough to find the
     * PendingIntent the alarm was set with. FLAG_NO_CREATE returns null when none exists, and
     * nothing is done then.
     */
    private void cancelAlarm(String action, int offset) {
        Intent i = new Intent(this.getApplicationContext(), PeakScheduleReceiver.class);
        i.setAction(action);
        PendingIntent pending = PendingIntent.getBroadcast(
                this.getApplicationContext(), (int) mAccountId + offset, i,
                PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            pending.cancel();
        }
    }

    /**
     * Applies the peak or the normal sync interval to the account, depending on
     * the peak days, the peak duration and the requested state.
     */
    private void goForPeakSyncInterval(long accountId, boolean isEnablePeakSyncInterval) {
        // -1 means no account, as carried by the time broadcasts.
        if (-1L == accountId) {
            return;
        }
        
        Account account = Account.restoreAccountWithId(this, accountId);
        if (account == null) {
            return;
        }
        
        LogUtils.d(TAG, "goForPeakSyncInterval :: " + mAccountId);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), the constants that isPeakDay switches
        // on.
        int currentDay = new GregorianCalendar().get(GregorianCalendar.DAY_OF_WEEK);

        // Peak days are stored as a binary string and parsed in base 2. With seven digits, the
        // leftmost is Sunday and the rightmost is Saturday, as isPeakDay reads them. Example:
        // "0111110" gives 62, so Monday to Friday are peak days. A string with characters other
        // than 0 and 1 makes parseInt throw NumberFormatException.
        int peakDay = Integer.parseInt(account.getPeakSyncDays(), 2);

        boolean isSetPeakSyncInterval = false;
        boolean isPeakDayToday = isPeakDay(currentDay, peakDay);
        boolean isPeakDuration = isPeakDuration(account.getPeakSyncStartTimeHour(),
                account.getPeakSyncStartTimeMinute(), account.getPeakSyncEndTimeHour(),
                account.getPeakSyncEndTimeMinute());
        
        // All three conditions must hold before the caller's flag counts; if any fails, the normal
        // interval is used.
        if (isPeakDayToday && 1 == account.getPeakSyncEnabled()
                && isPeakDuration) {
            isSetPeakSyncInterval = isEnablePeakSyncInterval;
        }
        
        /**
         * Update sync interval on Alarm of account.
         */
        updatePeakSyncDuration(accountId, isSetPeakSyncInterval ? 1 : 0);

        String protocol = account.getProtocolEx(this);
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(this, protocol);

        /* If some bad protocol exists, stop now */
        if (info == null) {
            LogUtils.e(TAG, "Could not find service info for account ");
            return;
        }
        // AccountHelper.updateAccountSyncInterval gets this platform account, built from the email
        // address and the service's account type. The stored isPeakDuration was already written
        // above, so it is updated even when the method returns early because service info is
        // missing.
        android.accounts.Account androidAccount = new android.accounts.Account(account.mEmailAddress, info.accountType);

        // The normal interval is the default. It is replaced by the peak interval only when
        // isSetPeakSyncInterval holds.
        Integer syncInterval = account.getSyncInterval();
        if (isSetPeakSyncInterval) {
            LogUtils.d(TAG, "Go for peak sync schedule" + syncInterval);
            syncInterval = account.getPeakSyncInterval();
        }
        
        if(mHwCustPeakSchedulingService != null){
            // The returned value replaces the interval chosen above.
            syncInterval = mHwCustPeakSchedulingService.getActualSyncIncludingRoamingCheck(this , account , syncInterval);
        }

        LogUtils.d(TAG,
                "updateAccountSyncInterval->Setting sync interval for account %s to %d minutes",
                accountId, syncInterval);
        
        // Set the real sync interval for the account.
        AccountHelper.updateAccountSyncInterval(syncInterval, androidAccount);
    }

    
    /**
     * Loads each account row by its id and keeps those whose getPeakSyncEnabled() is 1, cast to
     * int. A null cursor yields an empty array. A SQLiteException during the walk returns the ids
     * gathered so far, and the cursor is closed in either case.
     */
    private int[] getPeakSyncEnabledAccounts() {
        Cursor c = null;
        // peakSyncEnabled is no column of the program's Account table (it is kept in the account's
        // preferences): all accounts are read and those with the schedule on kept.
        String selection = null;
        String[] projection = new String[] {
            "_id"
        };
        String[] selectionArgs = null;

        c = getContentResolver().query(Account.CONTENT_URI, projection,
                selection, selectionArgs, null);

        if (c != null) {
            int[] accountIds = new int[c.getCount()];
            int i = 0;
            try {
                while (c.moveToNext()) {
                    Account account = Account.restoreAccountWithId(this, c.getLong(c.getColumnIndex("_id")));
                    if (account != null && account.getPeakSyncEnabled() == 1) {
                        accountIds[i++] = (int) account.mId;
                    }
                }
            } catch (SQLiteException e) {
                LogUtils.e(TAG, "getPeakSyncEnabledAccounts");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return accountIds;
        }

        return new int[0];
    }
    
    /**
     * Checks for the peak duration
     * 
     * @return true if the current time is in peak duration
     */
    public boolean isPeakDuration(int peakStartHour, int peakStartMinute, int peakEndHour, int peakEndMinute) {
        Time time = new Time();
        time.setToNow();

        // Times are compared as minutes since midnight, with both ends inclusive. Example: a
        // window from 09:30 to 18:00 is 570 to 1080, so the result is true at 18:00 (1080) and
        // false at 18:01 (1081).
        int peakStartTime = (60 * peakStartHour) + peakStartMinute;
        int peakEndTime = (60 * peakEndHour) + peakEndMinute;
        int currentTime = (60 * time.hour) + time.minute;

        if (currentTime >= peakStartTime && currentTime <= peakEndTime) {
            return true;
        }
        return false;
    }

    /**
     * Entry point for callers other than the receiver. IS_FROM_RECIEVER is left unset, so
     * onHandleIntent reads INTENT_TYPE. Passing -1 leaves out the account extra; the service then
     * reads its default of -1, which only "restart" acts on.
     */
    public static void startPeakScheduleService(Context context, String intentType, long acccountId) {
        Intent peakScheduleServicIntent = new Intent(context , PeakSchedulingService.class);
        peakScheduleServicIntent.setAction(PeakSchedulingService.PEAK_SCHEDULING_SERVICE_ACTION);
        peakScheduleServicIntent.putExtra(PeakSchedulingService.INTENT_TYPE, intentType);
        if (acccountId != -1L) {
            peakScheduleServicIntent.putExtra("account", acccountId);
        }
        context.startService(peakScheduleServicIntent);
    }
    
    /**
     * @Description it is helper function to return boolean value according to current day
     * return true/false
     */
    public boolean isPeakDay(int currentDay, int peakDay) {
        boolean isPeak = false;
        // Each day tests one bit of peakDay, from Sunday (0x40) down to Saturday (1). Example:
        // peakDay 62 (0111110) gives true for Monday to Friday and false for Saturday and Sunday.
        // A day value outside SUNDAY to SATURDAY returns false.
        switch (currentDay) {
            case GregorianCalendar.SUNDAY:
                    isPeak = (peakDay & 0x40) == 64;
                    break;
            case GregorianCalendar.MONDAY:
                    isPeak = (peakDay & 0x20) == 32;
                    break;
            case GregorianCalendar.TUESDAY:
                    isPeak = (peakDay & 0x10) == 16;
                    break;
            case GregorianCalendar.WEDNESDAY:
                    isPeak = (peakDay & 8) == 8;
                    break;
            case GregorianCalendar.THURSDAY:
                    isPeak = (peakDay & 4) == 4;
                    break;
            case GregorianCalendar.FRIDAY:
                    isPeak =(peakDay & 2) == 2;
                    break;
            case GregorianCalendar.SATURDAY:
                    isPeak = (peakDay & 1) == 1;
                    break;
         }
         return isPeak;
    }
    
    /**
     * Stores in the database whether the account is currently in its peak duration.
     * @param Long account_id
     */
    private void updatePeakSyncDuration(long account_id, int is_peak_duration) {
        // Only the isPeakDuration column is set, on the row addressed by appending the id to
        // Account.CONTENT_URI. The update count isn't checked, so if no row matches, nothing
        // changes.
        ContentValues cv = new ContentValues();
        cv.put("isPeakDuration", is_peak_duration);
        try {
            getContentResolver().update(
                    (ContentUris.withAppendedId(Account.CONTENT_URI, account_id)),
                    cv, null, null);
        } catch (SQLiteException e) {
            LogUtils.e(TAG, "updatePeakSyncDuration-> Sql db update query exception");
        }
    }

}

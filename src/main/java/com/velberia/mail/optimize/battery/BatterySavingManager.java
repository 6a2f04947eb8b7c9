/*
 * Applies a daily reduced-sync window. Inside the configured time range, accounts syncing more
 * often than every 240 minutes get a 14400-second periodic sync tagged with a marker bundle, and
 * outside it normal periodic syncs are restored. The on/off switch and the window come from
 * BatterySavingPrefs, which packs the window's start and end into one int as four bytes.
 * setBroadcastTimer arms a wakeup broadcast at the next window edge, and handleBatterySave
 * compares the stored last mode with the current one so that only transitions trigger work.
 * Helpers also classify sync extras as automatic and send push shutdown or ping commands to the
 * email service.
 */
package com.velberia.mail.optimize.battery;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.provider.Settings;

import com.android.emailcommon.provider.EmailContent;
import com.android.email.service.EmailServiceUtils;
import com.velberia.emailcommon.utility.AndroidAccountUtils;
import com.velberia.log.utils.LogUtils;
import com.android.email.utils.AccountUtils;

import java.util.Calendar;
import java.util.List;

public class BatterySavingManager {
     /**
      * Lazily created by getInstance, which is synchronized so concurrent first callers still get
      * one instance.
      */
     private static BatterySavingManager sBatterySavingManager = null;
     public static String LOGTAG = BatterySavingManager.class.getSimpleName();
    /**
     * 同步周期延长数据, 单位是秒，这里是4个小时
     */
    private static final long DEFAULT_LOWER_SYNC_FREQUENCY = 14400;
    /**
     * 静音设置改变通知，耗电优化提醒通知
     */
    public static final int SILENCE_SETTING_CHANGED_NOTIFICATION_ID = 8090;
    /**
     * 耗电优化提醒通知的action
     */
    public static final String BATTERY_SETTING_CHANGED = "com.velberia.email.action.battery_setting_changed";
    /**
     * Name of a system setting read by isInPowerSaveModeState; a stored 1 means power saving is
     * on.
     */
    private static final String EXTRA_POWER_SAVE_MODE_OPEN = "POWER_SAVE_MODE_OPEN";
    /**
     * A sync's extras count as normal automatic ones only when these two keys hold exactly the
     * values below and no other key is present.
     */
    private static final String SYNC_EXTRA_REASON_PERIODIC_KEY = "reason";
    private static final int SYNC_EXTRA_REASON_PERIODIC_VALUE = -4;
    private static final String SYNC_EXTRA_SOURCE_PERIODIC_KEY = "source";
    private static final int SYNC_EXTRA_SOURCE_PERIODIC_VALUE = 4;
    /**
     * Shared extras bundle holding only LOWER_SYNC_KEY; it is passed to AndroidAccountUtils
     * whenever a reduced sync is set, so the key lets hasLowerSyncFrequency and isAutoSync
     * recognise those syncs.
     */
    private static Bundle sLowerSyncBundle = null;
    public static final String LOWER_SYNC_KEY = "lower_sync_key";
    private BatterySavingManager() {
    }

    public synchronized static BatterySavingManager getInstance() {
        if (sBatterySavingManager == null) {
            sBatterySavingManager = new BatterySavingManager();
        }
        return sBatterySavingManager;
    }
    /**
     * Builds the marker bundle on first use and returns the same object afterwards, so callers
     * share it and must not modify it.
     */
    public synchronized Bundle getsLowerSyncBundle() {
        if(sLowerSyncBundle == null){
            sLowerSyncBundle = new Bundle();
            sLowerSyncBundle.putBoolean(LOWER_SYNC_KEY,true);
        }
        return sLowerSyncBundle;
    }

    /**
     * Helper to determine if the current sync was requested automatically by the SyncManager -
     * A sync is classified as automatic if the extra bundle contains no values
     * or if it contains only the periodic reason and source values.
     * A sync is also automatic if it contains LOWER_SYNC_KEY
     *
     * @param extras the extras bundle
     * @return whether this sync is automatic
     */
    public static boolean isAutoSync(Bundle extras) {
        // extras must be non-null. A bundle carrying LOWER_SYNC_KEY counts as automatic whatever
        // else it holds.
        return isNormalAutoSync(extras)
                || extras.containsKey(LOWER_SYNC_KEY);
    }


    public static boolean isNormalAutoSync(Bundle extras) {
        // A missing key reads as 0 and so fails the match. Example: {reason=-4, source=4} is
        // automatic, but adding any third key makes it not.
        return extras.isEmpty()
                || ( extras.size() == 2
                && extras.getInt(SYNC_EXTRA_REASON_PERIODIC_KEY,0) == SYNC_EXTRA_REASON_PERIODIC_VALUE
                && extras.getInt(SYNC_EXTRA_SOURCE_PERIODIC_KEY,0) == SYNC_EXTRA_SOURCE_PERIODIC_VALUE);
    }


    /**
     * 判断账号是否设置了较小的同步周期
     */
    public boolean hasLowerSyncFrequency(Account account){
        // Scans the account's periodic syncs for the email authority; any exception, including one
        // from the lookup, is swallowed and reported as no reduced sync.
        try {
            List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account,
                    EmailContent.AUTHORITY);
            for(PeriodicSync sync : syncs){
				if(sync.extras.containsKey(LOWER_SYNC_KEY)){
					return true;
				}
			}
        }catch (Exception e){
        }
        return false;
    }



    /**
     * 当前时间是否在下沉同步时间区间内
     */
    private boolean isBetweenConfiguredTime(Context context) {
        // Compares the current wall-clock hour and minute with the configured window; the start is
        // inclusive and the end exclusive.
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int min = currentCalendar.get(Calendar.MINUTE);

        int silenceStartEndTime = BatterySavingPrefs.getInstance(context).getReduceSyncTime();
        // Unpacks the four bytes written by BatterySavingPrefs.setReduceSyncTime: start hour,
        // start minute, end hour and end minute, from high to low.
        int startHour = (silenceStartEndTime >> 24);
        int startMin = ((silenceStartEndTime >> 16) & 0xFF);
        int endHour = ((silenceStartEndTime >> 8) & 0xFF);
        int endMin = (silenceStartEndTime & 0xFF);

        boolean isBetweenSilenceTime = false;

        // A start later than the end means the window crosses midnight. Example 23:00 to 07:00:
        // 02:15 matches through hour < endHour, 23:05 through hour > startHour, and 12:00 matches
        // neither.
        if ((startHour > endHour) || (startHour == endHour && startMin > endMin)) {

            if (hour > startHour || (hour == startHour && min >= startMin)
                    || hour < endHour || (hour == endHour && min < endMin)) {
                isBetweenSilenceTime = true;
            }
        } else {
            // Same-day window, e.g. 09:00 to 17:00 matches 12:00 but not 17:00. If start equals
            // end, no time passes both tests, so the window is empty.
            if((hour > startHour || (hour == startHour && min >= startMin))
                    && (hour < endHour || (hour == endHour && min < endMin))) {
                isBetweenSilenceTime = true;
            }
        }

        return isBetweenSilenceTime;
    }


    /**
     * Returns the next occurrence of the window's end with seconds zeroed: today if it is still
     * ahead, otherwise tomorrow.
     */
    private long getReduceEndTime(Context context) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());
        date.set(Calendar.SECOND,0);
        int silenceStartEndTime = BatterySavingPrefs.getInstance(context).getReduceSyncTime();
        int endHour = ((silenceStartEndTime >> 8) & 0xFF);
        int endMin = (silenceStartEndTime & 0xFF);
        date.set(Calendar.HOUR_OF_DAY, endHour);
        date.set(Calendar.MINUTE, endMin);
        // Example: with end 07:00, a call at 23:30 moves to 07:00 the next day, while a call at
        // 06:00 stays today, one hour away.
        if(System.currentTimeMillis() > date.getTimeInMillis()){
            date.add(Calendar.DAY_OF_MONTH,1);
        }
        return date.getTimeInMillis();
    }

    /**
     * 当前是否在下沉周期的范围内
     */
    public boolean isCurrentInReduceTime(Context context) {
        // A disabled switch returns false before any time check.
        if(!BatterySavingPrefs.getInstance(context).getIsReduceSyncFrequency()){
            return false;
        }
        return isBetweenConfiguredTime(context);
    }


    public boolean isInPowerSaveModeState(Context context) {
        // Reports off both when the setting is absent and when reading it throws
        // NullPointerException.
        int mode = 0;
        try {
            mode = Settings.System.getInt(context.getContentResolver(),
                    EXTRA_POWER_SAVE_MODE_OPEN, 0);
        } catch (NullPointerException e) {
            LogUtils.w(LogUtils.TAG, "MiBatterySaverModeManager : " + e.getMessage());
        }
        return mode == 1;
    }

    /**
     * 当前在下沉时间内，且下沉结束前还会按原同步周期同步时，才需要下沉同步周期
     */
    public boolean isNeedDownSyncFrequency(Context context, com.android.emailcommon.provider.Account account) {
        if(!BatterySavingPrefs.getInstance(context).getIsReduceSyncFrequency()){
            return false;
        }
        if(isBetweenConfiguredTime(context)){
            // The milliseconds left until the window ends decide whether reducing is worthwhile. A
            // positive interval is in minutes, and a push account also needs more than one hour
            // left. Example: at 06:00 with end 07:00, 3600000 ms remain, so a 15-minute account
            // qualifies (900000 ms) but a 120-minute one does not.
            long reduceEndTime = getReduceEndTime(context);
            return (account.mSyncInterval <= 0
                    || reduceEndTime - System.currentTimeMillis() > account.mSyncInterval * 60000L)
                    && (account.mSyncInterval != com.android.emailcommon.provider.Account.CHECK_INTERVAL_PUSH || reduceEndTime - System.currentTimeMillis() > 3600000L);
        }
        return false;
    }


    /**
     * Intervals are in minutes and 14400 seconds is 240 minutes, so 15 qualifies, 240 does not,
     * and CHECK_INTERVAL_NEVER never does.
     */
    private boolean isSmallerThanDefaultSync(long syncInterval){
        return (syncInterval != com.android.emailcommon.provider.Account.CHECK_INTERVAL_NEVER &&
                syncInterval < DEFAULT_LOWER_SYNC_FREQUENCY / 60);
    }

    /**
     * 添加账号的时候，只有当前在下沉时间内并且同步周期小于4小时的时候下沉同步任务
     *
     * @param syncInterval 单位是分钟
     */
    public boolean  deSyncPerodOfAddAccount(Context context, long syncInterval, long accountID) {
        // The new account gets the reduced 14400-second sync with the marker bundle only when the
        // switch is on, now is inside the window and its interval is under 240 minutes; the return
        // value tells the caller whether this happened.
        boolean onlyCurrentTime = isCurrentInReduceTime(context) && isSmallerThanDefaultSync(syncInterval);
        if (onlyCurrentTime) {
            AndroidAccountUtils.fixSpeicalPeriodicSyncForSingleAccount(
                    AndroidAccountUtils
                            .getAndroidAccountByAccountID(context, accountID), DEFAULT_LOWER_SYNC_FREQUENCY, getsLowerSyncBundle());
        }
        return onlyCurrentTime;
    }


    /**
     * 在下沉周期开始的时候调用， 先断开PUSH连接，再设置账号的同步周期为4个小时
     */
    public void delayPeriodicSyncForAllAccounts(final Context context) {
        // Runs on a new thread, so the method returns before any work finishes. The thread first
        // asks the email service to force-shut its push connection, then reduces each qualifying
        // account.
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.android.email.providers.Account[] accounts = AccountUtils.getAccounts(context);
                // 先关闭push的连接
                Intent intent = new Intent();
                intent.setAction("com.android.email.EXCHANGE_INTENT");
                intent.setPackage(context.getPackageName());
                intent.putExtra("ServiceProxy.FORCE_SHUTDOWN", true);
                EmailServiceUtils.sendCommand(context,
                        intent);
                // 再下沉各个账号的同步周期
                for (com.android.email.providers.Account account : accounts) {
                    // Virtual accounts, and accounts already syncing every 240 minutes or less
                    // often, are left untouched.
                    if (!account.isVirtualAccount()) {
                        if (isSmallerThanDefaultSync(account.syncInterval)){
                            AndroidAccountUtils.fixSpeicalPeriodicSyncForSingleAccount(
                                    AndroidAccountUtils
                                            .getAndroidAccountByAccountID(context, account.accountKey()), DEFAULT_LOWER_SYNC_FREQUENCY, getsLowerSyncBundle());
                        }
                    }
                }
            }
        },"delaysyncThread").start();
    }
    public void fixNormalPeroidicSyncForAllAccounts(final Context context) {
        // Restoring normal periodic syncs is left to AndroidAccountUtils on a separate thread, so
        // it also completes after this returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AndroidAccountUtils.fixNormalPeriodicSyncForAllAccounts(context);
            }
        },"fixNormalThread").start();
    }



    /**
     * 当设置变更的时候调用
     */
    public void handleBatterySave(Context context) {
        // Rearms the wakeup alarm first, so the next window edge is scheduled even when no
        // transition happens on this call.
        setBroadcastTimer(context);
        BatterySavingPrefs prefs = BatterySavingPrefs.getInstance(context);
        boolean isReduceNow = isCurrentInReduceTime(context) ;
        // Acts only when the current state differs from the stored last mode, so repeated calls on
        // the same side of the window resubmit nothing; the stored mode is updated before the
        // background work starts.
        if (prefs.isLastInReduceMode() != isReduceNow) {
            if(isReduceNow){
                prefs.setLastReduceMode(true);
                delayPeriodicSyncForAllAccounts(context);
            }else{
                prefs.setLastReduceMode(false);
                fixNormalPeroidicSyncForAllAccounts(context);
            }
        }
    }

    /**
     *
     * @param isStart true for start , false for end.
     */
    public Calendar getBatterySavingCalendar(Context context,boolean isStart) {
        // Returns the window's next start or end with seconds zeroed, rolling to tomorrow once
        // today's time has passed; e.g. a start of 23:00 asked for at 23:10 gives 23:00 tomorrow.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());
        date.set(Calendar.SECOND,0);
        int silenceStartEndTime = BatterySavingPrefs.getInstance(context).getReduceSyncTime();
        int startHour = (silenceStartEndTime >> 24);
        int startMin = ((silenceStartEndTime >> 16) & 0xFF);
        int endHour = ((silenceStartEndTime >> 8) & 0xFF);
        int endMin = (silenceStartEndTime & 0xFF);
        if(isStart){
            date.set(Calendar.HOUR_OF_DAY, startHour);
            date.set(Calendar.MINUTE, startMin);
        }else{
            date.set(Calendar.HOUR_OF_DAY, endHour);
            date.set(Calendar.MINUTE, endMin);
        }
        if(System.currentTimeMillis() > date.getTimeInMillis()){
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return date;
    }

    /**
     * Unlike getBatterySavingCalendar, this method and the next give today's start or end without
     * rolling forward, so the result may already be in the past.
     */
    public long getBeginBatterySavingRealTime(Context context) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());
        date.set(Calendar.SECOND,0);
        int silenceStartEndTime = BatterySavingPrefs.getInstance(context).getReduceSyncTime();
        int startHour = (silenceStartEndTime >> 24);
        int startMin = ((silenceStartEndTime >> 16) & 0xFF);
        date.set(Calendar.HOUR_OF_DAY, startHour);
        date.set(Calendar.MINUTE, startMin);
        return date.getTimeInMillis();
    }

    public long getEndBatterySavingRealTime(Context context) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());
        date.set(Calendar.SECOND,0);
        int silenceStartEndTime = BatterySavingPrefs.getInstance(context).getReduceSyncTime();
        int endHour = ((silenceStartEndTime >> 8) & 0xFF);
        int endMin = (silenceStartEndTime & 0xFF);
        date.set(Calendar.HOUR_OF_DAY, endHour);
        date.set(Calendar.MINUTE, endMin);
        return date.getTimeInMillis();
    }

    public void setBroadcastTimer(Context context) {
        BatterySavingPrefs prefs = BatterySavingPrefs.getInstance(context);
        Intent intent = new Intent(BATTERY_SETTING_CHANGED);
        intent.setPackage(context.getPackageName());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = null;
        int requestCode = SILENCE_SETTING_CHANGED_NOTIFICATION_ID;
        // Each call builds a PendingIntent with the same action, package and request code, so it
        // matches the earlier one and cancel removes any alarm a previous call set.
        pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With the switch off, any pending alarm is cleared and no new one is set.
        if(!prefs.getIsReduceSyncFrequency()){
            am.cancel(pi);
            return;
        }
        // Inside the window the alarm fires at its end, otherwise at its next start; e.g. for
        // 23:00 to 07:00 at 12:00, it fires at 23:00 today.
        if(isCurrentInReduceTime(context)){
            am.cancel(pi);
            am.set(AlarmManager.RTC_WAKEUP, getBatterySavingCalendar(context,false).getTimeInMillis(),pi);
        }else{
            am.cancel(pi);
            am.set(AlarmManager.RTC_WAKEUP, getBatterySavingCalendar(context,true).getTimeInMillis(),pi);
        }
    }

    /**
     * 唤醒push服务
     */
    public void enablePushSync(Context context) {
        // Asks the email service to start pinging, the counterpart of the force-shutdown command
        // sent when reduction begins.
        Intent intent = new Intent();
        intent.setAction("com.android.email.EXCHANGE_INTENT");
        intent.setPackage(context.getPackageName());
        intent.putExtra("START_PING", true);
        EmailServiceUtils.sendCommand(context, intent);
    }


}

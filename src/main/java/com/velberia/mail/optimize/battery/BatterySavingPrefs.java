/*
 * Stores the reduced-sync settings in a versioned preferences file: the on/off switch (on by
 * default), the daily window packed into one int, and the last applied mode that
 * BatterySavingManager uses to detect transitions. One instance bound to the application context
 * is shared by all callers.
 */
package com.velberia.mail.optimize.battery;

import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.android.email.preferences.VersionedPrefs;

public class BatterySavingPrefs extends VersionedPrefs {

    private static final String PREFS_NAME = "BatterySaving";

    private static BatterySavingPrefs mPrefs;

    public static final class PreferenceKeys {

        /** 应用被唤醒时间. */
        private static final String WAKE_UP_TIME = "wake_up_time";
        /**
         * 静音时间 对应的key
         * */
        public static final String SILENCE_PERIOD_TIME = "silence_period_start_end";
        public static final String REDUCE_SYNC_PERODIC = "reduce_sync_perodic";
        /**
         * Puts 23 in the top byte and 7 in the end-hour byte, with both minute bytes zero, giving
         * a default window of 23:00 to 07:00.
         */
        public static final int DEFAULT_SILENCE_PERIOD = 23 << 24 | 0 << 24 | 7 << 8;
        public static final String REDUCE_SYNC_FREQUENCY = "reduce_sync_frequency_preference";
        /**
         * Only the wake-up time and the window are offered for backup; the switch and the last
         * mode are not.
         */
        public static final ImmutableSet<String> BACKUP_KEYS =
                new ImmutableSet.Builder<String>().add(
                        WAKE_UP_TIME
                        , SILENCE_PERIOD_TIME
                ).build();
    }

    protected BatterySavingPrefs(Context context) {
        super(context, PREFS_NAME);
    }

    public synchronized static BatterySavingPrefs getInstance(Context context) {
        if (mPrefs == null) {
            mPrefs = new BatterySavingPrefs(context.getApplicationContext());
        }
        return mPrefs;
    }

    protected void performUpgrade(int oldVersion, int newVersion) {
        // Refuses to open data written by a newer schema version.
        if (oldVersion > newVersion) {
            throw new IllegalStateException(
                    "You appear to have downgraded your app. Please clear app data.");
        }
    }

    protected boolean canBackup(String key) {
        return PreferenceKeys.BACKUP_KEYS.contains(key);
    }

    /**
     * 设置下沉同步的时间段
     * @return start is equal to end.
     */
    public boolean setReduceSyncTime(int startH, int startMin, int endH, int endMin) {
        // Each field is meant to fit in one byte. Example 22:30 to 06:00: start is 0x161E, end is
        // 0x0600, and the stored value is 0x161E0600. The value is saved even when start equals
        // end, and the method then returns true to report the empty window.
        int start = (startH << 8) + startMin;
        int end = (endH << 8) + endMin;
        int value = (start << 16) + end;
        getEditor().putInt(PreferenceKeys.SILENCE_PERIOD_TIME, value).apply();
        if(start == end){
            return true;
        }
        return false;
    }

    public int getReduceSyncTime() {
        return getSharedPreferences().getInt(PreferenceKeys.SILENCE_PERIOD_TIME,
                PreferenceKeys.DEFAULT_SILENCE_PERIOD);
    }

    public boolean isLastInReduceMode() {
        return getSharedPreferences().getBoolean(PreferenceKeys.REDUCE_SYNC_PERODIC,false);
    }

    public void setLastReduceMode(boolean isReduce) {
        getEditor().putBoolean(PreferenceKeys.REDUCE_SYNC_PERODIC,isReduce).apply();
    }

    public void setReduceSyncFrequency(boolean isReduceSyncFrequency) {
        getEditor().putBoolean(PreferenceKeys.REDUCE_SYNC_FREQUENCY,isReduceSyncFrequency).apply();
    }

    public boolean getIsReduceSyncFrequency(){
        return getSharedPreferences().getBoolean(PreferenceKeys.REDUCE_SYNC_FREQUENCY,true);
    }


}

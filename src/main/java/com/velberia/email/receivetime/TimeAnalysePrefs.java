/*
 * Keeps upload settings in the private SharedPreferences file TimeAnalysePrefs: a global upload
 * switch and a last sync time, plus a per-uuid upload flag and timestamp stored under "upload_" or
 * "timestamp_" followed by the uuid. getInstance holds one instance for the whole process, and
 * every setter writes through apply.
 */
package com.velberia.email.receivetime;

import android.content.Context;
import android.content.SharedPreferences;

public class TimeAnalysePrefs {

    private static TimeAnalysePrefs mPrefs;
    private final SharedPreferences mSharedPreferences;
    /**
     * One editor is shared by all setters, and each put is followed straight away by apply.
     */
    private final SharedPreferences.Editor mEditor;
    public TimeAnalysePrefs(Context context) {
        mSharedPreferences = context.getSharedPreferences("TimeAnalysePrefs", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static synchronized TimeAnalysePrefs getInstance(Context context) {
        if (mPrefs == null) {
            // Built from the application context, so the stored instance does not keep the
            // caller's context alive.
            mPrefs = new TimeAnalysePrefs(context.getApplicationContext());
        }
        return mPrefs;
    }

    public void upload(boolean upload) {
        mEditor.putBoolean("upload", upload).apply();
    }

    public boolean upload() {
        return mSharedPreferences.getBoolean("upload", false);
    }

    public long lastSyncTime() {
        // Returns 0 when no sync has been recorded, so the interval check treats the data as
        // overdue.
        return mSharedPreferences.getLong("last_sync", 0);
    }

    public void setLastSyncTime(long time) {
        mEditor.putLong("last_sync", time).apply();
    }

    public boolean canUpload(String uuid) {
        // For uuid "abc" the key is "upload_abc"; a uuid that was never set reads as false.
        return mSharedPreferences.getBoolean("upload_" + uuid, false);
    }

    public void setUpload(String uuid, boolean upload) {
        mEditor.putBoolean("upload_" + uuid, upload).apply();
    }

    public long getTimeStamp(String uuid) {
        return mSharedPreferences.getLong("timestamp_" + uuid, 0);
    }

    public void setTimeStamp(String uuid, long timeStamp) {
        mEditor.putLong("timestamp_" + uuid, timeStamp).apply();
    }
}

/*
 * Stores two long timestamps in the GrayRelease preferences file: when the gray-release
 * configuration was last synced, and the server time of the last incremental account sync. One
 * shared instance holds the application context, and each call reopens the file by name.
 */
package com.velberia.mail.preferences;

import android.content.Context;

/**
 * 灰度发布配置类
 */
public class GrayReleasePreferences {
    private static GrayReleasePreferences mPrefs;

    private Context mContext;
    private static final String GRAYRELEASE = "GrayRelease";

    private static final String CONFIG_SYNC_TIME = "config_sync_time";//上次同步配置的时间
    private static final String LAST_SYNC_TIME_SERVER = "last_sync_time_server";//上次邮账户增量同步服务器时间

    private GrayReleasePreferences(Context context) {
        mContext = context;
    }

    public static synchronized GrayReleasePreferences getInstance(Context context) {
        if (mPrefs == null) {
            // Only the first caller's context is used; taking the application context avoids
            // holding on to an activity.
            mPrefs = new GrayReleasePreferences(context.getApplicationContext());
        }
        return mPrefs;
    }

    /**
     * 获取上次下载灰度发布配置的更新时间
     */
    public long getSyncConfigLastTime(){
        // Returns 0 when nothing has been stored yet.
        return mContext.getSharedPreferences(GRAYRELEASE, Context.MODE_PRIVATE).getLong(CONFIG_SYNC_TIME, 0L);
    }

    public void setSyncConfigLastTime(Long currentTime){
        // A null argument throws when unboxed to long.
        mContext.getSharedPreferences(GRAYRELEASE, Context.MODE_PRIVATE).edit().putLong(CONFIG_SYNC_TIME, currentTime).apply();
    }

    /**
     * 获取邮账户增量同步，上次服务器时间
     */
    public long getLastSyncTimeByServer(){
        // Returns 0 when nothing has been stored yet.
        return mContext.getSharedPreferences(GRAYRELEASE, Context.MODE_PRIVATE).getLong(LAST_SYNC_TIME_SERVER, 0L);
    }

    public void setLastSyncTimeByServer(long time){
        mContext.getSharedPreferences(GRAYRELEASE, Context.MODE_PRIVATE).edit().putLong(LAST_SYNC_TIME_SERVER, time).apply();
    }
}

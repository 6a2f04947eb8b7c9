package com.velberia.log.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.email.EmailApplication;

import java.io.File;

/**
 * The WPS build's debug log settings, kept in the application's preferences: whether every log
 * level is output, whether event ids are shown, whether the log is saved to disk, for how many days
 * saved files are kept ("-1": kept) and the folder they are saved in.
 */
public class DebugSettingsPreference {
    private static final String PREFS_NAME = "debug_settings";
    private static final String OUTPUT_ALL_LOG = "output_all_log";
    private static final String SHOW_EVENT_ID = "show_event_id";
    private static final String SAVE_TO_DISK = "save_to_disk";
    private static final String LOG_SAVE_TERM = "log_save_term";
    private static final String LOG_FILE_PATH = "log_file_path";
    private static final String RECORD_PERIODIC = "record_periodic";

    private static DebugSettingsPreference sInstance;

    private final SharedPreferences mPrefs;

    private DebugSettingsPreference(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DebugSettingsPreference getInstance() {
        if (sInstance == null) {
            sInstance = new DebugSettingsPreference(EmailApplication.getApplication());
        }
        return sInstance;
    }

    public boolean getOutputAllLog() {
        return mPrefs.getBoolean(OUTPUT_ALL_LOG, false);
    }

    public void setOutputAllLog(boolean outputAllLog) {
        mPrefs.edit().putBoolean(OUTPUT_ALL_LOG, outputAllLog).apply();
    }

    public boolean getChangeShowEnventid() {
        return mPrefs.getBoolean(SHOW_EVENT_ID, false);
    }

    public void setChangeShowEnvenid(boolean showEventId) {
        mPrefs.edit().putBoolean(SHOW_EVENT_ID, showEventId).apply();
    }

    public boolean getSaveToDisk() {
        return mPrefs.getBoolean(SAVE_TO_DISK, false);
    }

    public void setSaveToDisk(boolean saveToDisk) {
        mPrefs.edit().putBoolean(SAVE_TO_DISK, saveToDisk).apply();
    }

    /** Days a saved log file is kept, as text; "-1" keeps them all. */
    public String getLogSaveTerm() {
        return mPrefs.getString(LOG_SAVE_TERM, "-1");
    }

    public void setLogSaveTerm(String days) {
        mPrefs.edit().putString(LOG_SAVE_TERM, days).apply();
    }

    /** The folder the log is saved in: the one set, else the app's own "log" folder. */
    public String getLogFilePath(Context context) {
        String path = mPrefs.getString(LOG_FILE_PATH, null);
        if (path != null) {
            return path;
        }
        File dir = context.getExternalFilesDir("log");
        return (dir != null ? dir : new File(context.getFilesDir(), "log")).getAbsolutePath();
    }

    public void setLogFilePath(String path) {
        mPrefs.edit().putString(LOG_FILE_PATH, path).apply();
    }

    /** Whether each periodic sync is recorded (the receive-time analysis' periodic sync rows). */
    public boolean getRecordPeriodic() {
        return mPrefs.getBoolean(RECORD_PERIODIC, false);
    }

    public void recordPeriodic(boolean record) {
        mPrefs.edit().putBoolean(RECORD_PERIODIC, record).apply();
    }
}

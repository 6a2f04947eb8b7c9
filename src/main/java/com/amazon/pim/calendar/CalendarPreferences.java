package com.amazon.pim.calendar;

import android.content.Context;
import android.content.SharedPreferences;

public class CalendarPreferences {
    public static final String KEY_TIME_ZONE = "preferences_time_zone";
    public static final String KEY_HOME_TZ_ENABLED = "preferences_home_tz_enabled";
    public static final String KEY_HOME_TZ = "preferences_home_tz";

    public static final String SHARED_PREFERENCES_NAME = "com.android.calendar_preferences";

    /**
     * Get a shared preferences object for the calendar to get and set preference values
     *
     * @return the calendar shared preferences object
     */
    public static SharedPreferences getSharedPreferences(final Context context) {

        // Private file named by SHARED_PREFERENCES_NAME; code using the KEY_ constants must open
        // this same name to see the same values.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get an editor for the shared preferences
     */
    public static SharedPreferences.Editor getEditor(final Context context) {
        // Null only when getSharedPreferences returned null; callers must still commit or apply
        // their edits.
        SharedPreferences.Editor editor = null;
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (sharedPreferences != null) {
            editor = sharedPreferences.edit();
        }
        return editor;
    }
}

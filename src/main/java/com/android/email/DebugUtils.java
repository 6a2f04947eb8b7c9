/*
 * Holds process-wide debug flags read from Preferences and passes them to the email services as a
 * bit mask. init fills the flags and pushes them, and updateServiceFlags re-reads the preferences
 * each time it is called.
 */
package com.android.email;

import android.content.Context;

import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.utility.Utility;

/**
 * Flags to enable/disable debug activities.
 */
public class DebugUtils {
    public static boolean initialized = false;

    public static boolean DEBUG = false;

    public static boolean verboseLogging = false;

    public static boolean fileLogging = false;

    /** Called once to configure debug flags. */
    public static void init(Context context) {
        Preferences prefs = Preferences.getPreferences(context);
        DEBUG = prefs.getDebugLogging();
        // initialized is set after DEBUG but before the file and verbose flags are read.
        initialized = true;
        fileLogging = prefs.getFileLogging();
        verboseLogging = prefs.getVerboseLogging();
        updateServiceFlags(context);
        // StrictMode is always switched off at the end of init, whatever the preferences say.
        setDebugEnabled(false);
    }

    /** Turn on/off debug StrictMode. */
    public static void setDebugEnabled(boolean enable) {
        Utility.setStrictMode(enable);
    }

    public static void updateServiceFlags(Context context) {
        Preferences prefs = Preferences.getPreferences(context);
        // Bits are 1 for debug, 2 for file, 4 for verbose and 8 for extra logging; for example,
        // debug and verbose on gives 1 | 4 = 5.
        int flags = (prefs.getDebugLogging() ? 1 : 0)
                | (prefs.getFileLogging() ? 2 : 0)
                | (prefs.getVerboseLogging() ? 4 : 0)
                | (prefs.getExtraLogging() ? 8 : 0);
        EmailServiceUtils.setServicesDebugFlags(context, flags);
    }

}

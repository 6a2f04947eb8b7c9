/*
 * Wraps android.util.Log with a level check, tagging messages with the prefix, a hyphen and the
 * caller's tag; logDebug uses the bare prefix. Loading the class logs one system property read by
 * reflection.
 */
package com.coloros.speechassist.widget;

import android.util.Log;

public class LogUtils {

    /**
     * Set to VERBOSE and never changed here, so every level check passes and all messages are
     * logged.
     */
    private static int logLevel = Log.VERBOSE;

    private static final String LOG_PREFIX = "SpeechWidget";

    static {
        Log.d(LOG_PREFIX, "qeOff:" + getSystemProperty("persist.sys.assert.panic"));
    }

    /**
     * Calls the hidden SystemProperties.get through reflection and returns null on any failure,
     * such as a missing class or method.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void logDebug(String message) {
        if (logLevel <= Log.DEBUG) {
            Log.d(LOG_PREFIX, message);
        }
    }

    public static void logDebugTagged(String tag, String message) {
        if (logLevel <= Log.DEBUG) {
            Log.d(LOG_PREFIX + "-" + tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (logLevel <= Log.ERROR) {
            Log.e(LOG_PREFIX + "-" + tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (logLevel <= Log.INFO) {
            Log.i(LOG_PREFIX + "-" + tag, message);
        }
    }

    public static void logVerbose(String tag, String message) {
        if (logLevel <= Log.VERBOSE) {
            Log.v(LOG_PREFIX + "-" + tag, message);
        }
    }

    public static void logWarn(String tag, String message) {
        if (logLevel <= Log.WARN) {
            Log.w(LOG_PREFIX + "-" + tag, message);
        }
    }
}

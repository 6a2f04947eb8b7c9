package com.velberia.log.utils;

import android.util.Log;

/**
 * The log calls of the WPS build's classes: each writes one line to android.util.Log under the
 * caller's tag; the message is formatted with String.format only when arguments are given.
 */
public class LogUtils {
    public static final String TAG = "Email";

    private static volatile boolean sPrintLog = true;

    /**
     * Sets whether the WPS classes' lines are printed (isLoggable answers false when not); saving
     * them to disk is the disk printer's, which reads the debug settings itself.
     */
    public static void initLogPrint(boolean printLog, boolean saveToDisk) {
        sPrintLog = printLog;
    }

    public static boolean isLoggable(String tag, int level) {
        return sPrintLog && Log.isLoggable(tag, level);
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }

    public static int v(String tag, String format, Object... args) {
        return Log.v(tag, format(format, args));
    }

    public static int d(String tag, String format, Object... args) {
        return Log.d(tag, format(format, args));
    }

    public static int d(String tag, Throwable tr, String format, Object... args) {
        return Log.d(tag, format(format, args), tr);
    }

    public static int i(String tag, String format, Object... args) {
        return Log.i(tag, format(format, args));
    }

    public static int i(String tag, Throwable tr, String format, Object... args) {
        return Log.i(tag, format(format, args), tr);
    }

    public static int w(String tag, String format, Object... args) {
        return Log.w(tag, format(format, args));
    }

    public static int w(String tag, Throwable tr, String format, Object... args) {
        return Log.w(tag, format(format, args), tr);
    }

    public static int d(String message) {
        return Log.d(TAG, String.valueOf(message));
    }

    public static int e(String message) {
        return Log.e(TAG, String.valueOf(message));
    }

    public static int e(String tag, String format, Object... args) {
        return Log.e(tag, format(format, args));
    }

    public static int e(String tag, Throwable tr, String format, Object... args) {
        return Log.e(tag, format(format, args), tr);
    }

    public static int wtf(String tag, String format, Object... args) {
        return Log.wtf(tag, format(format, args));
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void printStackTraceWrapper(Throwable tr) {
        Log.w(TAG, Log.getStackTraceString(tr));
    }
}

package com.coloros.statistics.dcs.util;

import android.util.Log;

/**
 * The statistics package's log.
 */
public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}

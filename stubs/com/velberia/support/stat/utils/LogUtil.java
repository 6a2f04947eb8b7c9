// Stand-in for the log helper of the WPS build's statistics SDK (see StatAgent): debug lines to the platform log.
package com.velberia.support.stat.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "StatAgent";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}

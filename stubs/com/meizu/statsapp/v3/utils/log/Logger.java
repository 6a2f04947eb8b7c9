// Stand-in for the logger of the Meizu statistics SDK (served by no registry): the platform's log.
package com.meizu.statsapp.v3.utils.log;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): its log, on the platform's log.
package com.meizu.update.util;

import android.content.Context;
import android.util.Log;

public class Loger {
    private static final String TAG = "MzUpdate";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void trace(Context context, String msg) {
        Log.d(TAG, msg);
    }

    public static void traceDetail(Context context, String msg) {
        Log.v(TAG, msg);
    }
}

package com.android.email;

/**
 * The log calls of the Samsung build's classes: the android.util.Log levels under the caller's tag,
 * plus println for a line under the "Email" tag and dumpException for an exception with its stack.
 */
public class Log {
    private static final String TAG = "Email";

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return android.util.Log.v(tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return android.util.Log.d(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return android.util.Log.w(tag, msg, tr);
    }

    public static int w(String tag, Throwable tr) {
        return android.util.Log.w(tag, tr);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }

    public static int println(String msg) {
        return android.util.Log.i(TAG, msg);
    }

    public static int dumpException(String tag, Throwable tr) {
        return android.util.Log.e(tag, android.util.Log.getStackTraceString(tr));
    }
}

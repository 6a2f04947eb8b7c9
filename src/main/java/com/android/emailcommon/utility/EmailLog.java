package com.android.emailcommon.utility;

import android.util.Log;

/**
 * The log of the sync and setup code: Android's levels under the caller's tag. What must not be
 * logged (passwords, tokens, addresses) is written as LOG_PRIVACY.
 */
public class EmailLog {
    /** Stands in a log line for a value kept private. */
    public static final String LOG_PRIVACY = "<private>";

    protected EmailLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /** A second, more detailed debug level; written as debug. */
    public static void logd2(String tag, String msg) {
        d(tag, msg);
    }

    /** The message made from a format and its arguments, as String.format makes it. */
    public static void logd2(String tag, String format, Object... args) {
        d(tag, String.format(format, args));
    }

    /** The verbose level, its message made from a format and its arguments. */
    public static void logv2(String tag, String format, Object... args) {
        v(tag, String.format(format, args));
    }

    public static void logi2(String tag, String msg) {
        i(tag, msg);
    }

    /** The message made from a format and its arguments, as String.format makes it. */
    public static void logi2(String tag, String format, Object... args) {
        i(tag, String.format(format, args));
    }

    public static void loge2(String tag, String msg) {
        e(tag, msg);
    }

    /** Logs the message with the exception and its stack trace. */
    public static void loge2(String tag, Throwable tr, String msg) {
        e(tag, msg, tr);
    }

    /** Logs the exception with its stack trace. */
    public static void dumpException(String tag, Throwable e) {
        dumpException(tag, e, "Exception");
    }

    public static void dumpException(String tag, Throwable e, String msg) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /** Logs a failure that should not happen, with its exception. */
    public static void assertException(String tag, Throwable e, String msg) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /** Whether the legacy (IMAP/POP3/SMTP) transports log their talk: off until the debug receiver turns it on. */
    public static boolean DEBUG_LEGACY_TRANSPORT = false;

    /** Keeps the text in the device's drop box under the tag, for a bug report. */
    public static void logToDropBox(String tag, String text) {
        android.content.Context context = com.android.email.EmailApplication.getAppContext();
        android.os.DropBoxManager dropBox = context == null ? null
                : (android.os.DropBoxManager) context.getSystemService(android.content.Context.DROPBOX_SERVICE);
        if (dropBox != null) {
            dropBox.addText(tag, text);
        }
    }
}

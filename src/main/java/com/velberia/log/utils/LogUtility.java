package com.velberia.log.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.Objects;

/** The WPS log helpers: an address as the logs may show it, and the text forms the log printers write. */
public class LogUtility {

    /** The address with its local part hidden but for its first letter ("a***@example.com"), so logs carry no address. */
    public static String getLogStateEmailAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return address;
        }
        int at = address.indexOf('@');
        return at <= 0 ? "***" : address.charAt(0) + "***" + address.substring(at);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static String toString(Object object) {
        return Objects.toString(object);
    }

    /** The one-letter name of a log priority (V, D, I, W, E, A). */
    public static String logLevel(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            case Log.ASSERT: return "A";
            default: return String.valueOf(priority);
        }
    }

    /** Deletes the files of the folder last changed more than the given number of days ago. */
    public static void delOverdueFile(int days, String folderPath) {
        java.io.File[] files = folderPath == null ? null : new java.io.File(folderPath).listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        for (java.io.File file : files) {
            if (file.isFile() && file.lastModified() < limit) {
                file.delete();
            }
        }
    }

    /** Hands the line to the WPS log's printers (LogFactory), whose disk printer keeps it in the log file. */
    public static void log2File(android.content.Context context, String tag, String message) {
        com.velberia.log.LogFactory.i(tag, "%s", message);
    }
}

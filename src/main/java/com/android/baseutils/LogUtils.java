package com.android.baseutils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.regex.Pattern;

public class LogUtils {
    /**
     * Matches "GMT" followed by a signed four-digit offset at the very end of the string. The
     * replacement keeps only the offset, so "Tue, 1 Jan 2013 10:00:00 GMT+0200" becomes "Tue, 1
     * Jan 2013 10:00:00 +0200".
     */
    private static final Pattern DATE_CLEANUP_PATTERN_WRONG_TIMEZONE =
            Pattern.compile("GMT([-+]\\d{4})$");
    /**
     * Only v and d check this flag; i, w, e and wtf always write. It starts false and the static
     * block sets it false again.
     */
    private static boolean HW_LOG = false;
    static {
        setHwLog(false);
    }

    public static void setHwLog(boolean hwLog) {
        HW_LOG = hwLog;
    }

    public static boolean getHwLog() {
        return HW_LOG;
    }

    /**
     * Replaces the first path segment of the uri (the account) with a sanitized value.
     *
     * @param uri Uri which will be processed.
     * @return returns a uri whose account segment is replaced with a hash value
     */
    public static String contentUriToString(Uri uri) {
        // Uses the fixed tag "LogUtils", which the two-argument overload ignores anyway.
        return contentUriToString("LogUtils", uri);
    }

    /**
     * Replaces the first path segment of the uri (the account) with a sanitized value.
     *
     * @param tag Unused.
     * @param uri Uri which will be processed.
     * @return returns a uri whose account segment is replaced with a hash value
     */
    public static String contentUriToString(String tag, Uri uri) {
        // A uri with no path segments has no account segment, so nothing is hashed for it.
        List<String> pathSegments = uri.getPathSegments();
        Uri.Builder builder = new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .query(uri.getQuery())
                .fragment(uri.getFragment());
        // Only the first segment is hashed. Scheme, authority, query, fragment and the later
        // segments pass through unchanged.
        if (!pathSegments.isEmpty()) {
            String account = pathSegments.get(0);
            builder = builder.appendPath(sanitizeAccountName(account));
        }
        // The remaining path segments are kept as they are
        for (int i = 1; i < pathSegments.size(); i++) {
            builder.appendPath(pathSegments.get(i));
        }
        return builder.toString();
    }

    /**
     * Creates a hash of the account name for use in the logs.
     */
    public static String sanitizeAccountName(String account) {
        // A null or empty account gives "" with no "account:" prefix.
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        return "account:" + sanitizeName("LogUtils", account);
    }

    public static String sanitizeName(String tag, String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // String.hashCode is deterministic, so a name always maps to the same value across runs.
        // It can be negative. For example, "ab" gives 97*31+98 = 3105, so
        // sanitizeAccountName("ab") returns "account:3105".
        return String.valueOf(name.hashCode());
    }

    /**
     * Returns false for every tag and level.
     */
    public static boolean isLoggable(String tag, int level) {
        return false;
    }

    /**
     * Verbose log; written with Log.i only when HW_LOG is enabled.
     */
    public static int v(String tag, String format, Object... args) {
        // String.format runs only inside the check, so when logging is off a bad format string
        // costs nothing and cannot throw. The return value is 0 when nothing is written.
        if(HW_LOG){
            // Verbose and debug both go out at Log.i under the shared tag "HwEmailNewTag". The
            // caller's tag appears only as the message prefix.
            return Log.i("HwEmailNewTag", constructMessage(tag, String.format(format, args)));
        }
        return 0;
    }

    /**
     * Verbose log; written with Log.i only when HW_LOG is enabled.
     */
    public static int v(String tag, Throwable tr, String format, Object... args) {
        if(HW_LOG){
            return Log.i("HwEmailNewTag", constructMessage(tag, String.format(format, args)), tr);
        }
        return 0;
    }

    /**
     * Debug log; written with Log.i only when HW_LOG is enabled.
     */
    public static int d(String tag, String format, Object... args) {
        if(HW_LOG){
            return Log.i("HwEmailNewTag", constructMessage(tag, String.format(format, args)));
        }
        return 0;
    }

    /**
     * Debug log; written with Log.i only when HW_LOG is enabled.
     */
    public static int d(String tag, Throwable tr, String format, Object... args) {
        if(HW_LOG){
            return Log.i("HwEmailNewTag", constructMessage(tag, String.format(format, args)), tr);
        }
        return 0;
    }

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static int i(String tag, String format, Object... args) {
        // Here the format is always applied, so arguments that do not match the format throw even
        // when HW_LOG is off.
        return Log.i("HwEmailNewTag", constructMessage(tag, String.format(format, args)));
    }

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static int i(String tag, Throwable tr, String format, Object... args) {
        return Log.i("HwEmailNewTag", constructMessage(tag, String.format(format, args)), tr);
    }

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static int w(String tag, String format, Object... args) {
        return Log.w("HwEmailNewTag", constructMessage(tag, String.format(format, args)));
    }

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static int w(String tag, Throwable tr, String format, Object... args) {
        return Log.w("HwEmailNewTag", constructMessage(tag, String.format(format, args)), tr);
    }

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static int e(String tag, String format, Object... args) {
        return Log.e("HwEmailNewTag", constructMessage(tag, String.format(format, args)));
    }

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static int e(String tag, Throwable tr, String format, Object... args) {
        return Log.e("HwEmailNewTag", constructMessage(tag, String.format(format, args)), tr);
    }

    /**
     * Reports a condition that should never happen; written with Log.d and a stack trace.
     */
    public static int wtf(String tag, String format, Object... args) {
        // The new Error() is never thrown. It is passed only so the log shows the caller's stack.
        return Log.d("HwEmailNewTag", constructMessage(tag, String.format(format, args)), new Error());
    }

    /**
     * Reports a condition that should never happen; written with Log.d.
     */
    public static int wtf(String tag, Throwable tr, String format, Object... args) {
        return Log.d("HwEmailNewTag", constructMessage(tag, String.format(format, args)), tr);
    }

    public static String cleanUpMimeDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return date;
        }

        // Fix one special case of bad timezone characters
        date = DATE_CLEANUP_PATTERN_WRONG_TIMEZONE.matcher(date).replaceFirst("$1");

        return date;
    }

    public static String byteToHex(int b) {
        return byteToHex(new StringBuilder(), b).toString();
    }

    public static StringBuilder byteToHex(StringBuilder sb, int b) {
        // Masking keeps the low byte, so negative and larger ints still give two digits: -1 gives
        // "FF" and 0x1A3 gives "A3".
        final int i = b & 0xFF;
        sb.append("0123456789ABCDEF".charAt(i >> 4));
        sb.append("0123456789ABCDEF".charAt(i & 0xF));
        return sb;
    }

    public static int v(String tag, String message) {
        if(HW_LOG){
            return Log.i("HwEmailNewTag", constructMessage(tag, message));
        }
        return 0;
    }

    public static int v(String tag, String message, Throwable tr) {
        if(HW_LOG){
            return Log.i("HwEmailNewTag", constructMessage(tag, message), tr);
        }
        return 0;
    }

    public static int d(String tag, String message) {
        if(HW_LOG){
            return Log.i("HwEmailNewTag", constructMessage(tag, message));
        }
        return 0;
    }

    public static int d(String tag, String message, Throwable tr) {
        if(HW_LOG){
            return Log.i("HwEmailNewTag", constructMessage(tag, message), tr);
        }
        return 0;
    }

    public static int i(String tag, String message) {
        return Log.i("HwEmailNewTag", constructMessage(tag, message));
    }

    public static int i(String tag, String message, Throwable tr) {
        return Log.i("HwEmailNewTag", constructMessage(tag, message), tr);
    }

    public static int w(String tag, String message) {
        return Log.w("HwEmailNewTag", constructMessage(tag, message));
    }

    public static int w(String tag, String message, Throwable tr) {
        return Log.w("HwEmailNewTag", constructMessage(tag, message), tr);
    }

    public static int e(String tag, String message) {
        return Log.e("HwEmailNewTag", constructMessage(tag, message));
    }

    public static int e(String tag, String message, Throwable tr) {
        return Log.e("HwEmailNewTag", constructMessage(tag, message), tr);
    }

    public static int wtf(String tag, String message) {
        // Unlike the format overload, this one logs no stack trace.
        return Log.d("HwEmailNewTag", constructMessage(tag, message));
    }

    public static int wtf(String tag, String message, Throwable tr) {
        return Log.d("HwEmailNewTag", constructMessage(tag, message), tr);
    }

    private static String constructMessage(final String methodName, final String message) {
        /*
         * Layout is:
         * methodName->logMessage
         */
        String threadName = "";
        // threadName is always empty, so the result is "methodName->message". For example, ("Foo",
        // "bar") gives "Foo->bar", and a null tag gives "null->bar".
        final StringBuilder sb = new StringBuilder();
        sb.append(methodName)
                .append("->")
                .append(threadName)
                .append(message);
        return sb.toString();
    }

    public static String getActionFromIntent(Intent i) {
        // " empty " is used only for a null intent. A non-null intent with no action returns null.
        String result = " empty ";
        if (null != i) {
            result = i.getAction();
        }
        return result;
    }

    public static String getShortClassName(Object object) {
        // An anonymous class has an empty simple name, so this can return "" for a non-null
        // object.
        String result = " empty ";
        if (null != object) {
            result = object.getClass().getSimpleName();
        }

        return result;
    }
}

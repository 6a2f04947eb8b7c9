package com.velberia.email.ImportantDataUploader.Utils;

import android.util.Log;

/**
 * Gated wrappers around android.util.Log. Each returns 0 when a message is suppressed. Formatting
 * exceptions are swallowed, so a stray '%' in a message silently drops that message.
 */
public class LogUtil {
    /**
     * Nothing is logged until setLoggable(true) is called.
     */
    private static boolean LOGGABLE = false;
    private static String sLogTag = "WPSEmail";
    public static final String TAG = getLogTag();

    public static int d(String tag, String format, Object... args) {
        try {
            // isLoggable always rejects DEBUG, so d() never writes anything.
            if (!isLoggable(tag, Log.DEBUG))
                return 0;
            return Log.d(tag, String.format(format, args));
        } catch (Exception e) {
        }
        return 0;
    }

    public static int e(String tag, String format, Object... args) {
        try {
            if (!isLoggable(tag, Log.ERROR))
                return 0;
            return Log.e(tag, String.format(format, args));
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getLogTag() {
        return sLogTag;
    }

    public static int i(String tag, String format, Object... args) {
        try {
            if (!isLoggable(tag, Log.INFO))
                return 0;
            return Log.i(tag, String.format(format, args));
        } catch (Exception e) {
        }
        return 0;
    }

    public static boolean isLoggable(String tag, int level) {
        boolean loggable = false;
        // Only levels above DEBUG are ever logged
        if (LOGGABLE && Log.DEBUG < level) {
            // Log.isLoggable throws for tags longer than 23 characters, so the tag is cut to that
            // length first.
            if ((tag != null) && (tag.length() > 23)) {
                tag = tag.substring(0, 23);
                Log.e("LogUtils.isLoggable", "tag is too long, shored to :" + tag);
            }
            // A message is logged if either the caller's tag or the shared tag has this level
            // enabled.
            if (Log.isLoggable(tag, level) || Log.isLoggable(TAG, level))
                loggable = true;
        }
        return loggable;
    }

    public static void setLoggable(boolean loggable) {
        LOGGABLE = loggable;
    }

    public static int w(String tag, String format, Object... args) {
        try {
            if (!isLoggable(tag, Log.WARN))
                return 0;
            return Log.w(tag, String.format(format, args));
        } catch (Exception e) {
        }
        return 0;
    }
}

/*
 * Filters log calls by a numeric level and sends the ones that pass either to a pluggable
 * ILogHook, unformatted, or to android.util.Log after formatting. Level 0 lets every method
 * through. Level 6, the default and the value setDebugEnabled(false) sets, blocks all five
 * methods, since the highest threshold, used by logError, is 4. A trailing Throwable argument is
 * split off and its stack trace is appended to the Log output.
 */
package okhttp3.httpdns.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public class LogUtil {

    /**
     * Lower is more verbose: logVerbose needs 0, logDebug at most 1, logInfo 2, logWarning 3 and
     * logError 4.
     */
    private static int logLevel = 6;

    /**
     * When set, it receives the tag, the raw message and the raw args, including any trailing
     * Throwable, in place of Log.
     */
    private static ILogHook logHook;

    public static void setDebugEnabled(boolean enabled) {
        logLevel = enabled ? 0 : 6;
    }

    public static boolean isDebugEnabled() {
        // True only at levels 0 and 1, the levels where logDebug prints.
        return logLevel <= 1;
    }

    private static String buildTag(String mod) {
        // For example, mod "db" gives the tag Okhttp.db, and a null or empty mod gives Okhttp.
        if (mod == null || mod.length() == 0) {
            return "Okhttp";
        } else {
            return "Okhttp." + mod;
        }
    }

    public static void logVerbose(String mod, String msg, Object... args) {

        if (logLevel > 0) {
            return;
        }

        if (logHook != null) {
            // The hook bypasses formatMessage, so it must do its own formatting and Throwable
            // handling.
            logHook.onVerbose(buildTag(mod), msg, args);
        } else {
            Log.v(buildTag(mod), formatMessage(msg, args));
        }
    }

    public static void logDebug(String mod, String msg, Object... args) {

        if (logLevel > 1) {
            return;
        }

        if (logHook != null) {
            logHook.onDebug(buildTag(mod), msg, args);
        } else {
            Log.d(buildTag(mod), formatMessage(msg, args));
        }
    }

    public static void logInfo(String mod, String msg, Object... args) {

        if (logLevel > 2) {
            return;
        }

        if (logHook != null) {
            logHook.onInfo(buildTag(mod), msg, args);
        } else {
            Log.i(buildTag(mod), formatMessage(msg, args));
        }
    }

    public static void logWarning(String mod, String msg, Object... args) {

        if (logLevel > 3) {
            return;
        }

        if (logHook != null) {
            logHook.onWarning(buildTag(mod), msg, args);
        } else {
            Log.w(buildTag(mod), formatMessage(msg, args));
        }
    }

    public static void logError(String mod, String msg, Object... args) {

        if (logLevel > 4) {
            return;
        }

        if (logHook != null) {
            logHook.onError(buildTag(mod), msg, args);
        } else {
            Log.e(buildTag(mod), formatMessage(msg, args));
        }
    }

    /**
     * For example, ("took %dms", 12, ex) formats "took 12ms" with [12] and then appends two spaces
     * and ex's stack trace.
     */
    private static String formatMessage(String msg, Object... args) {
        Throwable throwable = extractThrowable(args);

        if (throwable != null) {
            args = Arrays.copyOf(args, args.length - 1);
        }

        // Without arguments the message is used as is, so a literal % in it is not interpreted and
        // cannot throw.
        if (args != null && args.length != 0 && msg != null) {
            // Locale.US keeps digits and decimal separators the same whatever the device locale.
            msg = String.format(Locale.US, msg, args);
        }

        if (msg == null) {
            msg = "";
        }

        if (throwable != null) {
            msg = msg + "  " + Log.getStackTraceString(throwable);
        }

        return msg;
    }

    private static Throwable extractThrowable(Object[] args) {

        if (args != null && args.length != 0) {
            // Only the last argument is checked; a Throwable anywhere else is formatted like any
            // other argument.
            Object lastObj = args[args.length - 1];
            return !(lastObj instanceof Throwable) ? null : (Throwable) lastObj;
        }

        return null;
    }

    public interface ILogHook {

        void onVerbose(String tag, String msg, Object... args);

        void onDebug(String tag, String msg, Object... args);

        void onInfo(String tag, String msg, Object... args);

        void onWarning(String tag, String msg, Object... args);

        void onError(String tag, String msg, Object... args);
    }
}

package logging;

import com.velberia.log.utils.LogUtils;

/**
 * The WPS app's log front (named under its truncated package, as its callers import it): each
 * call writes one line under the caller's tag through the build's LogUtils, the message formatted
 * with its arguments when some are given.
 */
public class Logger2 {
    public static final String TAG = LogUtils.TAG;
    public static final String DEFAULT_TAG = LogUtils.TAG;

    public static boolean isLoggable(String tag, int level) {
        return LogUtils.isLoggable(tag, level);
    }

    public static void debug(String tag, String format, Object... args) {
        LogUtils.d(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        LogUtils.i(tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        LogUtils.i(tag, format, args);
    }

    public static void logInfo(String tag, String message) {
        LogUtils.i(tag, message);
    }

    public static void logMessage(String tag, String message) {
        LogUtils.i(tag, message);
    }

    public static void warn(String tag, String format, Object... args) {
        LogUtils.w(tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        LogUtils.e(tag, format, args);
    }

    public static void error(String tag, Throwable tr, String format, Object... args) {
        LogUtils.e(tag, tr, format, args);
    }

    public static void warnWithException(String tag, Throwable tr, String format, Object... args) {
        LogUtils.w(tag, tr, format, args);
    }

    public static void errorWithException(String tag, Throwable tr, String format, Object... args) {
        LogUtils.e(tag, tr, format, args);
    }

    public static void e(String tag, String message, Throwable tr) {
        LogUtils.e(tag, tr, message);
    }

    public static void logError(String tag, String message) {
        LogUtils.e(tag, message);
    }

    public static void logError(String tag, Throwable tr) {
        LogUtils.e(tag, tr, String.valueOf(tr));
    }

    public static void logError(Throwable tr, String message) {
        LogUtils.e(TAG, tr, message);
    }

    public static void logException(Throwable tr) {
        LogUtils.e(TAG, tr, String.valueOf(tr));
    }

    public static void printError(String message) {
        LogUtils.e(message);
    }

    public static String getStackTrace(Throwable tr) {
        return LogUtils.getStackTraceString(tr);
    }

    public static void d(String tag, String format, Object... args) {
        LogUtils.d(tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        LogUtils.w(tag, format, args);
    }

    public static void e(String tag, Throwable tr, String format, Object... args) {
        LogUtils.e(tag, tr, format, args);
    }

    public static void logFormat(String tag, String format, Object... args) {
        LogUtils.i(tag, format, args);
    }

    public static void logException(String tag, Throwable tr, String message) {
        LogUtils.e(tag, tr, message);
    }
}

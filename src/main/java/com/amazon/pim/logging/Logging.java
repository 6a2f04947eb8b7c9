package com.amazon.pim.logging;

import android.util.Log;

/**
 * The log calls of the Amazon build's classes. Each call joins its parts into one line and writes
 * it to android.util.Log under the caller's tag. The debug flags that the email service hands in
 * (setDebugFlags) turn debug logging (bit 0) and protocol logging (bit 1) on.
 */
public class Logging {
    public static final boolean DEBUG_LIFECYCLE = false;
    public static final boolean LOG_SENSITIVE_DATA = false;

    private static final int DEBUG_FLAG = 1;
    private static final int PROTOCOL_FLAG = 2;

    private static volatile int sDebugFlags;

    public static void setDebugFlags(int flags) {
        sDebugFlags = flags;
    }

    public static boolean isLogging() {
        return (sDebugFlags & DEBUG_FLAG) != 0;
    }

    public static boolean isProtocolLogging() {
        return (sDebugFlags & PROTOCOL_FLAG) != 0;
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static void log(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void protocol(String tag, Object... parts) {
        if (isProtocolLogging()) {
            Log.d(tag, join(parts));
        }
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    public static void exception(String tag, Throwable e, Object... parts) {
        Log.e(tag, join(parts), e);
    }

    /** Keeps the scheme and host of each URL in the text and hides the rest of it. */
    public static String maskUrl(String text) {
        return text == null ? null : text.replaceAll("(https?://[^/\\s]+)[^\\s]*", "$1/...");
    }
}

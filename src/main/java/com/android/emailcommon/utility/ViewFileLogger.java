package com.android.emailcommon.utility;

/**
 * The Samsung builds' log file of the screens (its switch is EasRefs.VIEW_FILE_LOG). As with
 * FileLogger, this build writes the log through LogUtils and opens no file of its own, so closing
 * has nothing to close.
 */
public class ViewFileLogger {
    /** A line of the screens' log: written through LogUtils, as this build's screens log. */
    public static void log(String tag, String str) {
        com.android.email.utils.LogUtils.debug(tag, "%s", str);
    }

    public static void close() {
    }
}

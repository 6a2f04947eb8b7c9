package com.android.emailcommon.utility;

/**
 * The Samsung builds' log file of the screens (its switch is EasRefs.VIEW_FILE_LOG). As with
 * FileLogger, this build writes the log through LogUtils and opens no file of its own, so closing
 * has nothing to close.
 */
public class ViewFileLogger {
    public static void close() {
    }
}

package com.android.emailcommon.utility;

/**
 * The Exchange debug log file that EasRefs' FILE_LOG switches. This build writes its Exchange log
 * through LogUtils and opens no such file, so closing it has nothing to close.
 */
public class FileLogger {

    private FileLogger() {
    }

    /** A line of the debug log: written through LogUtils, as this build's Exchange log is. */
    public static void log(String prefix, String str) {
        com.android.email.utils.LogUtils.debug(prefix, "%s", str);
    }

    /** Ends the file log: no file is open in this build. */
    public static void close() {
    }
}

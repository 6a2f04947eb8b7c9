package com.velberia.log.utils;

/**
 * The WPS build's log tag: the one tag its classes log under (Logging.LOG_TAG and the callers'
 * own lookups), LogUtils' tag.
 */
public class LogTag {

    public static String getLogTag() {
        return LogUtils.TAG;
    }

    public static String getTag() {
        return LogUtils.TAG;
    }

    public static String get() {
        return LogUtils.TAG;
    }
}

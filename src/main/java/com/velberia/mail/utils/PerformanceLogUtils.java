package com.velberia.mail.utils;

/**
 * The chat list's and settings' step timing (a step begun with pStart, ended with pEnd under the same
 * key), kept in MailTracker so that a step begun here can be ended there and the other way round.
 */
public final class PerformanceLogUtils {
    private PerformanceLogUtils() {
    }

    public static void pStart(Object key, String message) {
        MailTracker.beginTrace(key, message);
    }

    public static long pEnd(Object key, String message) {
        return MailTracker.endTrace(key, message);
    }
}

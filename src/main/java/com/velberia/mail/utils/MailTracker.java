package com.velberia.mail.utils;

import android.os.SystemClock;

import com.velberia.log.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times the user's steps (opening a mail, moving mails, switching folders) in the log: a step is
 * begun under a key and ended under the same key, and its end logs how long it took. Written from
 * its callers (the folder dialog, the tablet build's sidebar and conversation view); the chat list
 * begins its steps through PerformanceLogUtils, whose keys it shares.
 */
public final class MailTracker {
    private static final String TAG = "MailTracker";
    private static final Map<String, Long> sBegins = new ConcurrentHashMap<>();

    private MailTracker() {
    }

    /** Begins a step under the key (a later begin under the same key starts it again). */
    public static void beginTrace(Object key, String message) {
        sBegins.put(String.valueOf(key), SystemClock.elapsedRealtime());
        LogUtils.d(TAG, "%s begin", message);
    }

    public static void traceBegin(String key, String name, String message) {
        beginTrace(key, name + ": " + message);
    }

    /** Ends the key's step and logs its duration; the milliseconds it took, or -1 if none was begun. */
    public static long endTrace(Object key, String message) {
        final Long begin = sBegins.remove(String.valueOf(key));
        if (begin == null) {
            return -1;
        }
        final long took = SystemClock.elapsedRealtime() - begin;
        LogUtils.d(TAG, "%s: %d ms", message, took);
        return took;
    }

    public static void traceEnd(String key, String name, String message) {
        endTrace(key, name + ": " + message);
    }

    /** Logs a point of the key's step, with the time since it began when it was begun. */
    public static void track(Object key, String message) {
        final Long begin = sBegins.get(String.valueOf(key));
        if (begin == null) {
            LogUtils.d(TAG, "%s", message);
        } else {
            LogUtils.d(TAG, "%s: %d ms", message, SystemClock.elapsedRealtime() - begin);
        }
    }

    /** Logs a tap. */
    public static void trackClick(String key, String message) {
        LogUtils.d(TAG, "click %s: %s", key, message);
    }
}

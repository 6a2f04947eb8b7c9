/*
 * Content observer that hands each change notification to a Throttle, which decides when the
 * callback runs. The shorter constructors fill in default timings and pass them down the chain.
 */
package com.android.email;

import android.database.ContentObserver;
import android.os.Handler;

/** ContentObserver that's throttled to minimize events */
public class ThrottlingContentObserver extends ContentObserver {
    private Throttle mThrottle;

    public ThrottlingContentObserver(String name, Runnable cb, Handler handler) {
        // Default timings: a 150 ms window and a 2500 ms timeout; the next constructor adds a 500
        // ms watchdog.
        this(name, cb, handler, 150, 2500);
    }

    public ThrottlingContentObserver(String name, Runnable cb, Handler handler,
            int windowInMs, int timeoutInMs) {
        this(name, cb, handler, windowInMs, timeoutInMs, 500);
    }

    public ThrottlingContentObserver(String name, Runnable cb, Handler handler,
                int minTimeBetweenInMs, int maxTimeoutInMs, int watchdogInMs) {
        super(handler);
        mThrottle = new Throttle(name, cb, handler,
                minTimeBetweenInMs, maxTimeoutInMs, watchdogInMs);
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored, so every notification, including ones caused by this observer
        // itself, counts as one throttle event.
        mThrottle.onEvent();
    }
}

package com.android.email;

import android.os.Handler;

/**
 * Throttles a callback that runs on a handler's thread, as {@link ThrottleForThread} does on a timer thread: the
 * first event of a batch schedules the callback after the current timeout, and later events of the batch do not move
 * it. While events keep coming within the watchdog time of each other the timeout doubles, up to the maximum; once
 * they stop, it falls back to the minimum.
 */
public class Throttle {
    private final String mName;
    private final Runnable mCallback;
    private final Handler mHandler;
    private final int mMinTimeout;
    private final int mMaxTimeout;
    private final int mWatchdog;
    private final Clock mClock = Clock.INSTANCE;
    private final Runnable mRunner = new Runnable() {
        @Override
        public void run() {
            mScheduled = false;
            mCallback.run();
        }
    };
    private int mTimeout;
    private long mLastEventTime;
    private boolean mScheduled;

    public Throttle(String name, Runnable callback, Handler handler) {
        this(name, callback, handler, 150, 2500, 500);
    }

    public Throttle(String name, Runnable callback, Handler handler, int minTimeout, int maxTimeout,
            int watchdog) {
        if (maxTimeout < minTimeout) {
            throw new IllegalArgumentException(name + ": maximum timeout below the minimum");
        }
        mName = name;
        mCallback = callback;
        mHandler = handler;
        mMinTimeout = minTimeout;
        mMaxTimeout = maxTimeout;
        mWatchdog = watchdog;
        mTimeout = minTimeout;
    }

    public void onEvent() {
        final long now = mClock.getTime();
        mTimeout = now - mLastEventTime <= mWatchdog ? Math.min(mTimeout * 2, mMaxTimeout) : mMinTimeout;
        mLastEventTime = now;
        if (!mScheduled) {
            mScheduled = true;
            mHandler.postDelayed(mRunner, mTimeout);
        }
    }

    public void cancelScheduledCallback() {
        mHandler.removeCallbacks(mRunner);
        mScheduled = false;
    }
}

package com.android.email;

import java.security.InvalidParameterException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Used to throttle a runnable executing on a timer thread. The callback function is called
 * the current timeout after the first event of a batch; further events coming in before it runs
 * do not reschedule it. Calls of the callback are serialized. If events keep coming within
 * 500ms of each other the timeout doubles until it reaches {@link #mMaxTimeout} and then stays
 * at that value. Once the event source quiesces, the timeout is reset back to
 * {@link #mMinTimeout}.
 *
 * Before the callback is called the state is reset to prepare for the next batch of events.
 */
public class ThrottleForThread {
    private long mLastEventTime;
    private final int mMinTimeout;
    private final int mMaxTimeout;
    private final String mName;
    private final Timer mTimer;
    private final Clock mClock;
    private MyTimerTask mRunningTimerTask;
    private final Runnable mCallback;
    private int mTimeout;

    /**
     * One timer thread is shared by every throttler built without an explicit Timer.
     */
    private static Timer TIMER = new Timer();

    /**
     * Create a throttler with a callback called with the default timeouts.
     *
     * @param name The name of this throttler.
     * @param callback This method will be called on the timer thread.
     */
    public ThrottleForThread(String name, Runnable callback) {
        // Defaults: 150ms minimum and 2500ms maximum timeout.
        this(name, callback, 150, 2500);
    }

    public ThrottleForThread(String name, Runnable callback, int minTimeout, int maxTimeout) {
        this(name, callback, minTimeout, maxTimeout, Clock.INSTANCE, TIMER);
    }

    ThrottleForThread(String name, Runnable callback, int minTimeout, int maxTimeout, Clock clock,
                   Timer timer) {
        // Equal values are allowed and give a fixed timeout.
        if (maxTimeout < minTimeout) {
            throw new InvalidParameterException();
        }

        mName = name;
        mCallback = callback;
        mClock = clock;
        mTimer = timer;
        mMinTimeout = minTimeout;
        mMaxTimeout = maxTimeout;

        mTimeout = mMinTimeout;
    }

    private boolean isCallbackScheduled() {
        return mRunningTimerTask != null;
    }

    public synchronized void cancelScheduledCallback() {
        if (mRunningTimerTask != null) {
            mRunningTimerTask.cancel();
            mRunningTimerTask = null;
        }
    }

    /**
     * Updates the timeout.
     */
    void updateTimeout() {
        // mLastEventTime starts at 0, so the first event normally resets the timeout to the
        // minimum.
        final long now = mClock.getTime();
        // If the last update was more than 500ms ago, reset the timer.
        if (now - mLastEventTime <= 500) {
            // Increase the timeout by a factor of 2 until we get to the max.
            mTimeout *= 2;
            // With the defaults, events 500ms apart or closer give 300, 600, 1200, 2400, then
            // 2500, where it stays.
            if (mTimeout >= mMaxTimeout) {
                mTimeout = mMaxTimeout;
            }
        } else {
            // Restart
            mTimeout = mMinTimeout;
        }

        mLastEventTime = now;
    }

    /**
     * Notifies the throttler that data has been updated. Schedules the callback if it is not
     * already scheduled.
     */
    public synchronized void onEvent() {
        // The timeout is updated on every event, but it only applies when a new task is scheduled.
        // An event arriving while a task is pending does not move that task.
        updateTimeout();
        if (!isCallbackScheduled()) {
            mRunningTimerTask = new MyTimerTask();
            mTimer.schedule(mRunningTimerTask, mTimeout);
        }
    }

    /**
     * @return the current timeout, for tests.
     */
    int getTimeoutForTest() {
        return mTimeout;
    }

    /**
     * @return The time of the last event, for tests.
     */
    long getLastEventTimeForTest() {
        return mLastEventTime;
    }

    private class MyTimerTask extends TimerTask {
        private boolean mCanceled;

        @Override
        public void run() {
            performCallback();
        }

        @Override
        public boolean cancel() {
            mCanceled = true;

            return super.cancel();
        }

        private void performCallback() {
            // Cleared before the callback runs, so an event arriving during the callback schedules
            // the next batch.
            synchronized (ThrottleForThread.this) {
                if (mRunningTimerTask == this) {
                    mRunningTimerTask = null;
                }
            }
            // Locking on the callback serializes runs, even across throttlers that share one
            // callback.
            synchronized(mCallback) {
                // Checked under the lock, so a cancel that lands after run() has started but
                // before the lock is taken still skips the callback.
                if (!mCanceled) {
                    mCallback.run();
                }
            }
        }
    }
}

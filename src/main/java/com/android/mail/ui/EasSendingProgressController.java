/*
 * Simulates sending progress for a message by raising a percentage once a second and passing each
 * value to a MessageSendingListenerBridge. Four static maps keyed by message id hold all
 * per-message state: timer, task, listener and last progress. Callers run addListener first to
 * create the timer and task, then startTimer to schedule it; stopTimer cancels both and removes
 * every map entry for the id. The public methods and the task body all lock the class, so ticks
 * never interleave with setup or teardown.
 */
package com.android.mail.ui;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.MessageSendingListenerBridge;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper class that advances a message's sending progress on a timer.
 */

public class EasSendingProgressController {

    private volatile static HashMap<Long, Timer> sTimers = new HashMap<Long, Timer>();
    private volatile static HashMap<Long, TimerTask> sTasks = new HashMap<Long, TimerTask>();
    private volatile static HashMap<Long, MessageSendingListenerBridge> mListeners = new HashMap<Long,
            MessageSendingListenerBridge>();
    private volatile static HashMap<Long, Integer> sLastProgresses = new HashMap<Long, Integer>();

    private static MessageSendingListenerBridge getListener(Long messageId) {
        return mListeners.get(messageId);
    }

    private static void removeListener(Long messageId) {
        mListeners.remove(messageId);
    }

    private static Timer getTimer(Long messageId) {
        return sTimers.get(messageId);
    }

    private static void removeTimer(Long messageId) {
        sTimers.remove(messageId);
    }

    // Get timer task corresponding to this messageId
    private static TimerTask getTask(Long messageId) {
        return sTasks.get(messageId);
    }

    // Remove timer task corresponding to this messageId
    private static void removeTask(Long messageId) {
        sTasks.remove(messageId);
    }

    /**
     * Returns -1 when the message has no entry, which the task treats as already stopped.
     */
    private static int getLastProgress(Long messageId) {
        Integer lastProg = sLastProgresses.get(messageId);
        if (lastProg != null) {
            return lastProg;
        } else {
            return -1;
        }
    }

    /**
     * Returns the previous value, or -1 when there was none; the task ignores this result.
     */
    private static int setLastProgress(Long messageId, int newPro) {
        Integer lastProg = sLastProgresses.put(messageId, newPro);
        if (lastProg != null) {
            return lastProg;
        } else {
            return -1;
        }
    }

    private static void removeLastProgress(Long messageId) {
        sLastProgresses.remove(messageId);
    }

    // After getting the listener, update sending progress
    private static void updateSendingProgress(MessageSendingListenerBridge mListener, int progress) {
        if (mListener != null) {
            MessageSendingListenerBridge listener = mListener;
            listener.loadSendingProgress(progress);
        }
    }

    // Add a listener to a specific message. This function uses a timertask to update the progress.
    public static synchronized void addListener(final Long messageId, final MessageSendingListenerBridge
            listener) {
        // stop related resources firstly
        stopTimer(messageId);

        // create a new timer to schedule a task
        Timer timer = new Timer();
        // Progress starts at 10, so the first tick reports 10.
        sTimers.put(messageId, timer);
        sLastProgresses.put(messageId, 10);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (EasSendingProgressController.class) {
                    // If a newer addListener for the same id has replaced this task in sTasks,
                    // this tick exits without touching the shared state.
                    if (getTask(messageId) != this) {
                        return;
                    }
                    int progress = getLastProgress(messageId);
                    if (progress != -1) {
                        updateSendingProgress(getListener(messageId), progress);
                        // Each tick reports the stored value, then stores it plus 3: 10, 13, and
                        // so on up to 91 and 94. At 94 the check below stops the timer, so 94 is
                        // the last value reported, on the 29th tick, about 29 seconds after
                        // startTimer.
                        setLastProgress(messageId, progress + 3);

                        if (progress > 92) {
                            stopTimer(messageId);
                        }
                    } else {
                        // The progress entry is gone, so this tick removes whatever entries remain
                        // for the id.
                        stopTimer(messageId);
                        LogUtils.e("EasSendingProgressController",
                                "message " + String.valueOf(messageId) + " has removed not update progress");
                    }
                }
            }
        };
        sTasks.put(messageId, task);

        // add the listener to listeners list
        if (listener != null) {
            // A null listener leaves no map entry; ticks still advance the progress, but
            // updateSendingProgress skips the null listener.
            mListeners.put(messageId, listener);
        }
    }

    // Start timer to update the sending progress
    public static synchronized void startTimer(Long messageId) {
        Timer timer = getTimer(messageId);
        TimerTask task = getTask(messageId);
        if (timer != null && task != null) {
            // The first tick comes after 1 s and later ticks every 1 s. Call this once per
            // addListener, because Timer throws IllegalStateException for a task that is already
            // scheduled; after stopTimer the entries are gone, so this does nothing.
            timer.schedule(task, 1000, 1000);
        }
    }

    // Stop timer and release the resources kept for this message
    public static synchronized void stopTimer(Long messageId) {
        Timer timer = getTimer(messageId);
        TimerTask task = getTask(messageId);
        if (timer != null) {
            timer.cancel();
            removeTimer(messageId);
        }

        if (task != null) {
            task.cancel();
            removeTask(messageId);
        }
        removeListener(messageId);
        removeLastProgress(messageId);
    }
}

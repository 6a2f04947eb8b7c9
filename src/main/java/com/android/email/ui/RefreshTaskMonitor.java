/*
 * Watches one refresh task at a time on the main thread: trackTask records the id as pending and
 * schedules a check every 250 ms, and the check reports low storage, no network or a time-out
 * through the callback and drops the id. untrackTask removes the id and cancels the scheduled
 * check. Map access and scheduling happen under the lock on mTaskStates, and the low-storage flag
 * follows the handler registered with StorageLowState when the single instance is built.
 */
package com.android.email.ui;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;

import com.android.email.utils.LogUtils;
import com.android.email.utils.StorageLowState;
import com.android.email.utils.SystemServicesKt;

import java.util.HashMap;
import java.util.Map;

/**
 * Monitors a refresh task and reports through a callback when it fails
 * or when monitoring it ends.
 */
public class RefreshTaskMonitor {
    // Task status
    public static final int TASK_FAILED_LOW_STORAGE = 1;
    public static final int TASK_FAILED_OFFLINE = 2;
    public static final int TASK_FAILED_TIME_OUT = 3;

    private static final String TAG = "RefreshTaskMonitor";
    /**
     * volatile lets the double-checked creation in getInstance publish the instance safely to
     * other threads.
     */
    private static volatile RefreshTaskMonitor sInstance = null;

    // Tracked task ids, mapped to FALSE while the task is still pending.
    private final Map<Long, Boolean> mTaskStates = new HashMap<>();
    private final Handler mHandler;
    private final Context mContext;
    private RemoveUIRefreshStatusRunnable mPendingRunnable = null;
    private boolean mLowStorage = false;
    private RefreshTaskMonitor(Context context) {
        mContext = context;
        // Checks and retries are posted to the main looper, so callbacks run on the main thread.
        mHandler = new Handler(mContext.getMainLooper());
        StorageLowState.setLowStorageHandler(new StorageLowState.LowStorageHandler() {
            @Override
            public void onStorageLow() {
                mLowStorage = true;
            }
            @Override
            public void onStorageRecovered() {
                mLowStorage = false;
            }
        });
    }

    /**
     * Returns the RefreshTaskMonitor singleton.
     */
    public static RefreshTaskMonitor getInstance(Context context, String account) {
        if (sInstance == null) {
            synchronized(RefreshTaskMonitor.class) {
                if (sInstance == null) {
                    // The application context is kept, so the long-lived instance holds no
                    // activity.
                    sInstance = new RefreshTaskMonitor(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private boolean isNetworkConnected() {
        NetworkInfo networkInfo = SystemServicesKt.getConnectivityManager().getActiveNetworkInfo();
        // No active network counts as offline.
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    public void trackTask(long id, MonitorCallback callback) {
        // Only the latest task is checked; a pending check is dropped.
        synchronized (mTaskStates) {
            // An id already tracked keeps its state; a new id starts pending.
            if (!mTaskStates.containsKey(id)) {
                mTaskStates.put(id, Boolean.FALSE);
            }
            if (mPendingRunnable != null) {
                // clear() also empties the old runnable's id and callback, so a run of it that has
                // already started finds no callback to report to.
                mPendingRunnable.clear();
                mHandler.removeCallbacks(mPendingRunnable);
            }
            mPendingRunnable = new RemoveUIRefreshStatusRunnable(id, callback);
            // 1000/4 places the first check 250 ms after tracking starts.
            mHandler.postDelayed(mPendingRunnable, 1000/4);
        }
    }

    public void untrackTask(long id) {
        synchronized (mTaskStates) {
            if (mTaskStates.containsKey(id)) {
                mTaskStates.remove(id);
            }
            // The pending check is cancelled whatever task it watches, not only the one with this
            // id.
            if (mPendingRunnable != null) {
                mPendingRunnable.clear();
                mHandler.removeCallbacks(mPendingRunnable);
            }
        }
    }

    /**
     * A callback for when the monitor finishes tracking the task.
     */
    public interface MonitorCallback {
        /**
         * This is called after tracking the task is finished.
         *
         * @param status See the status
         *    {@link RefreshTaskMonitor#TASK_FAILED_LOW_STORAGE};
         *    {@link RefreshTaskMonitor#TASK_FAILED_OFFLINE};
         *    {@link RefreshTaskMonitor#TASK_FAILED_TIME_OUT}
         */
        void onResult(int status);
    }

    private class RemoveUIRefreshStatusRunnable implements Runnable {
        private long taskId;
        private MonitorCallback callback;
        private int retryCount = 0;

        RemoveUIRefreshStatusRunnable(long taskId, MonitorCallback callback) {
            this.taskId = taskId;
            this.callback = callback;
        }

        public void clear() {
            this.taskId = 0;
            this.callback = null;
        }

        @Override
        public void run() {
            synchronized(mTaskStates) {
                // A missing id gives null, which like TRUE falls to the last branch.
                Boolean updateState = mTaskStates.get(taskId);
                if (Boolean.FALSE.equals(updateState)) {
                    // Low storage is checked before the network, so with both conditions only
                    // TASK_FAILED_LOW_STORAGE is reported.
                    if (mLowStorage) {
                        LogUtils.debug(TAG, "RefreshTaskMonitor: mTaskId=%d LOW STORAGE", taskId);
                        if (callback != null) {
                            callback.onResult(TASK_FAILED_LOW_STORAGE);
                        }
                        mTaskStates.remove(taskId);
                    } else if (!isNetworkConnected()) {
                        if (callback != null) {
                            callback.onResult(TASK_FAILED_OFFLINE);
                        }
                        LogUtils.debug(TAG, "RefreshTaskMonitor: mTaskId=%d NOT CONNECTED", taskId);
                        mTaskStates.remove(taskId);
                    } else {
                        // Run k happens about k × 250 ms after tracking with retryCount k, so the
                        // 21st run, near 5250 ms, is the first above 20 and reports the time-out.
                        retryCount++;
                        LogUtils.debug(TAG, "RefreshTaskMonitor: TaskId=%d Retry %d", taskId, retryCount);
                        // Gives up after 20 retries (250 ms * 20 = 5 seconds).
                        if (retryCount > 20)  {
                            LogUtils.debug(TAG, "RefreshTaskMonitor timeout: taskId=%d Retry %d", taskId, retryCount);
                            if (callback != null) {
                                callback.onResult(TASK_FAILED_TIME_OUT);
                            }
                            mTaskStates.remove(taskId);
                        } else {
                            // Reposts this same object, keeping retryCount, so it stays
                            // mPendingRunnable and can still be cancelled.
                            mHandler.postDelayed(this, 1000/4);
                        }
                    }
                } else {
                    // Reached when the id is absent or not mapped to FALSE; the callback, if any,
                    // receives TASK_FAILED_TIME_OUT and the id is removed.
                    LogUtils.debug(TAG, "RefreshTaskMonitor: taskId=%d SYNC DETECTED", taskId);
                    if (callback != null) {
                        callback.onResult(TASK_FAILED_TIME_OUT);
                    }
                    mTaskStates.remove(taskId);
                }
            }
        }
    }
}

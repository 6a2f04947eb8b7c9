/*
 * Runs slow tasks in batches on a background HandlerThread, then returns to the thread that built
 * the manager for each task's update step. addTask stores tasks keyed by hash(), and
 * requestExecuting posts at most one request to the creating thread. Handling that request starts
 * the executor and asks it to run. The executor runs each valid, not yet done task from a snapshot
 * and posts a finished message. The creating thread then calls update(), drops finished or invalid
 * tasks and asks again while any remain.
 */
package com.velberia.mail.chat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For execute some slow task delayed, when some effects required.
 */
public class DelayedTaskManager implements Handler.Callback {
    /**
     * Keyed by hash(), so a new task whose hash matches a queued one replaces it. Both threads
     * read this map; copying its values in executeInBackground also takes the map's lock, as
     * iterating a synchronized map requires.
     */
    private final Map<Integer, DelayedTask> mPendingRequests = Collections.synchronizedMap(new HashMap<Integer, DelayedTask>());
    private ExecuteThread mExecuteThread;
    private boolean mPaused = false;
    /**
     * Bound to the looper of the thread that constructs the manager, so request handling and
     * update() run there.
     */
    private final Handler mMainThreadHandler = new Handler(this);
    /**
     * Set when a request message is posted and cleared when it is handled, so three addTask calls
     * in one turn of the loop post only one MESSAGE_REQUEST_EXECUTING.
     */
    private boolean mExecutingRequested = false;
    
    private static final int MESSAGE_REQUEST_EXECUTING = 1;
    private static final int MESSAGE_TASK_FINISHED = 2;
    
    public static abstract class DelayedTask {
        /**
         * Set on the executor thread after execute() and read on the creating thread to pick which
         * tasks get update().
         */
        private boolean done = false;
        
        public abstract boolean isValid();
        public abstract void execute();
        public abstract void update();
        public abstract int hash();
    }
    
    /**
     * Only blocks new execution requests; a batch already running goes on, and tasks added while
     * paused wait until resume().
     */
    public void pause() {
        mPaused = true;
    }
    
    public void resume() {
        mPaused = false;
        if (!mPendingRequests.isEmpty()) {
            requestExecuting();
        }
    }
    
    /**
     * Makes a running batch return before it posts its finished message. The thread keeps running
     * and is reused later, because ensureExecuteThread clears the flag.
     */
    public void stop() {
        mPendingRequests.clear();
        if (mExecuteThread != null) {
            mExecuteThread.mStop = true;
        }
    }
    
    /**
     * A null task still triggers a request, which just reruns what is pending.
     */
    public void addTask(DelayedTask task) {
        if (task != null) {
            mPendingRequests.put(task.hash(), task);
        }
        if(!mPaused){
            requestExecuting();
        }
    }
    
    private class ExecuteThread extends HandlerThread implements Handler.Callback {
        private static final String EXECUTE_THREAD_NAME = "DelayedTaskExecutor";
        private static final int MESSAGE_EXECUTE_TASK = 0;
        
        private Handler mExecuteThreadHandler;
        private volatile boolean mStop;

        private ExecuteThread() {
            super(EXECUTE_THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        }   
        
        @Override
        public boolean handleMessage(Message msg) {
            boolean success = true;
            switch (msg.what) {
            case MESSAGE_EXECUTE_TASK:
                executeInBackground();
                break;
            default:
                success = false;
                break;
            }
            return success;
        }

        private void executeInBackground() {
            if (mPendingRequests.isEmpty()) {
                return;
            }
            List<DelayedTask> tasks = null;
            // Works on a copy, so tasks added during the batch are not run now; they stay pending
            // and get another round through processFinishedTasks.
            synchronized (mPendingRequests) {
                tasks = new ArrayList<DelayedTask>(mPendingRequests.values());
            }
            for (DelayedTask task : tasks) {
                // Stopped: leave without reporting finished tasks
                if (mStop) {
                    return;
                }
                // The done check skips tasks finished in an earlier batch that the creating thread
                // has not removed yet.
                if (task.isValid() && !task.done) {
                    task.execute();
                    task.done = true;
                }
            }
            // Hands control back to the creating thread for update() and queue cleanup.
            mMainThreadHandler.sendEmptyMessage(MESSAGE_TASK_FINISHED);
        }
        
        public void requestExecuting() {
            ensureHandler();
            mExecuteThreadHandler.sendEmptyMessage(MESSAGE_EXECUTE_TASK);
        }
        
        public void ensureHandler() {
            if (mExecuteThreadHandler == null) {
                // getLooper() waits until the started thread has its looper, so this has to come
                // after start().
                mExecuteThreadHandler = new Handler(getLooper(), this);
            }
        }
    }

    private void requestExecuting() {
        if (!mExecutingRequested) {
            mExecutingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_EXECUTING);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean success = true;
        switch (msg.what) {
        case MESSAGE_REQUEST_EXECUTING:
            // Cleared first so a later addTask can post a new request; if paused now, the request
            // is dropped and resume() issues a fresh one.
            mExecutingRequested = false;
            if (!mPaused) {
                ensureExecuteThread();
                mExecuteThread.requestExecuting();
            }
            break;
        case MESSAGE_TASK_FINISHED:
            processFinishedTasks();
            break;
        default:
            success = false;
            break;
        }
        return success;
    }

    private void processFinishedTasks() {
        Set<Integer> removedTaskHash = new HashSet<Integer>();
        for (Integer hash : mPendingRequests.keySet()) {
            DelayedTask task = mPendingRequests.get(hash);
            // Both finished and invalid tasks are removed, but update() runs only for tasks that
            // are finished and still valid.
            if (task.done || !task.isValid()) {
                removedTaskHash.add(hash);
                if (task.isValid()) {
                    task.update();
                }
            }
        }
        // Removal happens after the loop so the key set is not changed while it is iterated.
        for (Integer hash : removedTaskHash) {
            mPendingRequests.remove(hash);
        }
        // Keeps the cycle going while work remains, such as tasks added during the last batch.
        if (!mPaused && !mPendingRequests.isEmpty()) {
            requestExecuting();
        }
    }

    private void ensureExecuteThread() {
        if (mExecuteThread == null) {
            mExecuteThread = new ExecuteThread();
            mExecuteThread.start();
        }
        // Re-arms an executor that stop() flagged.
        mExecuteThread.mStop = false;
    }
}

/*
 * Stamps the elapsed-realtime clock and then calls runTask() for every dispatched message, without
 * calling super, so the message's callback and handleMessage are never run.
 */
package com.android.email.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * DelayedTaskHandler for handle delayed task
 */
public abstract class DelayedTaskHandler extends Handler {
    private long lastDispatchTime;

    public void recordTime() {
        lastDispatchTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void dispatchMessage(Message msg) {
        recordTime();
        runTask();
    }

    protected abstract void runTask();
}

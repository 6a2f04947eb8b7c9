/*
 * Wraps a Handler bound to the Looper of the thread that builds it, and keeps a flag and a pending
 * counter. Disabling clears the counter, logs how many were dropped, and removes every callback
 * and message. Enabling only sets the flag.
 */
package com.android.email.ui;

import android.os.Handler;

import com.android.email.utils.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

// Handler wrapper whose pending Runnables are dropped when it is disabled.
public class UiHandler {

    protected Handler handler = new Handler();
    protected boolean enabled = true;
    protected AtomicInteger pendingCount = new AtomicInteger(0);

    public void setEnabled(boolean enable) {
        enabled = enable;
        if (!enable) {
            // getAndSet reads and zeroes the counter in one atomic step.
            int val = pendingCount.getAndSet(0);
            if (val > 0) {
                LogUtils.error("UiHandler", "Disable UiHandler. Dropping %d Runnables.", val);
            }
            handler.removeCallbacksAndMessages(null);
        }
    }
}

/*
 * Handler that passes each message to onMessage along with a weakly held target, so pending
 * messages do not keep the target reachable. Once the target has been collected, onMessage
 * receives null.
 */
package com.android.email.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Handler that holds a weak reference to a target
 */
public abstract class AbstractStaticHandler<T> extends Handler {
    private final WeakReference<T> target;

    public AbstractStaticHandler(@NonNull Looper looper, T target) {
        super(looper);
        this.target = new WeakReference<>(target);
    }

    /**
     * Binds to the calling thread's looper, which must already exist.
     */
    public AbstractStaticHandler(T target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        onMessage(msg, target.get());
    }

    public abstract void onMessage(Message msg, @Nullable T target);
}

package com.norvavio.multiwindow.action.init;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Runs an {@link ActionInitCallback} on its screen when the observed lifecycle is created, and
 * removes itself when that lifecycle is destroyed.
 */
public class ActionInitObserver<T> implements DefaultLifecycleObserver {
    private final T owner;
    private final ActionInitCallback<T> callback;

    public ActionInitObserver(T owner, ActionInitCallback<T> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner lifecycleOwner) {
        callback.onCreate(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().removeObserver(this);
    }
}

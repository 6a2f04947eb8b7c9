/*
 * Observer that writes a debug log line for each change and then forwards the value, null
 * included, to onReceived.
 */
package com.norvavio.multiwindow.arch;

import androidx.lifecycle.Observer;

import com.velberia.log.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LiveDataObserverWrapper<T> implements Observer<T> {

    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @Override
    public void onChanged(T t) {
        LogUtils.d("SingleLiveDataObserver", "on Changed!");
        onReceived(t);
    }

    protected abstract void onReceived(T t);
}

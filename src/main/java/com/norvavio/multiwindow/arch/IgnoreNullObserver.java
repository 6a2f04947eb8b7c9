/*
 * Observer that drops null values and forwards every non-null value to onChagned.
 */
package com.norvavio.multiwindow.arch;

import androidx.lifecycle.Observer;

public abstract class IgnoreNullObserver<T> implements Observer<T> {
    @Override
    public void onChanged(T t) {
        if (t == null) {
            return;
        }
        onChagned(t);
    }

    protected abstract void onChagned(T t);
}

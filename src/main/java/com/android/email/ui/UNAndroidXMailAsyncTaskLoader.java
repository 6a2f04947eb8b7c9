/*
 * Keeps the most recent result, delivers it again when loading starts, and passes every result it
 * drops to releaseResult. A result is dropped when it is replaced, when a load is cancelled, or
 * when the loader is reset. Subclasses supply the loading work and releaseResult.
 */
package com.android.email.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Provides a convenient/simplified API around {@link android.content.AsyncTaskLoader}.
 */
public abstract class UNAndroidXMailAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
    private T result;

    protected UNAndroidXMailAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // A result that arrives after a reset is released at once and never stored.
        if (isReset()) {
            if (data != null) {
                releaseResult(data);
            }
            return;
        }
        T oldResult = result;
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The identity check stops onStartLoading from releasing the cached result when it
        // delivers that same object again.
        if (oldResult != null && oldResult != result) {
            releaseResult(oldResult);
        }
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        if (data != null) {
            releaseResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (result != null) {
            releaseResult(result);
        }
        result = null;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // A new load runs only when content changed or nothing is cached yet.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    protected abstract void releaseResult(T data);
}

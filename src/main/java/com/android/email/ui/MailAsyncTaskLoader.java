package com.android.email.ui;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader that keeps its last result, delivers it again on start, and releases each result
 * that is replaced, cancelled or reset (through {@link #releaseResult}).
 */
public abstract class MailAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
    private T result;

    public MailAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            if (data != null) {
                releaseResult(data);
            }
            return;
        }
        final T oldResult = result;
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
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

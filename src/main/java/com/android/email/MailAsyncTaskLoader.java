/*
 * Extends the support AsyncTaskLoader so that a subclass's results are cached and released: each
 * result that is replaced, cancelled or arrives after reset goes to releaseResult. A volatile flag
 * shows whether a load is in flight; it is cleared when a load is forced and set again on
 * delivery, cancellation or finishLoad.
 */
package com.android.email;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

public abstract class MailAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
    private T result;
    /** Whether the current load is over: its result delivered or dropped, or the load ended by finishLoad. */
    private volatile boolean loadFinished = true;

    protected abstract void releaseResult(T t);

    public MailAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void onCanceled(T t) {
        super.onCanceled(t);
        loadFinished = true;
        if (t != null) {
            releaseResult(t);
        }
    }

    @Override
    public void deliverResult(T data) {
        loadFinished = true;
        if (isReset()) {
            if (data != null) {
                releaseResult(data);
                return;
            }
            return;
        }
        T oldResult = this.result;
        this.result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The identity check stops onStartLoading's redelivery of the cached result from releasing
        // the very result it just kept.
        if (oldResult != null && oldResult != this.result) {
            releaseResult(oldResult);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the cached result is released.
        onStopLoading();
        if (this.result != null) {
            releaseResult(this.result);
        }
        this.result = null;
    }

    @Override
    protected void onStartLoading() {
        if (this.result != null) {
            deliverResult(this.result);
        }
        // A cached result is shown at once and reloaded only if the content changed or nothing is
        // cached yet.
        if (takeContentChanged() || this.result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        loadFinished = false;
        super.onForceLoad();
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    /** Ends the current load (a cancelled one that is still running): nothing of it counts any more. */
    public void finishLoad() {
        loadFinished = true;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}

package com.android.email.login.utils

import android.content.Context
import androidx.loader.content.AsyncTaskLoader

/**
 * Caches the last result. Every result that is replaced, cancelled or discarded on reset is passed
 * to releaseResult exactly once.
 */
abstract class MailAsyncTaskLoader<T>(context: Context) :
    AsyncTaskLoader<T>(context) {

    private var pendingResult: T? = null

    override fun deliverResult(data: T?) {
        // After a reset, nothing is cached. Incoming data is released at once.
        if (isReset()) {
            if (data != null) {
                releaseResult(data)
            }
            return
        }
        val result: T? = pendingResult
        pendingResult = data
        if (isStarted()) {
            super.deliverResult(data)
        }
        // The old result is released only when it is a different instance, so redelivering the
        // cached result does not release it.
        if (result != null && result !== pendingResult) {
            releaseResult(result)
        }
    }

    override fun onCanceled(data: T?) {
        super.onCanceled(data)
        if (data != null) {
            releaseResult(data)
        }
    }

    override fun onReset() {
        super.onReset()
        // Loading is cancelled before the cached result is released.
        onStopLoading()

        pendingResult?.also {
            releaseResult(it)
        }
        pendingResult = null
    }

    /**
     * {@inheritDoc}
     *
     *
     * This function does a bit more than the base implementation.  If we have a result
     * from a previous load, we deliver it immediately.  If we don't have a result, or its
     * data has changed, then we force a load.
     *
     */
    override fun onStartLoading() {
        pendingResult?.also {
            deliverResult(data = it)
        }
        // Reloads when the content changed or when nothing is cached yet. Otherwise only the
        // cached result is redelivered.
        if (takeContentChanged() || pendingResult == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    protected abstract fun releaseResult(data: T?)
}

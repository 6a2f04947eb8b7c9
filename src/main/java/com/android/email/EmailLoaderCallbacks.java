/*
 * Lets subclasses handle a finished load through onEmailLoadFinished, while onLoadFinished wraps
 * that call and takes the time before and after it.
 */
package com.android.email;

import android.app.LoaderManager;
import android.content.Loader;

/**
 * Email variant of {@link LoaderManager.LoaderCallbacks}.
 */
public abstract class EmailLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<D> {
    private final String TAG = EmailLoaderCallbacks.class.getSimpleName();

    private static final long WARN_TIME = -1;

    /** Implemented by a subclass for extended functionality. */
    public abstract void onEmailLoadFinished(Loader<D> loader, D data);

    /**
     * Declared final so every finished load passes through this wrapper; subclasses override
     * onEmailLoadFinished and still implement onCreateLoader and onLoaderReset themselves.
     */
    @Override
    public final void onLoadFinished(Loader<D> loader, D data) {
        final long start = System.currentTimeMillis();

        onEmailLoadFinished(loader, data);

        final long duration = System.currentTimeMillis() - start;
    }
}

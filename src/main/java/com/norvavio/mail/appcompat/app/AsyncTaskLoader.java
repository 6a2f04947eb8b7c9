/*
 * Exposes the AndroidX AsyncTaskLoader under this package, adding only its constructor.
 */
package com.norvavio.mail.appcompat.app;

import android.content.Context;

public abstract class AsyncTaskLoader<T> extends androidx.loader.content.AsyncTaskLoader<T> {

    public AsyncTaskLoader(Context context) {
        super(context);
    }
}

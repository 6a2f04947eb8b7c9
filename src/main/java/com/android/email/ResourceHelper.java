/*
 * Keeps one process-wide ColorCache built from the application context, created by init and
 * returned through getInstance. Call init before getInstance, which otherwise throws
 * IllegalStateException; calling init again replaces the instance and its cache.
 */
package com.android.email;

import android.content.Context;

import com.android.email.color.ColorCache;
import com.android.email.color.ColorTasks;

public final class ResourceHelper {
    private static ResourceHelper sInstance;

    public static synchronized void init(Context context) {
        sInstance = new ResourceHelper(context.getApplicationContext());
    }

    public static synchronized ResourceHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Resource helper has not been initialized");
        }
        return sInstance;
    }

    private final ColorCache mColorCache;

    private ResourceHelper(Context appContext) {
        // The cache and its ColorTasks helper share the same application context.
        mColorCache = new ColorCache(appContext, new ColorTasks(appContext));
    }

    public ColorCache getColorCache() {
        return mColorCache;
    }
}

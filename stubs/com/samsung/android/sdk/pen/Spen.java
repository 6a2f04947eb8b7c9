package com.samsung.android.sdk.pen;

import android.content.Context;

/**
 * Stand-in for Samsung's pen SDK package (no registry serves it): its start. The stand-in canvas
 * (engine/SpenSurfaceView) needs no device library, so there is nothing to load.
 */
public class Spen {
    private boolean mInitialized;

    public void initialize(Context context, int maxCacheSize, int createPenPluginMode) {
        mInitialized = true;
    }

    /** The version of the pen SDK in use: this stand-in's. */
    public String getVersionName() {
        return "stand-in";
    }
}

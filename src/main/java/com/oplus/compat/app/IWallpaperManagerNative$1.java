package com.oplus.compat.app;

import android.app.IWallpaperManagerCallback;
import android.app.WallpaperColors;

/**
 * Binder callback stub whose methods all return without acting on wallpaper events.
 */
class IWallpaperManagerNative$1 extends IWallpaperManagerCallback.Stub {

    // A member of the callback on older platforms; the host's callback has onWallpaperChanged instead.
    public void setInAmbientMode(boolean inAmbientMode, long animationDuration) {
        // do nothing
    }

    @Override
    public void onWallpaperChanged() {
        // do nothing
    }

    @Override
    public void onWallpaperColorsChanged(WallpaperColors wallpaperColors, int which, int userId) {
        // do nothing
    }
}

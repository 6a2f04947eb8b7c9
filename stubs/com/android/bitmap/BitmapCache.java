// Stand-in for the AOSP bitmap library's BitmapCache interface (served by no registry): only the member AltBitmapCache
// implements.
package com.android.bitmap;

public interface BitmapCache {

    /** Whether a poll waits for a bitmap to be offered when none is free. */
    void setBlocking(boolean blocking);
}

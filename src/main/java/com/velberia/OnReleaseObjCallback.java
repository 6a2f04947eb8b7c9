/*
 * Callback given an object on release; pre-release defaults to the same handling.
 */
package com.velberia;

public interface OnReleaseObjCallback {
    void onRelease(Object obj);
    default void onPreRelease(Object obj) { onRelease(obj); }
}

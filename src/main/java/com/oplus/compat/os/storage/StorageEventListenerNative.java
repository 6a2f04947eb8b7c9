/*
 * Holds no state, and its instances serve as keys in StorageManagerNative's two listener maps.
 */
package com.oplus.compat.os.storage;

import androidx.annotation.RequiresApi;

/**
 * StorageEventListener Reflection
 *
 * @hide
 */
public class StorageEventListenerNative {
    @RequiresApi
    public StorageEventListenerNative() {}
}

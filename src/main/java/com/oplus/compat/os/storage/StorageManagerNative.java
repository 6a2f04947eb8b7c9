/*
 * Groups three lazily initialized reflection holders, for DiskInfo, VolumeInfo and StorageManager,
 * with two static maps. Both maps are keyed by StorageEventListenerNative instances: one maps a
 * listener to its StorageEventListenerWrapper, the other to an opaque token object.
 */
package com.oplus.compat.os.storage;

import android.annotation.SuppressLint;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import com.oplus.inner.os.storage.StorageEventListenerWrapper;
import com.oplus.utils.reflect.RefClass;

import java.util.HashMap;

/**
 * android.os.storage.StorageManager Reflection
 *
 * @hide
 */
@SuppressLint("NewApi")
public class StorageManagerNative {
    // DiskInfo Reflection
    private static class RefDiskInfo {
        static {
            RefClass.load(ReflectInfo.class, DiskInfo.class);
        }
    }

    // VolumeInfo Reflection
    private static class ReflectVolumeInfo {
        static {
            RefClass.load(ReflectInfo.class, VolumeInfo.class);
        }
    }

    /**
     * Each holder's RefClass.load call runs only when that holder class is first initialized.
     */
    private static class ReflectInfo {
        static {
            RefClass.load(ReflectInfo.class, StorageManager.class);
        }

    }

    /**
     * StorageEventListenerNative overrides neither equals nor hashCode, so both maps match keys by
     * instance identity, and a listener must be looked up with the same object that was stored.
     */
    private static final HashMap<StorageEventListenerNative, StorageEventListenerWrapper> listenerWrapperMap = new HashMap<>();
    private static final HashMap<StorageEventListenerNative, Object> listenerTokenMap = new HashMap<>();

    private StorageManagerNative() {
    }
}

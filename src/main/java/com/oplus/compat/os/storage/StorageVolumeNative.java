/*
 * Provides two reflection holders. One binds against the platform StorageVolume class. The other
 * loads the named extension interface and keeps what RefClass.load returns.
 */
package com.oplus.compat.os.storage;

import android.annotation.SuppressLint;
import android.os.storage.StorageVolume;

import com.oplus.utils.reflect.RefClass;

/**
 * android.os.storage.StorageVolume reflection
 *
 * {@hide}
 */
public class StorageVolumeNative {

    private StorageVolumeNative() { }

    @SuppressLint("NewApi")
    private static class RefStorageVolume {
        static {
            RefClass.load(RefStorageVolume.class, StorageVolume.class);
        }

    }

    private static class RefStorageVolumeExt {
        /**
         * Assigned during RefStorageVolumeExt's static initialization, so the load happens on
         * first use of that holder.
         */
        static final private Class extClass = RefClass.load(RefStorageVolumeExt.class,
                "android.os.storage.IStorageVolumeExt");
    }
}

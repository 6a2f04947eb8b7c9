// Stand-in for the Huawei framework's StorageVolumeEx (device framework, served by no registry): a storage volume's
// path, read from the platform's StorageVolume.
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

import java.io.File;

public class StorageVolumeEx {
    /** The folder the volume is mounted on, or "" while it is not mounted. */
    public static String getPath(StorageVolume volume) {
        File directory = volume.getDirectory();
        return directory == null ? "" : directory.getPath();
    }
}

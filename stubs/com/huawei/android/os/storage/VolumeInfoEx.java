// Stand-in for the Huawei framework's VolumeInfoEx (device framework, served by no registry): the record of one
// storage volume, on the platform's StorageVolume.
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

public class VolumeInfoEx {
    private final StorageVolume mVolume;

    VolumeInfoEx(StorageVolume volume) {
        mVolume = volume;
    }

    public DiskInfoEx getDisk() {
        return new DiskInfoEx(mVolume);
    }
}

// Stand-in for the Huawei framework's DiskInfoEx (device framework, served by no registry): the disk under a storage
// volume; a removable disk that is not the primary storage counts as an SD card.
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

public class DiskInfoEx {
    private final StorageVolume mVolume;

    DiskInfoEx(StorageVolume volume) {
        mVolume = volume;
    }

    public boolean isSd() {
        return mVolume.isRemovable() && !mVolume.isPrimary();
    }
}

// Stand-in for the Huawei framework's StorageManagerEx (device framework, served by no registry): the storage volumes
// and their volume records, read from the platform's StorageManager.
package com.huawei.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.util.List;

public class StorageManagerEx {
    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        return volumes.toArray(new StorageVolume[0]);
    }

    public static VolumeInfoEx findVolumeByUuid(StorageManager storageManager, String uuid) {
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (uuid != null && uuid.equals(volume.getUuid())) {
                return new VolumeInfoEx(volume);
            }
        }
        return null;
    }
}

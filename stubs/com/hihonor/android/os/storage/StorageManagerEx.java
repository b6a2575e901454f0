// Stand-in for the phone maker's com.hihonor.android.os.storage.StorageManagerEx. Here it lists and
// queries volumes through android.os.storage.StorageManager.
package com.hihonor.android.os.storage;

import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.util.List;

public class StorageManagerEx {
    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        return volumes.toArray(new StorageVolume[0]);
    }

    /** The state of the volume mounted at path, or "unknown" when no volume is there. */
    public static String getVolumeState(StorageManager storageManager, String path) {
        if (path != null) {
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (path.equals(StorageVolumeEx.getPath(volume))) {
                    return volume.getState();
                }
            }
        }
        return Environment.MEDIA_UNKNOWN;
    }
}

// Stand-in for the phone maker's com.hihonor.android.os.storage.StorageVolumeEx. Here the path is
// the volume's directory (null when the volume is not mounted).
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

import java.io.File;

public class StorageVolumeEx {
    public static String getPath(StorageVolume volume) {
        File directory = volume.getDirectory();
        return directory == null ? null : directory.getPath();
    }
}

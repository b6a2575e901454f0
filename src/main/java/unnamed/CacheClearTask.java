/*
 * A Runnable that deletes every plain file directly inside the app's cache folder.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Deletes the files the app left in its cache folder.
 */
public class CacheClearTask implements Runnable {
    public final Context context;

    public CacheClearTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        File[] files = context.getCacheDir().listFiles();
        // listFiles gives null when the folder is missing or cannot be read, and then there is
        // nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders and their contents stay. A failed delete is logged and the loop goes on.
            if (file.isFile() && !file.delete()) {
                AppLogger.error("WiFiDirectFtUtils", "clearCacheFiles delete failed");
            }
        }
    }
}

/*
 * Runnable that deletes the app's temp directory through FileUtil.deleteFile, but only when GifApp
 * reports a path and that path exists on disk.
 */
package com.fenvidor.media.gifmaker.make;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.FileUtil;

import java.io.File;

class CacheCleaner implements Runnable {
    final MakeActivity activity;

    CacheCleaner(MakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String cacheDir = GifApp.getTempDir();
        // A null temp dir path means there is nothing to clean.
        if (cacheDir != null) {
            File dir = new File(cacheDir);
            if (dir.exists()) {
                FileUtil.deleteFile(dir);
            }
        }
    }
}

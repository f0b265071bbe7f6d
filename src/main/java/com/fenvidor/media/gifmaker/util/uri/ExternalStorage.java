package com.fenvidor.media.gifmaker.util.uri;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The device's storage roots: the primary external storage and a removable SD card.
 */
public class ExternalStorage {

    /**
     * The primary external storage, or null when it is not mounted.
     */
    public static File getExternalDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The first secondary storage (SECONDARY_STORAGE) that is a readable folder, or null.
     */
    public static File getSdCardDir() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (TextUtils.isEmpty(secondary)) {
            return null;
        }
        for (String path : secondary.split(":")) {
            File dir = new File(path);
            if (dir.isDirectory() && dir.canRead()) {
                return dir;
            }
        }
        return null;
    }
}

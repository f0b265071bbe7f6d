/*
 * Builds fixed paths under the external storage root, each with a trailing slash, and reports the
 * storage state; both methods compare it with "mounted" and always agree.
 */
package com.fenvidor.media.gifmaker.util.uri;

import android.os.Environment;

public class StorageUtil {
    private static final String externalRoot = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
    public static final String testDirectory = (externalRoot + "testDM/");

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static boolean isExternalStorageReady() {
        return Environment.getExternalStorageState().equals("mounted");
    }
}

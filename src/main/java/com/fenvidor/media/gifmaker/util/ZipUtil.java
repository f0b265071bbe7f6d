package com.fenvidor.media.gifmaker.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    private static String TAG = "ZipUtil";
    private static int BUFFER_SIZE = 1024;

    /**
     * Extracts every entry under target, creating directories as needed and overwriting existing
     * files. Errors are logged and swallowed, so extraction can stop partway. The input stream is
     * closed on return.
     */
    public static void unzip(InputStream inputStream, final String target) {
        try {
            byte[] buf = new byte[BUFFER_SIZE];
            ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(inputStream, BUFFER_SIZE));
            try {
                String targetPath = target;
                if (targetPath.endsWith("/") == false) {
                    targetPath += "/";
                }
                File unzipFile = new File(targetPath);
                if (false == unzipFile.isDirectory()) {
                    unzipFile.mkdirs();
                }
                // The trailing separator keeps a sibling such as "/data/out2" from passing the
                // prefix check for "/data/out".
                String canonicalTarget = unzipFile.getCanonicalPath() + File.separator;

                ZipEntry zipEntry = null;
                while ((zipEntry = zipInput.getNextEntry()) != null) {
                    String entryName = zipEntry.getName();
                    String subEntryPath = targetPath + entryName;
                    unzipFile = new File(subEntryPath);
                    // Skip entries that would escape the target directory.
                    if (!unzipFile.getCanonicalPath().startsWith(canonicalTarget)) {
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    }
                    else {
                        // Parent directories are created here too, because a file entry may come
                        // before its directory entry or have none.
                        File parent = unzipFile.getParentFile();
                        if (parent != null && !parent.isDirectory()) {
                            parent.mkdirs();
                        }
                        // false truncates any existing file instead of appending to it.
                        FileOutputStream output = new FileOutputStream(unzipFile, false);
                        BufferedOutputStream bufferedOutput = new BufferedOutputStream(output, BUFFER_SIZE);
                        try {
                            int size = 0;
                            while ((size = zipInput.read(buf, 0, BUFFER_SIZE)) != -1) {
                                bufferedOutput.write(buf, 0, size);
                            }
                            zipInput.closeEntry();
                        }
                        finally {
                            bufferedOutput.flush();
                            bufferedOutput.close();
                        }
                    }
                }
            }
            finally {
                zipInput.close();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Unzip exception", e);
        }
    }
}

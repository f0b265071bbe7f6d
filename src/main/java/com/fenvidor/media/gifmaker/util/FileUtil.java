/*
 * Provides file helpers for copying, deleting, naming, sizing and storage checks, plus saving and
 * reading text encrypted with a password-based cipher. copyFile and getUniqueFilePath share
 * makeUniqueName, which finds a free "_<number>" name so that existing files are kept.
 * saveEncryptedText runs text through encrypt and writes one Base64 line, and readEncryptedFile
 * joins the file's lines and passes them to decrypt. Both cipher methods derive the same key from
 * cipherKey and salt it with the device's ANDROID_ID, so a file saved on one device only decrypts
 * where that ID matches.
 */
package com.fenvidor.media.gifmaker.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.fenvidor.media.gifmaker.model.cache.StorageCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class FileUtil {
    /**
     * Password for the key derivation in both encrypt and decrypt; changing it makes files saved
     * earlier unreadable, since decrypt then returns "".
     */
    private static final char[] cipherKey = "PBE_PASSWORD_PLACEHOLDER".toCharArray();

    private static File baseDir;
    private static List<File> tempFiles = new ArrayList<>();
    private static int counter = 1;

    static {
        baseDir = null;
    }

    /**
     * Copies source into target through file channels and returns the absolute path actually
     * written, which differs from target when a unique name had to be chosen; progress goes to the
     * optional handler as plain message codes.
     */
    public static String copyFile(File source, File target, boolean overwrite, Handler handler) throws IOException {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel iChannel = null;
        FileChannel oChannel = null;
        try {
            // Without overwrite, an existing target is left alone and a free sibling such as
            // "clip_0.gif" is used instead.
            if (!overwrite && target.exists()) {
                target = new File(getUniqueFilePath(target.getParent(), target.getName()));
            }
            if (!target.exists()) {
                File parentFile = target.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                target.createNewFile();
            }
            fileInputStream = new FileInputStream(source);
            fileOutputStream = new FileOutputStream(target);
            iChannel = fileInputStream.getChannel();
            oChannel = fileOutputStream.getChannel();
            long position = 0;
            long count = iChannel.size();
            // a negative value announces the total size in KB
            if (handler != null) {
                handler.sendEmptyMessage((int) (-count / 1024));
            }
            // For a 10 MB file the handler first gets -10240, then the running totals 4096, 8192
            // and 10240.
            while (position < count) {
                // Moves at most 4194304 bytes (4 MB) per call; a call that moves nothing throws,
                // so the loop cannot spin forever.
                long transfer = iChannel.transferTo(position, 4194304, oChannel);
                if (0 == transfer) {
                    Log.d("FileUtil", " Fail : copyfile transferTo ");
                    throw new IOException("incomplete transfer.");
                }
                position += transfer;
                if (handler != null) {
                    handler.sendEmptyMessage((int) (position / 1024));
                }
            }
            return target.getAbsolutePath();
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (iChannel != null) {
                iChannel.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (oChannel != null) {
                oChannel.close();
            }
        }
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty; the result
     * reflects only the deletion of the top-level file.
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            for (File file2 : file.listFiles()) {
                deleteFile(file2);
            }
        }
        return file.delete();
    }

    public static String formatFileSize(long size) {
        // Each threshold is one tenth of its unit, so values from 0.1 upward show in the larger
        // unit: 200000 gives " 0.2 MB", while 50 gives "50 B" with no leading space.
        return size >= 107374182 ? String.format(" %.1f GB", size / 1.073741824E9d) : size >= 104857 ? String.format(" %.1f MB", size / 1048576.0d) : size >= 102 ? String.format(" %.1f KB", size / 1024.0d) : new StringBuilder(String.valueOf(size)).append(" B").toString();
    }

    public static String getFileNameWithoutExtension(String filepath) {
        if (filepath == null) {
            return null;
        }
        String fileName = new File(filepath).getName();
        if (fileName == null) {
            return null;
        }
        int lastIndexOf = fileName.lastIndexOf(".");
        // Requiring an index above 0 keeps dot-files such as ".nomedia" whole, while "clip.gif"
        // becomes "clip".
        if (lastIndexOf > 0) {
            return fileName.substring(0, lastIndexOf);
        }
        return fileName;
    }

    /**
     * Splits off the extension with its dot and rejoins it after makeUniqueName; "clip.gif" in a
     * folder that already has that file yields ".../clip_0.gif".
     */
    public static String getUniqueFilePath(String dir, String filename) {
        String ext = "";
        int lastIndexOf = filename.lastIndexOf(".");
        if (lastIndexOf != -1) {
            String substring = filename.substring(0, lastIndexOf);
            ext = filename.substring(lastIndexOf);
            filename = substring;
        }
        return new File(dir, new StringBuilder(String.valueOf(makeUniqueName(dir, filename, ext))).append(ext).toString()).getAbsolutePath();
    }

    /**
     * Returns the free name without the extension; callers append ext themselves.
     */
    public static String makeUniqueName(String dir, String filename, String ext) {
        String name;
        int number;
        if (ext != null) {
            int lastIndexOf = filename.lastIndexOf(ext);
            if (lastIndexOf != -1) {
                name = filename.substring(0, lastIndexOf);
            } else {
                name = filename;
            }
        } else {
            int lastIndexOf = filename.lastIndexOf(".");
            if (lastIndexOf != -1) {
                name = filename.substring(0, lastIndexOf);
                ext = filename.substring(lastIndexOf + 1);
            } else {
                ext = "";
                name = filename;
            }
        }
        int lastIndexOf2 = name.lastIndexOf("_");
        // "clip_3" becomes base "clip" with the search starting at 3; if the suffix isn't a
        // number, the whole name is kept and the search starts at 0, giving "a_b_0".
        if (lastIndexOf2 > 0) {
            // continue numbering from an existing "_<number>" suffix
            String baseName = name.substring(0, lastIndexOf2);
            try {
                number = Integer.parseInt(name.substring(lastIndexOf2 + 1));
                name = baseName;
            } catch (Exception e) {
                number = 0;
            }
        } else if (!new File(dir + "/" + name + ext).exists()) {
            return name;
        } else {
            number = 0;
        }
        // Counts upward until name_number plus ext is free, so the result is never an existing
        // file.
        while (new File(dir + "/" + name + "_" + number + ext).exists()) {
            number++;
        }
        return name + "_" + number;
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getStorageRootDir() {
        return getExternalStorageDir().getParentFile();
    }

    /**
     * Returns false on any null argument, on a folder or file that can't be created, on an
     * encryption failure or on a write error, and true only after the encrypted text has been
     * written.
     */
    public static boolean saveEncryptedText(Context context, String folder, String filename, String plainText) {
        if (context == null || folder == null || filename == null || plainText == null) {
            return false;
        }
        FileWriter fileWriter = null;
        try {
            File dir = new File(folder);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            File textFile = new File(folder, filename);
            boolean exists = textFile.exists();
            try {
                if (!exists && !textFile.createNewFile()) {
                    throw new IOException();
                }
            } catch (IOException e) {
                // fall back to a ".txt" name, renamed to the requested name after writing
                textFile = new File(folder, filename + ".txt");
                try {
                    if (!textFile.createNewFile()) {
                        throw new IOException();
                    }
                } catch (IOException e2) {
                    return false;
                }
            }
            String encrypted = encrypt(context, plainText);
            // encrypt returns "" only when it fails, so an empty result means nothing should be
            // written.
            if (encrypted.length() == 0) {
                return false;
            }
            fileWriter = new FileWriter(textFile, false);
            fileWriter.write(encrypted);
            fileWriter.flush();
            // When the requested name was created directly, this renames the file onto itself;
            // only the ".txt" fallback actually moves.
            textFile.renameTo(new File(folder, filename));
            return true;
        } catch (IOException e) {
            Log.e("FileUtil", "Error : ", e);
            return false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A null filename makes dir the full path of the file; FileNotFoundException is passed on
     * without logging, other read errors are logged and rethrown.
     */
    public static String readEncryptedFile(Context context, String dir, String filename) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            String line;
            File textFile;
            if (filename == null) {
                textFile = new File(dir);
            } else {
                textFile = new File(dir, filename);
            }
            bufferedReader = new BufferedReader(new FileReader(textFile));
            while (true) {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined without separators, which matches encrypt writing a single
                // unwrapped Base64 line.
                stringBuilder.append(line);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            Log.e("FileUtil", "Error : ", e);
            throw e;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return decrypt(context, stringBuilder.toString());
    }

    public static String encrypt(Context context, String property) {
        try {
            byte[] bytes;
            if (property != null) {
                bytes = property.getBytes("utf-8");
            } else {
                bytes = new byte[0];
            }
            // Derives a PBEWithMD5AndDES key from cipherKey; decrypt repeats the exact steps, so
            // the two must change together.
            SecretKey generateSecret = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(cipherKey));
            Cipher instance = Cipher.getInstance("PBEWithMD5AndDES");
            // Mode 1 is ENCRYPT_MODE, with the ANDROID_ID bytes as salt and 20 iterations; Base64
            // flag 2 (NO_WRAP) keeps the output on one line.
            instance.init(1, generateSecret, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), "android_id").getBytes("utf-8"), 20));
            return new String(Base64.encode(instance.doFinal(bytes), 2), "utf-8");
        } catch (Exception e) {
            Log.e("FileUtil", "Error : ", e);
            return "";
        }
    }

    /**
     * Reverses encrypt with mode 2 (DECRYPT_MODE) and default Base64 decoding, and returns ""
     * without logging on any failure, such as a different ANDROID_ID or altered text.
     */
    public static String decrypt(Context context, String property) {
        try {
            byte[] decode;
            if (property != null) {
                decode = Base64.decode(property, 0);
            } else {
                decode = new byte[0];
            }
            SecretKey generateSecret = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(cipherKey));
            Cipher instance = Cipher.getInstance("PBEWithMD5AndDES");
            instance.init(2, generateSecret, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), "android_id").getBytes("utf-8"), 20));
            return new String(instance.doFinal(decode), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"NewApi"})
    public static long getAvailableExternalSpace() {
        File external = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(external.getAbsolutePath());
        if (StorageCompat.supportsUsableSpace()) {
            return external.getUsableSpace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
        }
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableSpace(String path) {
        if (!checkPathWritable(path, true)) {
            return 0;
        }
        StatFs statFs = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        }
        return ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
    }

    /**
     * With create false, only the mount state is checked, and read-only media also count; with
     * create true, the directory is made and a probe file is written and removed to confirm writes
     * work.
     */
    public static boolean checkPathWritable(String f, boolean create) {
        String external = Environment.getExternalStorageState();
        if ("mounted".equals(external)) {
            if (!create) {
                return true;
            }
            try {
                File mainFile = new File(f);
                if (mainFile.isDirectory() || mainFile.mkdirs()) {
                    File testFile = new File(f, ".probe");
                    // A leftover probe is removed first, because createNewFile returns false for
                    // an existing file and would report the path as not writable.
                    if (testFile.exists()) {
                        testFile.delete();
                    }
                    if (testFile.createNewFile()) {
                        testFile.delete();
                        return true;
                    }
                    return false;
                }
                return false;
            } catch (IOException e) {
                return false;
            }
        } else if (create || !"mounted_ro".equals(external)) {
            return false;
        } else {
            return true;
        }
    }
}

/*
 * Static helpers for files on external storage. They encrypt text with a password-based cipher
 * salted by the device's ANDROID_ID, and write that ciphertext to files or read it back. They also
 * pick file names that do not collide, copy files with progress messages, format sizes, delete
 * files, and check free space and whether storage can be written. encrypt and decrypt must share
 * the same password and salt, and writeEncryptedFile and readEncryptedFile are built on them.
 * copyFile relies on getUniqueFilePath, which delegates to generateUniqueName.
 */
package com.fenvidor.media.gifmaker.util.uri;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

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
	 * Fed to PBEKeySpec in both encrypt and decrypt, so ciphertext only round-trips while both use
	 * these same characters.
	 */
	private static final char[] passwordChars = "PBE_PASSWORD_PLACEHOLDER"
			.toCharArray();
	private static File tempFile = null;

	private static List<File> pendingFiles = new ArrayList<File>();
	private static int revision = 1;


	/**
	 * A null plaintext is encrypted as an empty byte array. On any exception the error is logged
	 * and "" is returned, so callers treat an empty result as failure, as writeEncryptedFile does.
	 */
	public static String encrypt(Context ctx, String plainText) {
		try {
			byte[] plainTextBytes = (plainText != null) ? plainText
					.getBytes("utf-8") : new byte[] {};

			// SecretKeyFactory
			SecretKeyFactory factory = SecretKeyFactory
					.getInstance("PBEWithMD5AndDES");

			// password
			SecretKey skeySpec = factory.generateSecret(new PBEKeySpec(
					passwordChars));

			// Cipher, salted with the device's ANDROID_ID
			Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			// The salt is the ANDROID_ID bytes with an iteration count of 20; decrypt builds the
			// identical parameters, so text encrypted here decrypts only where Settings.Secure
			// reports the same ID.
			cipher.init(
					Cipher.ENCRYPT_MODE,
					skeySpec,
					new PBEParameterSpec(Settings.Secure.getString(
							ctx.getContentResolver(), Settings.Secure.ANDROID_ID)
							.getBytes("utf-8"), 20));
			
			// NO_WRAP keeps the Base64 output on one line, which readEncryptedFile relies on when
			// it joins lines without separators.
			return new String(Base64.encode(cipher.doFinal(plainTextBytes),
					Base64.NO_WRAP), "utf-8");
		} catch (Exception e) {
			Log.e("FileUtil", "Error : ", e);
		}
		return "";
	}
	
	/**
	 * Base64.DEFAULT decoding accepts the NO_WRAP output of encrypt. Every failure is swallowed
	 * and returns "", the same result an empty plaintext gives.
	 */
	public static String decrypt(Context ctx, String encryptedText) {
		try {
			byte[] encryptedTextBytes = (encryptedText != null) ? Base64
					.decode(encryptedText, Base64.DEFAULT) : new byte[] {};
			SecretKeyFactory factory = SecretKeyFactory
					.getInstance("PBEWithMD5AndDES");
			SecretKey skeySpec = factory.generateSecret(new PBEKeySpec(
					passwordChars));

			// Cipher
			Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			cipher.init(
					Cipher.DECRYPT_MODE,
					skeySpec,
					new PBEParameterSpec(Settings.Secure.getString(
							ctx.getContentResolver(), Settings.Secure.ANDROID_ID)
							.getBytes("utf-8"), 20));
			return new String(cipher.doFinal(encryptedTextBytes), "utf-8");
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Returns a base name without extension such that parentPath/name+extension does not exist.
	 * Example: displayName "clip_3", extension ".gif", with clip_3.gif and clip_4.gif present:
	 * counter starts at 3, base becomes "clip", and "clip_5" is returned.
	 */
	public static String generateUniqueName(String parentPath,
			String displayName, String extension) {
		// A given extension is cut at its last occurrence in displayName. Without one, the text
		// after the last dot becomes the extension.
		if (extension != null) {
			int lastIndex = displayName.lastIndexOf(extension);
			if (lastIndex != -1) {
				displayName = displayName.substring(0, lastIndex);
			}
		} else {
			int lastIndex = displayName.lastIndexOf(".");
			if (lastIndex != -1) {
				extension = displayName.substring(lastIndex + 1);
				displayName = displayName.substring(0, lastIndex);
			} else {
				extension = "";
			}
		}
		int counter = 0;
		int index = displayName.lastIndexOf("_");
		// The underscore must not be the first character. If the text after it is not an integer,
		// parseInt throws before displayName is shortened, so the final loop appends "_0", "_1"…
		// to the whole name, e.g. "clip_a" to "clip_a_0".
		if (index > 0) {
			try {
				counter = Integer.parseInt(displayName.substring(index + 1));
				String newPath;
				displayName = displayName.substring(0, index);
				while (true) {
					newPath = parentPath + "/" + displayName + "_" + counter 
							+ extension;
					File newfile = new File(newPath);
					if (!newfile.exists()) {
						break;
					}
					counter++;
				}
				displayName += "_" + counter;
				return displayName;
			} catch (Exception e) {
			}
		} else {
			// A name without an underscore is returned unchanged when free; otherwise the final
			// loop tries "_0" upward.
			String newPath = parentPath + "/" + displayName + extension;
			File newfile = new File(newPath);
			if (!newfile.exists()) {
				return displayName;
			}
		}
		while (true) {
			String newPath = parentPath + "/" + displayName + "_" + counter
					+ extension;
			File newfile = new File(newPath);
			if (!newfile.exists()) {
				displayName += "_" + counter;
				break;
			}
			counter++;
		}
		return displayName;
	}

	
	/**
	 * Only the last path segment is used, cut at its last dot. Example: "/a/clip.v2.gif" gives
	 * "clip.v2". Because ix must exceed 0, a name like ".temp" is kept whole.
	 */
	public static String getFileNameWithoutExtension(String aPath) {
		if (aPath == null) {
			return null;
		}
		String fn = new File(aPath).getName();
		if (fn == null) {
			return null;
		}
		int ix = fn.lastIndexOf(".");
		if (ix > 0) {
			fn = fn.substring(0, ix);
		}
		return fn;
	}

	/**
	 * Decides by file extension alone through MimeTypeMap; the file's contents are never read.
	 */
	public static boolean isGifFile(File f) {
		
		Uri uri = Uri.fromFile(f);
		MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();
		String type = mMimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(uri.toString()));
		
		return (type == null) ? false : (type.toLowerCase().startsWith("image/gif"));
	}

	public static boolean writeEncryptedFile(Context ctx, String folderPath,
			String filename, String text) {
		
		// Returns false for any null argument, a folder that cannot be created, a file that cannot
		// be created, or an empty encryption result; an existing file is overwritten because
		// append is false.
		if (ctx == null || folderPath == null || filename == null
				|| text == null) {
			return false;
		}

		FileWriter fw = null;
		File f = null;
		try {
			File folder = new File(folderPath);
			if (!folder.isDirectory()) {
				if (!folder.mkdirs()) {
					return false;
				}
			}
			f = new File(folderPath, filename);
			if (!f.exists()) {
				try {
					if (!f.createNewFile()) {
						throw new IOException();
					}
				} catch (IOException e2) {
					// fall back to a ".txt" file, renamed to the requested name after writing
					f = new File(folderPath, filename + ".txt");
					try {
						if (!f.createNewFile()) {
							throw new IOException();
						}
					} catch (IOException e3) {
						return false;
					}
				}
			}

			String encrypted = encrypt(ctx, text);
			if (encrypted.length() == 0) {
				return false;
			}
			fw = new FileWriter(f, false);
			fw.write(encrypted);
			fw.flush();
			// After the ".txt" fallback this moves the written file onto the requested name;
			// otherwise f and new_f name the same file.
			File new_f = new File(folderPath, filename);
			f.renameTo(new_f);
			
			return true;
		} catch (IOException e) {
			Log.e("FileUtil", "Error : ", e);
		} finally {

			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * A null filename means folderPath is itself the file. Lines are concatenated without
	 * separators before decrypt, which returns "" if the content does not decrypt.
	 */
	public static String readEncryptedFile(Context ctx, String folderPath,
			String filename) throws IOException {
		StringBuilder data = new StringBuilder();
		File f = null;
		BufferedReader br = null;
		try {
			if (filename == null) {
				f = new File(folderPath);
			} else {
				f = new File(folderPath, filename);
			}
			br = new BufferedReader(new FileReader(f));
			String temp;
			while ((temp = br.readLine()) != null) {
				data.append(temp);
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			Log.e("FileUtil", "Error : ", e);
			throw e;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return decrypt(ctx, data.toString());
	}
// copy
	public static String copyFile(final File source, File dest,
			boolean renameIfExist, Handler progressHandler) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream fis = null;
        FileOutputStream fos = null;
        
        // Example: dest out.gif already exists, so getUniqueFilePath turns it into out_0.gif in
        // the same folder. The returned path reports the file actually written.
        if(renameIfExist && dest.exists()) {
            dest = new File(FileUtil.getUniqueFilePath(dest.getParent(), dest.getName()));
        }
		
        // Missing parent folders and the empty target are created before the streams open; an
        // existing dest that is not renamed is truncated by FileOutputStream.
        if (!dest.exists()) {
            File destParent = dest.getParentFile();
            if (!destParent.exists()) {
                destParent.mkdirs();
            }
            dest.createNewFile();
        }
		try {
			fis = new FileInputStream(source);
			fos = new FileOutputStream(dest);
			inChannel = fis.getChannel();
			outChannel = fos.getChannel();
			long size = inChannel.size();
			long position = 0;
			long count;
			// The handler first receives the negated total size in KB, then the KB copied after
			// each chunk. Example: a 10 MB file sends -10240, then 4096, 8192 and 10240.
			if (progressHandler != null) {
				progressHandler.sendEmptyMessage((int) (-size / 1024));
			}
			// transfer in chunks of at most 4 MB
			while (position < size) {
				count = inChannel.transferTo(position, 4194304L,
						outChannel);
				// transferTo may move fewer bytes than asked, so position advances by count. A
				// zero count ends the copy with an exception rather than looping forever.
				if (0 == count) {
					Log.d("FileUtil", " Fail : copyfile transferTo ");
					throw new IOException("incomplete transfer.");
				}
				position += count;
				if (progressHandler != null) {
					progressHandler.sendEmptyMessage((int) (position / 1024));
				}
			}			
			return dest.getAbsolutePath();
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (inChannel != null) {
				inChannel.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}

		}
	}

	/**
	 * Picks the largest unit of which the size reaches one tenth, and adds a leading space except
	 * in the byte case. Example: 150000 is at least 1048576/10 = 104857, so it prints " 0.1 MB";
	 * sizes under 102 print as "N B".
	 */
	public static String formatSize(long size) {
		return size >= (1l << 30) / 10 ? String.format(" %.1f GB", size
				/ (double) (1l << 30)) : size >= (1l << 20) / 10 ? String
				.format(" %.1f MB", size / (double) (1l << 20)) : size >= (1l << 10)
				/ 10 ? String.format(" %.1f KB", size
				/ (double) (1l << 10)) : size + " B";
	}
	
	public static File getStorageDir() {
		return Environment.getExternalStorageDirectory();
	}
	
	public static File getStorageRoot() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Children are deleted depth-first because a directory must be empty before delete succeeds;
	 * only the result for the top entry is returned.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		return fileOrDirectory.delete();
	}

	/**
	 * Deletes only regular files directly inside; subdirectories and their contents stay, and the
	 * result is true whatever happens.
	 */
	public static boolean deleteFilesInDir(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()){
			for (File child : fileOrDirectory.listFiles()){
				if (child.isFile()){
				  child.delete();
				}
			}
		}

		return true;
	}
	
	public static File getStorageParentDir() {
		return getStorageRoot().getParentFile();
	}

	/**
	 * Checks the state of the primary external storage, not of the volume holding path. A
	 * read-only mount counts only when write access is not required; with write access required, a
	 * probe file is written under path.
	 */
	public static boolean isStorageAvailable(String path, boolean requireWriteAccess) {
        if (path == null) {
            return false;
        }

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                boolean writable = checkFsWritable(path);
                return writable;
            } else {
                return true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Creates the directory if it is missing, then creates and deletes ".probe" there; any failure
     * means not writable.
     */
    private static boolean checkFsWritable(String path) {
        // Create a temporary file to check if the storage is writable.
        String directoryName = path;
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        File f = new File(directoryName, ".probe");
        try {
            // Remove stale file if any
            if (f.exists()) {
                f.delete();
            }
            if (!f.createNewFile())
                return false;
            f.delete();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableSpace(String path) {
        long space = 0;
        if (isStorageAvailable(path, true)) {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                space = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                space = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            }
        }

        return space;
    }

	@SuppressLint("NewApi")
	public static long getExternalAvailableSpace() {
		long availSpare = 0;
		File storageRoot = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(storageRoot.getAbsolutePath());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availSpare = (long) stat.getAvailableBlocks()
					* (long) stat.getBlockSize();
		} else {
			availSpare = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		return availSpare;
	}

    /**
     * The extension kept here includes its dot. Example: parentPath "/sdcard/out", displayName
     * "clip.gif" with clip.gif present gives "/sdcard/out/clip_0.gif"; a name with no dot gets an
     * empty extension.
     */
    public static String getUniqueFilePath(String parentPath, String displayName) {
        String extension = "";
        int lastIndex = displayName.lastIndexOf(".");
        if (lastIndex != -1) {
            extension = displayName.substring(lastIndex);
            displayName = displayName.substring(0, lastIndex);
        }

        String name = FileUtil.generateUniqueName(parentPath, displayName, extension);
        File file = new File(parentPath, name + extension);

        return file.getAbsolutePath();
    }
}

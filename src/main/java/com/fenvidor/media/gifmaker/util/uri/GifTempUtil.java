/*
 * Saves an editing draft for a GIF into the app's work directory. saveTempMeta checks free space
 * and derives a ".temp" path through buildTempPath. It then writes a 128x128 thumbnail through
 * saveThumbnail into the work directory's ".thumbnail" folder, and stores GifInfo's JSON encrypted
 * through FileUtil.writeEncryptedFile. Failures are shown as toasts or logged, and the method
 * returns null.
 */
package com.fenvidor.media.gifmaker.util.uri;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifTempUtil {
	public static final int PLACEHOLDER_COLOR = Color.parseColor("#C0C0C0");

	/**
	 * Returns the temp path, or null when skipped, when free space is under 5 << 20 = 5,242,880
	 * bytes, when no path or source URI exists, or on an exception.
	 */
	public static String saveTempMeta(Context context,
			GifInfo info, boolean skipSavingMeta) {
        if (skipSavingMeta) {
            return null;
        }

        if (FileUtil.getExternalAvailableSpace() < (5 << 20)) {
        	Toast.makeText(context, R.string.msg_not_enough_space,
					Toast.LENGTH_LONG).show();
			return null;
        }
        
        // With ".temp" buildTempPath skips uniquing, so one GIF name always maps to one draft
        // file. Example: "/x/party.gif" becomes workDir + "/party.temp", overwriting any earlier
        // draft.
        String tempName = buildTempPath(context, info.gifPath,
                ".temp");
        if (null == tempName) {
        	Toast.makeText(context, R.string.ERROR_NO_PATH,
					Toast.LENGTH_LONG).show();
            return null;
        }
        
        try {        	
        	// The thumbnail is named after this base name, e.g. "party", so the draft and its
        	// thumbnail can be matched.
        	String tempBaseName = FileUtil.getFileNameWithoutExtension(tempName);
        	
        	String sourceImageUri = info.getSourceUri();
        	if (sourceImageUri == null){
        		return null;
        	}
        	
        	Uri imageUri = Uri.parse(sourceImageUri);

            Bitmap sourceImage = null; 
            
            // media type 1 is a video source
            if (info.mediaType  == 1) {
                sourceImage   = ThumbnailUtils.createVideoThumbnail(info.sourcePath, 2);
            } else {
                sourceImage = ImageUtil.decodeUri(2048,
                		1 << 20, imageUri, context.getContentResolver(), true);
            }
            AppLogger.info("GifUtil", " saveTempMeta %s, %d", sourceImage,
                    sourceImage != null ? sourceImage.getWidth() : 0);
            
            Bitmap thumbnail;
            // Without a decodable source, a blank 128x128 RGB_565 bitmap is saved so a thumbnail
            // file still exists.
            if (sourceImage == null) {
                thumbnail = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
            } else {
            	int thumbnailWidth = 128;
            	int thumbnailHeight = 128;
            	
                thumbnail = ImageUtil.fitToSize(sourceImage, 0, thumbnailWidth, thumbnailHeight,
                		true,  true);
            }
            
            if (tempBaseName != null && thumbnail != null) {
                // needRecycle is true, so the thumbnail is recycled inside and must not be used
                // afterwards.
                saveThumbnail(context, tempBaseName, thumbnail, true);
            }
            
            File tempFile = new File(tempName);
            // The JSON is stored as encrypt output, so reading it back needs readEncryptedFile on
            // a device with the same ANDROID_ID.
            final String text = GifInfo.toJson(info, context);
            FileUtil.writeEncryptedFile(context, tempFile.getParent(), tempFile.getName(), text);

        } catch (Exception e) {
        	AppLogger.verbose("GifUtil", " saveTempMeta ", e);
            return null;
        }
        return tempName;
    }

	/**
	 * The suffix parameter is appended after the name. For any suffix other than ".temp",
	 * generateUniqueName chooses a free name in the work directory. Example: "/a/clip.gif" with
	 * suffix ".gif" and clip.gif present gives workDir + "/clip_0.gif".
	 */
	public static String buildTempPath(Context context, String gifPath,
			String prefix) {
		if (gifPath == null) {
			return null;
		}

		String parentPath = GifApp.getWorkDir();
		String fileName = FileUtil.getFileNameWithoutExtension(gifPath);
		if (fileName == null) {
			return null;
		}
		if (!".temp".equals(prefix)) {
	        fileName = FileUtil.generateUniqueName(parentPath, fileName, prefix);
		}
		String ret = parentPath + "/" + fileName + prefix;
		return ret;
	}

	public static void saveThumbnail(Context context, String baseName,
			Bitmap thumbnail, boolean needRecycle) {
		if (context == null || baseName == null || thumbnail == null) {
			return;
		}

		FileOutputStream out = null;
		try {
			File thumbnailDir = new File(GifApp.getWorkDir() + "/.thumbnail");
			if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
			}

			// Both branches write baseName.png, and only the format differs: lossless PNG for
			// bitmaps with alpha, JPEG at quality 70 otherwise.
			if (thumbnail.hasAlpha()) {
				File originFile = new File(thumbnailDir, baseName + ".png");
				out = new FileOutputStream(originFile);
				thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);

			} else {
				File originFile = new File(thumbnailDir, baseName + ".png");
				out = new FileOutputStream(originFile);
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, out);

			}

			out.flush();
			out.close();

			// Recycling happens only after a successful write; when an exception is caught, the
			// bitmap is left as it was.
			if (needRecycle && !thumbnail.isRecycled()) {
				thumbnail.recycle();
			}
		} catch (IOException io) {
			Toast.makeText(context, R.string.WARNING_INVALID,
					Toast.LENGTH_LONG).show();
		} catch (Resources.NotFoundException ex) {

			Toast.makeText(context, R.string.WARNING_INVALID,
					Toast.LENGTH_LONG).show();
		} finally {
			ImageUtil.closeSilently(out);
		}
	}

	/**
	 * Reads 1 KB at a time until read returns a negative count, and does not close input, which
	 * stays the caller's to close.
	 */
	public static byte[] readStreamToBytes(InputStream input)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		byte[] buf = new byte[1024];
		while (true) {
			int rd = input.read(buf);
			if (rd < 0) {
				break;
			}
			out.write(buf, 0, rd);
		}
		out.flush();
		return out.toByteArray();
	}
}

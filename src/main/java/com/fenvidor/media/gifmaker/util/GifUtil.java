/*
 * Reads GIF files into a GifDecoder, builds output paths under the app's "work" folder and saves
 * JPEG thumbnails in its ".thumbnail" subfolder. Naming relies on FileUtil, so new work files
 * don't overwrite existing ones. Each failure is logged or shown as a toast, and no exception
 * reaches the caller except from readStreamToBytes.
 */
package com.fenvidor.media.gifmaker.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifUtil {

    /**
     * Reads the stream to its end in 1 KB chunks and returns every byte read; the stream is left
     * open for the caller.
     */
    public static byte[] readStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
        byte[] buf = new byte[1024];
        while (true) {
            int r = inputStream.read(buf);
            if (r < 0) {
                break;
            }
            byteArrayOutputStream.write(buf, 0, r);
        }
        byteArrayOutputStream.flush();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Loads the whole file into memory and returns the decoder only when read reports status 0;
     * any other status, an exception or running out of memory is logged and yields null.
     */
    public static GifDecoder decodeGif(String filePath) {
        InputStream is = null;
        try {
            GifDecoder mGifDecoder = new GifDecoder();
            File file = new File(filePath);
            int size = (int) file.length();
            Log.i("GifUtil", "  mGifDecoder read  fileSize " + size);
            is = new FileInputStream(file);
            byte[] data = new byte[size];
            for (int offset = 0; offset != data.length;) {
                offset += is.read(data, offset, data.length - offset);
            }
            int status = mGifDecoder.read(data);
            if (status == 0) {
                return mGifDecoder;
            }
            Log.e("GifUtil", " Error : status " + status);
        } catch (OutOfMemoryError e) {
            Log.e("GifUtil", " OutOfMemoryError : ", e);
        } catch (Exception e2) {
            Log.e("GifUtil", " Error : ", e2);
        } finally {
            ImageUtil.closeQuietly(is);
        }
        return null;
    }

    /**
     * ".temp" skips the uniqueness check, so that path is reused and overwritten; other formats
     * get a free name, e.g. "/a/clip.mp4" with ".gif" gives work/clip.gif, or work/clip_0.gif when
     * that already exists.
     */
    public static String getWorkFilePath(Context context, String filePath, String format) {
        if (filePath == null) {
            return null;
        }
        String workPath = GifApp.getGifDir() + "/work";
        String filename = FileUtil.getFileNameWithoutExtension(filePath);
        if (filename == null) {
            return null;
        }
        if (!".temp".equals(format)) {
            filename = FileUtil.makeUniqueName(workPath, filename, format);
        }
        return workPath + "/" + filename + format;
    }

    /**
     * Writes bm as a quality-100 JPEG named src plus ".jpg"; the bitmap is recycled only after a
     * successful write, and any null argument makes this do nothing.
     */
    public static void saveThumbnail(Context context, String src, Bitmap bm, boolean recycle) {
        FileOutputStream fos = null;
        if (context != null && src != null && bm != null) {
            try {
                File thumbnailDir = new File(GifApp.getGifDir() + "/work/.thumbnail");
                if (!thumbnailDir.exists()) {
                    thumbnailDir.mkdirs();
                }
                File bitmapFile = new File(thumbnailDir, src + ".jpg");
                fos = new FileOutputStream(bitmapFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                if (recycle && !bm.isRecycled()) {
                    bm.recycle();
                }
            } catch (IOException e) {
                Toast.makeText(context, R.string.WARNING_INVALID, Toast.LENGTH_LONG).show();
            } catch (Resources.NotFoundException e2) {
                Toast.makeText(context, R.string.WARNING_INVALID, Toast.LENGTH_LONG).show();
            } finally {
                ImageUtil.closeQuietly(fos);
            }
        }
    }
}

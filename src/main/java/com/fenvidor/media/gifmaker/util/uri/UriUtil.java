/*
 * Stores media metadata (size, rotation, crop offset, file path, mime type, time range, frame rate
 * and a video flag) as query parameters on a media Uri, and reads each one back with a default
 * when it is missing or cannot be parsed. The resolve methods fill these parameters in by querying
 * the media store, decoding image bounds or probing with MediaPlayer. A Uri that already has a
 * positive "w" is treated as already resolved. The sampling helpers choose power-of-two reductions
 * for decoding large images, using limits taken from the app settings.
 */
package com.fenvidor.media.gifmaker.util.uri;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.BitmapManager;

import java.io.FileNotFoundException;

public class UriUtil {

    private static int maxSize = 1024;
    private static int maxWidth = 820;
    /**
     * 1024 * 5 / 8 gives 640.
     */
    private static int maxHeight = maxSize * 5 / 8;

    /**
     * Returns 1 / sampleSize, where sampleSize is the smallest power of two that brings the longer
     * side down to its target. The setting's priority chooses the target: 2 keeps the source size,
     * 1 uses a 3 MiB budget and any other value a 15 MiB budget. For example, 4000x3000 at 4 bytes
     * per pixel gives 16,000,000 against 3,145,728, so scale1 is about 0.197 and its square root
     * about 0.443. The target width is then 1773, and 4000 needs halving twice, so the result is
     * 0.25.
     */
    public static float sampleScale(Context context, final int srcWidth, final int srcHeight, final int bytesPerPixel) {

        int targetWidth = maxWidth;
        int targetHeight = maxHeight;

        final int priority = SettingActivity.getPriority(context);

        if (priority == 2) {
            targetWidth = srcWidth;
            targetHeight = srcHeight;
        } else if (priority == 1) {
            final int MAX_SIZE = 3 * 1024 * 1024;
            // The long cast keeps the width*height*bytes product from overflowing int. A zero
            // product makes the float division infinite, which the clamp then reduces to 1.
            float scale1 = 1.0f * MAX_SIZE / ((long) srcWidth * srcHeight * bytesPerPixel / 3);
            if (scale1 > 1.0f)
                scale1 = 1.0f;
            // scale1 is a ratio of areas, so its square root gives the matching scale for each
            // side.
            float scale = (float) Math.sqrt(scale1);
            targetWidth = (int) (srcWidth * scale);
            targetHeight = (int) (srcHeight * scale);
        } else {
            final int MAX_SIZE = 15 * 1024 * 1024;
            float scale1 = 1.0f * MAX_SIZE / ((long) srcWidth * srcHeight * bytesPerPixel / 3);
            if (scale1 > 1.0f)
                scale1 = 1.0f;
            float scale = (float) Math.sqrt(scale1);
            targetWidth = (int) (srcWidth * scale);
            targetHeight = (int) (srcHeight * scale);
        }

        int sampleSize = 1;
        int w;
        int h;
        // Only the longer side is tested: landscape and square images are checked by width,
        // portrait images by height. If the source already fits, sampleSize stays 1.
        if (srcWidth >= srcHeight) {
            while (srcWidth / (float) sampleSize > targetWidth) {
                sampleSize *= 2;
            }
            w = srcWidth / sampleSize;
            h = srcHeight / sampleSize;
        } else {
            while (srcHeight / (float) sampleSize > targetHeight) {
                sampleSize *= 2;
            }
            w = srcWidth / sampleSize;
            h = srcHeight / sampleSize;
        }

        return 1f / sampleSize;
    }

    /**
     * The pixel budget is 1,048,576, or the stored safe size when that is nonzero and smaller.
     * Both sides are divided by growing powers of two until their product fits. For example,
     * 3000x2000 becomes 1500x1000 (1.5M, still too large) and then 750x500, which is returned.
     */
    public static Point scaledSize(Context context, final int width, final int height) {
        int safely = 1024 * 1024;
        int size = PrefsDialogHelper.getSafelySize(context);
        if (size != 0) {
            safely = Math.min(size, safely);
        }
        int sampleSize = 1;
        int w = width;
        int h = height;
        while (w * h > safely) {
            sampleSize *= 2;
            w = width / sampleSize;
            h = height / sampleSize;
        }
        return new Point(w, h);
    }

    /**
     * Returns null for a null context or Uri. Schemes other than content and file come back
     * unchanged. On success the result carries w, h, r, p, m and v=false, which marks it as an
     * image.
     */
    public static Uri resolveImageUri(Context context, Uri imageUri) {
        if (context == null || imageUri == null) {
            return null;
        }

        int w = getWidth(imageUri);
        if (w > 0) {
            return imageUri;
        }

        String data = "";
        int orientation = 0;

        int width = 0;
        int height = 0;
        String mimeType = "";

        if (imageUri.toString().startsWith("content")) {
            try {
                String[] proj = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
                Cursor cursor = context.getContentResolver().query(imageUri, proj, null, null, null);
                if (cursor != null) {
                    try {
                        // The moveToFirst result is not checked; reading an empty cursor throws,
                        // and the outer catch then returns the Uri unchanged.
                        cursor.moveToFirst();
                        data = cursor.getString(0);
                        orientation = cursor.getInt(1);
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                return imageUri;
            }

            ParcelFileDescriptor pfd = null;
            try {
                pfd = context.getContentResolver().openFileDescriptor(imageUri, "r");
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth, outHeight and outMimeType without loading
                // pixel data.
                options.inJustDecodeBounds = true;

                BitmapManager.getInstance().decodeFile(pfd.getFileDescriptor(), options);

                width = options.outWidth;
                height = options.outHeight;
                mimeType = options.outMimeType;

            } catch (FileNotFoundException e) {
                return imageUri;
            } finally {
                ImageUtil.closeQuietly(pfd);
            }
        } else if (imageUri.toString().startsWith("file")) {
            // File Uris have no media store row, so their orientation stays 0 and the path comes
            // straight from the Uri.
            data = imageUri.getPath();
            ParcelFileDescriptor pfd = null;
            try {
                pfd = context.getContentResolver().openFileDescriptor(imageUri, "r");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapManager.getInstance().decodeFile(pfd.getFileDescriptor(), options);

                width = options.outWidth;
                height = options.outHeight;
                mimeType = options.outMimeType;

            } catch (FileNotFoundException e) {
                return imageUri;
            } finally {
                ImageUtil.closeQuietly(pfd);
            }
        } else {
            return imageUri;
        }

        {
            return appendMediaOptions(imageUri, width, height, orientation, data, mimeType, false);
        }
    }

    public static Uri baseUri(Uri uri) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        builder.encodedAuthority(uri.getEncodedAuthority());
        builder.encodedPath(uri.getEncodedPath());
        return builder.build();
    }

    public static Uri appendImageOptions(Uri uri, int w, int h, int r, String path, int x, int y) {
        Uri newUri = baseUri(uri);
        Uri.Builder builder = newUri.buildUpon();
        builder.appendQueryParameter("w", Integer.toString(w));
        builder.appendQueryParameter("h", Integer.toString(h));
        builder.appendQueryParameter("r", Integer.toString(r));
        builder.appendQueryParameter("x", Integer.toString(x));
        builder.appendQueryParameter("y", Integer.toString(y));
        builder.appendQueryParameter("p", path);
        return builder.build();
    }

    public static Uri appendVideoOptions(Uri uri, int w, int h, int r, String path, String mimeType, long st, long et, int frameRate, boolean main) {
        Uri newUri = baseUri(uri);
        Uri.Builder builder = newUri.buildUpon();
        builder.appendQueryParameter("w", Integer.toString(w));
        builder.appendQueryParameter("h", Integer.toString(h));
        builder.appendQueryParameter("r", Integer.toString(r));
        builder.appendQueryParameter("p", path);
        builder.appendQueryParameter("m", mimeType);
        builder.appendQueryParameter("st", Long.toString(st));
        builder.appendQueryParameter("et", Long.toString(et));
        builder.appendQueryParameter("fps", Integer.toString(frameRate));
        builder.appendQueryParameter("v", Boolean.toString(main));
        return builder.build();
    }

    public static Uri appendMediaOptions(Uri uri, int w, int h, int r, String path, String mimeType, boolean main) {
        Uri newUri = baseUri(uri);
        Uri.Builder builder = newUri.buildUpon();
        builder.appendQueryParameter("w", Integer.toString(w));
        builder.appendQueryParameter("h", Integer.toString(h));
        builder.appendQueryParameter("r", Integer.toString(r));
        builder.appendQueryParameter("p", path);
        builder.appendQueryParameter("m", mimeType);
        builder.appendQueryParameter("v", Boolean.toString(main));
        return builder.build();
    }

    /**
     * Unlike the other append methods this keeps the existing query, so keys add up.
     * getQueryParameter returns the first value of a repeated key.
     */
    public static Uri appendRotation(Uri uri, int r, boolean main) {
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("r", Integer.toString(r));
        builder.appendQueryParameter("v", Boolean.toString(main));
        return builder.build();
    }

    /**
     * This uses its own keys (id, r, mt, sp) and an integer mime type, none of which the getters
     * below read except r.
     */
    public static Uri appendIdOptions(Uri uri, long id, int rotation, int mimeType, String data) {
        Uri newUri = baseUri(uri);
        Uri.Builder builder = newUri.buildUpon();
        builder.appendQueryParameter("id", Long.toString(id));
        builder.appendQueryParameter("r", Integer.toString(rotation));
        builder.appendQueryParameter("mt", Integer.toString(mimeType));
        builder.appendQueryParameter("sp", data);
        return builder.build();
    }

    /**
     * Derives the extension from the URL text only; the result is null when MimeTypeMap has no
     * mapping for it.
     */
    public static String getMimeType(String url) {
        String mime = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mime;
    }

    public static String buildImageUrl(String origin, int w, int h, int rotation) {
        // The values are not encoded, so for example origin "a/b.png" with 10, 20, 90 gives
        // "a/b.png?w=10&h=20&r=90".
        return String.format("%s?w=%d&h=%d&r=%d", origin, w, h, rotation).toString();
    }

    public static int getRotation(Uri imageUri) {
        int rotation = 0;
        String sRotation;
        try {
            // A missing "r" makes getQueryParameter return null, so trim throws and the catch
            // leaves the default 0; a non-numeric value does the same. Every getter below uses
            // this pattern.
            sRotation = imageUri.getQueryParameter("r").trim();
            rotation = Integer.parseInt(sRotation);
        } catch (Exception e) {
        }
        return rotation;
    }

    /**
     * Like resolveImageUri, this tests the start of the Uri text, so only content Uris take the
     * media store branch.
     */
    public static Uri resolveVideoUri(Context context, Uri videoUri) {
        if (context == null || videoUri == null) {
            return null;
        }

        // A positive width means the Uri was already resolved, which makes repeated calls cheap.
        int w = getWidth(videoUri);
        if (w > 0) {
            return videoUri;
        }

        String path = "";

        int width = 0;
        int height = 0;
        // This default survives for file Uris; on content Uris the column value replaces it.
        String mimeType = "video/mp4";
        long duration = 0;

        if (videoUri.toString().startsWith("content")) {

            try {

                // RESOLUTION is read as "WIDTHxHEIGHT" text. If it is null or malformed, the
                // exception returns the Uri unchanged and the MediaPlayer fallback is skipped.
                String[] proj = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.RESOLUTION};
                Cursor cursor = context.getContentResolver().query(videoUri, proj, null, null, null);
                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        path = cursor.getString(0);
                        mimeType = cursor.getString(1);
                        // The duration is in milliseconds and is multiplied by 1000, so the stored
                        // end time is in microseconds; for example, 5000 ms becomes 5,000,000. The
                        // MediaPlayer path uses the same conversion.
                        duration = cursor.getInt(2) * 1000L;
                        String[] args = cursor.getString(3).split("x");
                        width = Integer.parseInt(args[0]);
                        height = Integer.parseInt(args[1]);
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                return videoUri;
            }

        } else if (videoUri.toString().startsWith("file")) {
            path = videoUri.getPath();
        }

        // Probes the video when any value is still zero, as always happens for file Uris. On
        // failure the error is logged and the values stay zero, and release runs on every path.
        if (width == 0 || height == 0 || duration == 0) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(context, videoUri);
                player.prepare();
                width = player.getVideoWidth();
                height = player.getVideoHeight();
                duration = player.getDuration() * 1000L;
            } catch (Exception e) {
                AppLogger.errorWithCause("UriUtil", e, " UriUtil ");
            } finally {
                player.release();
            }
        }

        // The Uri is rewritten only when width, height and duration are all known. It then covers
        // the whole clip from 0 to the duration, with rotation 0 and fps 0. For these Uris getFps
        // therefore returns 0, not its default of 10.
        if (width != 0 && height != 0 && duration != 0) {
            return appendVideoOptions(videoUri, width, height, 0, path, mimeType, 0, duration, 0, true);
        }

        return videoUri;
    }

    public static int getFps(Uri imageUri) {
        // 10 is returned only when "fps" is absent or not a number.
        int fps = 10;
        String str;
        try {
            str = imageUri.getQueryParameter("fps").trim();
            fps = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return fps;
    }

    public static int getHeight(Uri imageUri) {
        int h = 0;
        String sH;
        try {
            sH = imageUri.getQueryParameter("h").trim();
            h = Integer.parseInt(sH);
        } catch (Exception e) {
        }
        return h;
    }

    /**
     * 0 here means "not resolved yet" to both resolve methods.
     */
    public static int getWidth(Uri imageUri) {
        int w = 0;
        String sw;
        try {
            sw = imageUri.getQueryParameter("w").trim();
            w = Integer.parseInt(sw);
        } catch (Exception e) {
        }

        return w;
    }


    public static int getOffsetX(Uri imageUri) {
        int offsetX = 0;
        String sX;
        try {
            sX = imageUri.getQueryParameter("x").trim();
            offsetX = Integer.parseInt(sX);
        } catch (Exception e) {
        }

        return offsetX;
    }

    public static int getOffsetY(Uri imageUri) {
        int offsetY = 0;
        String sY;
        try {
            sY = imageUri.getQueryParameter("y").trim();
            offsetY = Integer.parseInt(sY);
        } catch (Exception e) {
        }

        return offsetY;
    }

    public static long getStartTime(Uri videoUri) {
        long startTime = 0;
        String sStartTime;
        try {
            sStartTime = videoUri.getQueryParameter("st").trim();
            startTime = Long.parseLong(sStartTime);
        } catch (Exception e) {
        }

        return startTime;
    }

    public static long getEndTime(Uri videoUri) {
        long endTime = 0;
        String sET;
        try {
            sET = videoUri.getQueryParameter("et").trim();
            endTime = Long.parseLong(sET);
        } catch (Exception e) {
        }

        return endTime;
    }

    /**
     * The value is not trimmed. A literal "null" string is turned back into null, so callers see
     * null both for a missing path and for a stored "null".
     */
    public static String getFilePath(Uri imageUri) {
        String filePath = null;
        try {
            filePath = imageUri.getQueryParameter("p");
            AppLogger.info("UriUtil", " UriUtil path  = " + filePath);
            if ("null".equals(filePath)) {
                filePath = null;
            }
        } catch (Exception e) {
        }

        return filePath;
    }

    public static String getMimeTypeParam(Uri imageUri) {
        String mimeType = null;
        try {
            mimeType = imageUri.getQueryParameter("m");
        } catch (Exception e) {
        }

        return mimeType;
    }

    /**
     * parseBoolean is true only for "true" in any case; a missing or other value gives false.
     */
    public static boolean getVideoFlag(Uri imageUri) {
        boolean isVideo = false;
        try {
            String sflag = imageUri.getQueryParameter("v").trim();
            isVideo = Boolean.parseBoolean(sflag);
        } catch (Exception e) {
        }

        return isVideo;
    }

}

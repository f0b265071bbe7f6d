/*
 * Bitmap helpers for decoding, cropping, recolouring, resizing, merging and saving images.
 * Decoding goes from a content Uri to a ParcelFileDescriptor. It reads the bounds first, derives a
 * power-of-two or multiple-of-eight sample size, then decodes through BitmapManager. Shape
 * cropping copies a rectangle, remaps near-black pixels so none is exactly zero, then clears
 * everything outside a circle or rounded rectangle. drawOverlay and cropRoundedWithFill build on
 * that crop, either pasting it onto a background or filling the cleared area. Several methods
 * recycle their input when a flag asks for it, so a caller must not use a bitmap it passed that
 * way.
 */
package com.fenvidor.media.gifmaker.util.uri;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.BitmapManager;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {
    /**
     * Sixteen shared Porter-Duff transfer modes, indexed in the same order as XFERMODE_NAMES, so
     * entry i of one matches entry i of the other; the static block at the end of the class fills
     * them when the class loads.
     */
    public static final Xfermode[] XFERMODES = new Xfermode[16];
    private static final String[] XFERMODE_NAMES = {"Clear", "Src", "Dst", "SrcOver", "DstOver", "SrcIn", "DstIn",
            "SrcOut", "DstOut", "SrcATop", "DstATop", "Xor", "Darken", "Lighten", "Multiply", "Screen"};

    // Binary search for the largest byte count that can still be decoded without running out of memory,
    // giving up once the time budget since the start time has passed.
    public static int findDecodableSize(int low, int mid, int high, long startNanos) {
        // Computed up front so the timeout path can return it without probing; each catch
        // recomputes the same value.
        int lowerMid = (low + mid) / 2;
        try {
            // The budget is 5,000,000 ns, or 5 ms, measured from startNanos, a System.nanoTime()
            // value. Once it is spent, the midpoint of low and mid is returned untested.
            if (System.nanoTime() - startNanos > 5000000) {
                return lowerMid;
            }
            // The probe allocates mid bytes. An OutOfMemoryError here sends the search to the lower
            // half.
            BitmapFactory.decodeByteArray(new byte[mid], 0, mid);
            // On success mid becomes the lower bound. For example, (0, 100, 200) next probes (100,
            // 150, 200), and on failure it probes (0, 50, 100) instead.
            int upperMid = (mid + high) / 2;
            // mid equals upperMid once high is at most one above mid, so no untested value remains
            // above it and mid is the answer.
            if (mid == upperMid) {
                return mid;
            }
            return findDecodableSize(mid, upperMid, high, startNanos);
        } catch (OutOfMemoryError unused) {
            lowerMid = (low + mid) / 2;
            // The search stops when the midpoint can no longer move away from low.
            return low != lowerMid ? findDecodableSize(low, lowerMid, mid, startNanos) : lowerMid;
        } catch (Exception unused2) {
            lowerMid = (low + mid) / 2;
            return low != lowerMid ? findDecodableSize(low, lowerMid, mid, startNanos) : lowerMid;
        }
    }

    public static BitmapFactory.Options createOptions() {
        return new BitmapFactory.Options();
    }

    /**
     * Returns null instead of throwing when the Uri cannot be opened for reading, so callers test
     * for null.
     */
    private static ParcelFileDescriptor openDescriptor(Uri uri, ContentResolver contentResolver) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
        } catch (IOException unused) {
        }
        return parcelFileDescriptor;
    }

    /**
     * Logs and swallows any failure, including errors, so it can sit in a finally block without
     * replacing an exception already in flight.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                Log.e("ImageUtil", " closeSilently  ", e);
            }
        }
    }

    /** Decodes a raw GIF resource as a Movie and closes its stream. */
    public static Movie decodeMovie(Resources resources, int resId) {
        InputStream is = resources.openRawResource(resId);
        try {
            return Movie.decodeStream(is);
        } finally {
            closeSilently(is);
        }
    }

    /**
     * Rounds the raw factor up: at most 8 goes to the next power of two, e.g. 3 gives 4 and 6
     * gives 8; above 8 goes to the next multiple of 8, e.g. 12 gives 16 and 17 gives 24.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int rawSampleSize = calculateRawSampleSize(options, minSideLength, maxNumOfPixels);
        if (rawSampleSize <= 8) {
            int sampleSize = 1;
            while (sampleSize < rawSampleSize) {
                sampleSize <<= 1;
            }
            return sampleSize;
        }
        return ((rawSampleSize + 7) / 8) * 8;
    }

    /**
     * Needs outWidth and outHeight from a bounds pass. With both limits it returns the larger
     * factor, e.g. 6 from sides and 4 from pixels gives 6; with only a pixel cap it returns
     * pixelCapSize; with only a side length, sideLimitSize but at least 1 (a side longer than the
     * image gives 0, then 1); with neither, 1.
     */
    private static int calculateRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        // maxNumOfPixels caps the pixel count, with -1 meaning no cap. For example, 4000x3000 with
        // maxNumOfPixels = 1,000,000 gives ceil(sqrt(12)) = 4.
        int pixelCapSize = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt((width * height) / maxNumOfPixels));
        // minSideLength is a minimum side length, with -1 meaning none. For example, 4000x3000 with
        // minSideLength = 500 gives min(8, 6) = 6.
        int sideLimitSize = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength));
        if (sideLimitSize < pixelCapSize) {
            return pixelCapSize;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        }
        return minSideLength != -1 ? sideLimitSize : pixelCapSize;
    }

    /**
     * Unlike closeSilently, drops any failure without logging; null is ignored.
     */
    public static void closeQuietly(ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (Throwable unused) {
            }
        }
    }

    /**
     * Two passes over one descriptor: a bounds-only decode fills outWidth, outHeight and
     * outMimeType, then the real decode uses the sample size derived from them. The descriptor is
     * opened from the Uri only when none is passed, and it is closed on every path, even when the
     * caller supplied it. Returns null when it cannot open, when the bounds pass fails or is
     * cancelled, or when decoding runs out of memory.
     */
    public static Bitmap decodeDescriptor(int minSideLength, int maxNumOfPixels, Uri uri, ContentResolver contentResolver, ParcelFileDescriptor parcelFileDescriptor, BitmapFactory.Options options, boolean z) {
        Bitmap bitmap = null;
        try {
            if (parcelFileDescriptor == null) {
                parcelFileDescriptor = openDescriptor(uri, contentResolver);
            }
            if (parcelFileDescriptor == null) {
                return null;
            }
            if (options == null) {
                options = createOptions();
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // First pass only reads the bounds.
            options.inJustDecodeBounds = true;
            BitmapManager.getInstance().decodeFile(fileDescriptor, options);
            // mCancel is raised through Options.requestCancelDecode, and an outWidth or outHeight
            // of -1 means the bounds pass could not read the image.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
            options.inJustDecodeBounds = false;
            options.inDither = true;
            // Non-PNG types decode at 16 bits per pixel without alpha, halving memory; PNG and an
            // unknown type keep ARGB_8888 so transparency survives.
            if (options.outMimeType != null && !"image/png".equalsIgnoreCase(options.outMimeType)) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            } else {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }
            bitmap = BitmapManager.getInstance().decodeFile(fileDescriptor, options);
        } catch (OutOfMemoryError e) {
            Log.e("ImageUtil", "Got oom exception ", e);
        } finally {
            closeQuietly(parcelFileDescriptor);
        }
        return bitmap;
    }

    /**
     * Opens the Uri itself and hands the descriptor on; with z set a fresh Options object is
     * passed, otherwise decodeDescriptor creates one. An IOException while opening yields null.
     */
    public static Bitmap decodeUri(int minSideLength, int maxNumOfPixels, Uri uri, ContentResolver contentResolver, boolean z) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            return decodeDescriptor(minSideLength, maxNumOfPixels, uri, contentResolver, parcelFileDescriptor, z ? createOptions() : null, false);
        } catch (IOException unused) {
            return null;
        } finally {
            closeQuietly(parcelFileDescriptor);
        }
    }

    /**
     * Rotates about the centre with filtering, and createBitmap sizes the output to the rotated
     * bounds, so 90 degrees on 200x100 gives 100x200. The source is recycled only when a distinct
     * bitmap came back and recycle is set; zero degrees, a null bitmap or running out of memory
     * return the input unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees, boolean recycle) {
        if (degrees != 0.0f && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != rotated) {
                    if (recycle) {
                        bitmap.recycle();
                    }
                    return rotated;
                }
            } catch (OutOfMemoryError e) {
                Log.e("ImageUtil", " OutOfMemoryError : rotate ", e);
                return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * background, when given, becomes the background, and the crop is drawn onto it at the
     * rectangle's top-left.
     */
    public static Bitmap drawOverlay(Bitmap bitmap, int shape, RectF rectF, int radiusPercent, Bitmap background, boolean recycleSource) {
        Bitmap cropped;
        if (bitmap == null || rectF == null) {
            cropped = bitmap;
        } else {
            // cropRounded recycles bitmap when recycleSource is set, so bitmap must not be used
            // after this call.
            cropped = cropRounded(bitmap, shape, rectF, radiusPercent, recycleSource);
            if (background != null) {
                Rect rect = new Rect();
                rectF.round(rect);
                Bitmap merged = mergeWithOffset(background, cropped, rect.left, rect.top);
                if (merged != null) {
                    // Only the intermediate crop is recycled; mergeWithOffset draws into a new
                    // bitmap, so background is left as the caller's.
                    cropped.recycle();
                    return merged;
                }
            }
        }
        return cropped;
    }

    // Crops to the rectangle; shape 2 cuts out a circle, any other non-zero shape a rounded rectangle
    // whose corner radius is a percentage of half the shorter side.
    private static Bitmap cropRounded(Bitmap bitmap, int shape, RectF rectF, int radiusPercent, boolean recycleSource) {
        Bitmap recoloured;
        // Shape 0 with no rectangle has nothing to do; shape 0 with a rectangle becomes a plain
        // crop returned before any masking.
        if (bitmap == null || bitmap.isRecycled() || (shape == 0 && rectF == null)) {
            return bitmap;
        }
        if (rectF == null) {
            // A shape with no rectangle applies to the whole bitmap.
            rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        Rect rect = new Rect();
        rectF.round(rect);
        int width = rect.width();
        int height = rect.height();
        Bitmap.Config config = bitmap.getConfig();
        // A shaped result needs alpha for the cleared area, so ARGB_8888 is forced; an opaque
        // unshaped source keeps its config, or RGB_565 when it reports none.
        if (bitmap.hasAlpha() || shape != 0) {
            config = Bitmap.Config.ARGB_8888;
        } else if (config == null) {
            config = Bitmap.Config.RGB_565;
        }
        Bitmap copy = Bitmap.createBitmap(width, height, config);
        copy.setHasAlpha(true);
        Canvas canvas = new Canvas(copy);
        Rect destRect = new Rect(0, 0, width, height);
        // Copies just the rounded rectangle of the source, one to one, into the new bitmap at the
        // origin.
        canvas.drawBitmap(bitmap, rect, destRect, null);
        // The source is no longer needed once copied, so it can be recycled here even though
        // masking still follows.
        if (recycleSource && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (shape == 0) {
            return copy;
        }
        // Each pixel whose RGB is close to black, including a fully transparent 0, gets a fixed
        // non-zero colour, so afterwards no pixel is exactly 0 and cropRoundedWithFill can treat 0
        // as cleared. The copy is mutable, so replaceColor edits it in place and returns it.
        recoloured = replaceColor(copy, 0, -15790321);
        Canvas maskCanvas = new Canvas(recoloured);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        Path path = new Path();
        if (shape == 2) {
            // The radius is half the width, so on a bitmap taller than wide the bands above and
            // below the circle fall outside it and are cleared.
            path.addCircle(width / 2.0f, height / 2.0f, width / 2.0f, Path.Direction.CW);
        } else {
            // For example, a 200x100 rectangle with radiusPercent = 50 gives 50 * 100 / 2 / 100 =
            // 25 px.
            float radius = (radiusPercent * Math.min(rectF.width(), rectF.height())) / 2.0f / 100.0f;
            path.addRoundRect(new RectF(destRect), radius, radius, Path.Direction.CW);
        }
        // Both branches limit drawing to the area outside the path; clipPath with DIFFERENCE is
        // the form used before API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            maskCanvas.clipOutPath(path);
        } else {
            maskCanvas.clipPath(path, Region.Op.DIFFERENCE);
        }
        maskCanvas.drawPaint(paint);
        // CLEAR ignores the colour and sets every pixel in the clip, the outside of the shape, to
        // 0.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        return recoloured;
    }

    /**
     * Edits a mutable bitmap in place; an immutable one is copied into a mutable ARGB_8888 bitmap
     * and the input is recycled, so callers must use the returned bitmap. Alpha is not compared,
     * and a replaced pixel takes toColor's alpha too. The pixel array costs width times height
     * ints, e.g. 4 MB for 1000x1000.
     */
    public static Bitmap replaceColor(Bitmap bitmap, int fromColor, int toColor) {
        Bitmap target;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (!bitmap.isMutable()) {
                target = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                new Canvas(target).drawBitmap(bitmap, 0.0f, 0.0f, null);
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                target.setHasAlpha(true);
            } else {
                target = bitmap;
            }
            int[] pixels = new int[(width * height)];
            target.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < width * height; i++) {
                if (isSimilarColor(pixels[i], fromColor)) {
                    pixels[i] = toColor;
                }
            }
            target.setPixels(pixels, 0, width, 0, 0, width, height);
            bitmap = target;
        }
        return bitmap;
    }

    // Mean squared RGB difference below 256.
    protected static boolean isSimilarColor(int color, int other) {
        // Alpha is masked off. For example, black against 0x0F0F0F differs by 15 per channel: 225
        // * 3 / 3 = 225, similar; against 0x101010 it gives 256, not similar. Integer division
        // truncates, so a sum of 767 still gives 255.
        return ((((((color >> 16) & 255) - ((other >> 16) & 255)) * (((color >> 16) & 255) - ((other >> 16) & 255))) + ((((color >> 8) & 255) - ((other >> 8) & 255)) * (((color >> 8) & 255) - ((other >> 8) & 255)))) + ((((color >> 0) & 255) - ((other >> 0) & 255)) * (((color >> 0) & 255) - ((other >> 0) & 255)))) / 3 < 256;
    }

    /**
     * Returns the input unchanged when it is null, recycled, or shape 0 without a rectangle;
     * otherwise returns the crop, and the input may have been recycled.
     */
    public static Bitmap cropRoundedWithFill(Bitmap bitmap, int shape, RectF rectF, int radiusPercent, int fillColor, boolean recycleSource) {
        if (bitmap != null) {
            if (!bitmap.isRecycled() && (shape != 0 || rectF != null)) {
                if (rectF == null) {
                    rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
                Bitmap cropped = cropRounded(bitmap, shape, rectF, radiusPercent, recycleSource);
                // fillColor fills exactly-zero pixels, which is the cleared area outside the shape.
                if (fillColor != 0) {
                    // The crop was sized from the same rounded rectangle, so these dimensions
                    // match cropped.
                    Rect rect = new Rect();
                    rectF.round(rect);
                    int width = rect.width();
                    int height = rect.height();
                    int[] pixels = new int[(width * height)];
                    cropped.getPixels(pixels, 0, width, 0, 0, width, height);
                    for (int i = 0; i < pixels.length; i++) {
                        // With shape 0 no recolouring happened, so source pixels that were already
                        // exactly 0 are filled as well.
                        if (pixels[i] == 0) {
                            pixels[i] = fillColor;
                        }
                    }
                    cropped.setPixels(pixels, 0, width, 0, 0, width, height);
                }
                return cropped;
            }
        }
        return bitmap;
    }

    /**
     * Returns path on success and null when either argument is null or writing fails; the parent
     * directory must exist, as FileOutputStream does not create it.
     */
    public static String saveBitmap(Bitmap bitmap, String path, Context context) {
        if (bitmap == null || path == null) {
            return null;
        }
        AppLogger.info("ImageUtil", " saveBitmap  w %d,  h %d", bitmap.getWidth(), bitmap.getHeight());
        File file = new File(path);
        String name = file.getName();
        OutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(file), 4096);
            // Only a lower-case .png ending selects PNG; any other name, .PNG included, is written
            // as JPEG at quality 100, which keeps no alpha.
            if (name.endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
            stream.flush();
            // With a context the file is also inserted into the MediaStore images collection,
            // titled by its name without extension; a failure there also makes the method return
            // null.
            if (context != null) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), path, FileUtil.getFileNameWithoutExtension(path), null);
            }
        } catch (Exception e) {
            AppLogger.verbose("ImageUtil", "  saveBitmap ", e);
            return null;
        } finally {
            // Runs on every path, so the log shows whether a file was left behind even when saving
            // failed.
            AppLogger.info("ImageUtil", " saveBitmap  exists %s  ", file.exists());
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return path;
    }

    // Scales the bitmap to fit inside the target size (centred, letterboxed), then rotates it.
    public static Bitmap fitToSize(Bitmap bitmap, int rotation, int targetWidth, int targetHeight, boolean force, boolean recycle) {
        if (bitmap != null) {
            if (!bitmap.isRecycled() && targetWidth != 0 && targetHeight != 0) {
                // Only results of 90 or 270 after % 360 swap the target sides, e.g. 450 gives 90.
                // The image is then drawn at the swapped size, so target 300x200 at 90 degrees
                // draws 200x300 and the rotation returns 300x200.
                int degrees = rotation % 360;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (degrees == 90 || degrees == 270) {
                    int swap = targetWidth;
                    targetWidth = targetHeight;
                    targetHeight = swap;
                }
                // force redraws even when the size already matches and there is no rotation.
                if (force || width != targetWidth || height != targetHeight || degrees != 0) {
                    float aspectRatio = ((float) width) / ((float) height);
                    float boxWidth = targetWidth;
                    float boxHeight = targetHeight;
                    // The image is scaled to fit inside the target. For example, 400x200 into
                    // 300x300 gives scale = 0.75, which is 300x150, offset (0, 75).
                    float scale = aspectRatio < boxWidth / boxHeight ? boxHeight / height : boxWidth / width;
                    float[] offsets = new float[2];
                    // The offsets centre the scaled image: the axis that fills the box gets 0, the
                    // other gets half the spare space.
                    offsets[0] = Math.max(0.0f, boxWidth - (width * scale)) / 2.0f;
                    offsets[1] = Math.max(0.0f, boxHeight - (scale * height)) / 2.0f;
                    int left = (int) offsets[0];
                    int top = (int) offsets[1];
                    Bitmap.Config config = bitmap.getConfig();
                    // getConfig can return null; the fallback then follows the alpha flag.
                    if (config == null) {
                        config = bitmap.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                    }
                    AppLogger.warn("ImageUtil", " transform2 getConfig  %s   %s ", bitmap, bitmap.getConfig());
                    Bitmap fitted = Bitmap.createBitmap(targetWidth, targetHeight, config);
                    Canvas canvas = new Canvas(fitted);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // The destination is the box inset by left and top on both sides, so its size
                    // equals the scaled image up to truncation.
                    canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(left, top, targetWidth - left, targetHeight - top), null);
                    if (recycle && fitted != bitmap) {
                        bitmap.recycle();
                    }
                    // With recycle set, rotateBitmap also recycles the intermediate bitmap.
                    return rotateBitmap(fitted, (float) degrees, recycle);
                }
            }
        }
        return bitmap;
    }

    /**
     * Builds a new bitmap big enough for both. A negative offset grows the canvas on that side and
     * shifts base by the same amount, and the far edges grow until overlay fits. For example, base
     * 100x100 and overlay 50x50 at (-10, 90) give 110x140, with base at (10, 0) and overlay at (0,
     * 90). Areas base does not cover stay white. Neither input is recycled, and the config comes
     * from base.
     */
    public static Bitmap mergeWithOffset(Bitmap base, Bitmap overlay, int left, int top) {
        int width = base.getWidth();
        int height = base.getHeight();
        Bitmap.Config config = base.getConfig();
        int padX = 0;
        if (left < 0) {
            padX = -left;
            width += padX;
            left = 0;
        }
        int padY = 0;
        if (top < 0) {
            padY = -top;
            height += padY;
            top = 0;
        }
        if (width < overlay.getWidth() + left) {
            width = left + overlay.getWidth();
        }
        if (height < overlay.getHeight() + top) {
            height = top + overlay.getHeight();
        }
        Bitmap merged = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(merged);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, paint);
        // SRC_IN over the opaque white fill yields base's own pixels and alpha, so transparent
        // parts of base come out transparent rather than white.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(base, (float) padX, (float) padY, paint);
        paint.setAntiAlias(true);
        // overlay is drawn on top of base with default source-over blending and no paint.
        canvas.drawBitmap(overlay, (float) left, (float) top, null);
        return merged;
    }

    static {
        XFERMODES[0] = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        XFERMODES[1] = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        XFERMODES[2] = new PorterDuffXfermode(PorterDuff.Mode.DST);
        XFERMODES[3] = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        XFERMODES[4] = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        XFERMODES[5] = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        XFERMODES[6] = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        XFERMODES[7] = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        XFERMODES[8] = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        XFERMODES[9] = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        XFERMODES[10] = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        XFERMODES[11] = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        XFERMODES[12] = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        XFERMODES[13] = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        XFERMODES[14] = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        XFERMODES[15] = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    }
}

package com.fenvidor.media.gifmaker.util.uri;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
import java.io.OutputStream;

public class ImageUtil {
    /**
     * Filled in the static block below, in the same order as XFERMODE_NAMES, so index n matches
     * name n.
     */
    public static final Xfermode[] XFERMODES = new Xfermode[16];
    private static final String[] XFERMODE_NAMES = {"Clear", "Src", "Dst", "SrcOver", "DstOver", "SrcIn", "DstIn",
            "SrcOut", "DstOut", "SrcATop", "DstATop", "Xor", "Darken", "Lighten", "Multiply", "Screen"};

    // Binary search for the largest byte count that can still be decoded without running out of memory,
    // giving up once the time budget since the start time has passed.
    public static int findDecodableSize(int i, int i2, int i3, long j) {
        int i4 = (i + i2) / 2;
        try {
            // The budget is 5,000,000 ns, or 5 ms, measured from j, a System.nanoTime() value.
            // Once it is spent, the midpoint of i and i2 is returned untested.
            if (System.nanoTime() - j > 5000000) {
                return i4;
            }
            // The probe allocates i2 bytes. An OutOfMemoryError here sends the search to the lower
            // half.
            BitmapFactory.decodeByteArray(new byte[i2], 0, i2);
            // On success i2 becomes the lower bound. For example, (0, 100, 200) next probes (100,
            // 150, 200), and on failure it probes (0, 50, 100) instead.
            int i5 = (i2 + i3) / 2;
            if (i2 == i5) {
                return i2;
            }
            return findDecodableSize(i2, i5, i3, j);
        } catch (OutOfMemoryError unused) {
            i4 = (i + i2) / 2;
            // The search stops when the midpoint can no longer move away from i.
            return i != i4 ? findDecodableSize(i, i4, i2, j) : i4;
        } catch (Exception unused2) {
            i4 = (i + i2) / 2;
            return i != i4 ? findDecodableSize(i, i4, i2, j) : i4;
        }
    }

    public static BitmapFactory.Options createOptions() {
        return new BitmapFactory.Options();
    }

    /**
     * Returns null when the uri cannot be opened for reading.
     */
    private static ParcelFileDescriptor openDescriptor(Uri uri, ContentResolver contentResolver) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
        } catch (IOException unused) {
        }
        return parcelFileDescriptor;
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                Log.e("ImageUtil", " closeSilently  ", e);
            }
        }
    }

    public static int computeSampleSize(BitmapFactory.Options options, int i, int i2) {
        int calculateRawSampleSize = calculateRawSampleSize(options, i, i2);
        // Raw sizes up to 8 round up to a power of two, so 3 becomes 4 and 5 becomes 8. Larger
        // sizes round up to a multiple of 8, so 9 becomes 16. A raw size of 0 or less gives 1.
        if (calculateRawSampleSize <= 8) {
            int i3 = 1;
            while (i3 < calculateRawSampleSize) {
                i3 <<= 1;
            }
            return i3;
        }
        return ((calculateRawSampleSize + 7) / 8) * 8;
    }

    private static int calculateRawSampleSize(BitmapFactory.Options options, int i, int i2) {
        double d = (double) options.outWidth;
        double d2 = (double) options.outHeight;
        // i2 caps the pixel count, with -1 meaning no cap. For example, 4000x3000 with i2 =
        // 1,000,000 gives ceil(sqrt(12)) = 4.
        int ceil = i2 == -1 ? 1 : (int) Math.ceil(Math.sqrt((d * d2) / ((double) i2)));
        // i is a minimum side length, with -1 meaning none. For example, 4000x3000 with i = 500
        // gives min(8, 6) = 6.
        int min = i == -1 ? 128 : (int) Math.min(Math.floor(d / ((double) i)), Math.floor(d2 / ((double) i)));
        // The pixel cap wins whenever it needs more downsampling than the side limit allows.
        if (min < ceil) {
            return ceil;
        }
        if (i2 == -1 && i == -1) {
            return 1;
        }
        return i != -1 ? min : ceil;
    }

    public static void closeQuietly(ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (Throwable unused) {
            }
        }
    }

    /**
     * The descriptor is always closed before returning, including one passed in by the caller.
     */
    public static Bitmap decodeDescriptor(int i, int i2, Uri uri, ContentResolver contentResolver, ParcelFileDescriptor parcelFileDescriptor, BitmapFactory.Options options, boolean z) {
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
            // Bounds of -1 mean the header could not be read.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            // This has to be set from the bounds pass before inJustDecodeBounds is cleared.
            options.inSampleSize = computeSampleSize(options, i, i2);
            options.inJustDecodeBounds = false;
            options.inDither = true;
            // Known non-PNG types decode to RGB_565 with no alpha. PNG and unknown types keep
            // ARGB_8888 so transparency survives.
            if (options.outMimeType != null && !"image/png".equalsIgnoreCase(options.outMimeType)) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            } else {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }
            bitmap = BitmapManager.getInstance().decodeFile(fileDescriptor, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory yields null rather than throwing.
            Log.e("ImageUtil", "Got oom exception ", e);
        } finally {
            closeQuietly(parcelFileDescriptor);
        }
        return bitmap;
    }

    public static Bitmap decodeUri(int i, int i2, Uri uri, ContentResolver contentResolver, boolean z) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            return decodeDescriptor(i, i2, uri, contentResolver, parcelFileDescriptor, z ? createOptions() : null, false);
        } catch (IOException unused) {
            return null;
        } finally {
            closeQuietly(parcelFileDescriptor);
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float f, boolean z) {
        if (f != 0.0f && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(f, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
            try {
                Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same instance, which must not be recycled.
                if (bitmap != createBitmap) {
                    if (z) {
                        bitmap.recycle();
                    }
                    return createBitmap;
                }
            } catch (OutOfMemoryError e) {
                Log.e("ImageUtil", " OutOfMemoryError : rotate ", e);
                // On OutOfMemoryError the unrotated input is returned and left unrecycled.
                return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * bitmap2, when given, becomes the background, and the crop is drawn onto it at the
     * rectangle's top-left.
     */
    public static Bitmap drawOverlay(Bitmap bitmap, int i, RectF rectF, int i2, Bitmap bitmap2, boolean z) {
        Bitmap bitmap3;
        if (bitmap == null || rectF == null) {
            bitmap3 = bitmap;
        } else {
            bitmap3 = cropRounded(bitmap, i, rectF, i2, z);
            if (bitmap2 != null) {
                Rect rect = new Rect();
                rectF.round(rect);
                Bitmap mergeWithOffset = mergeWithOffset(bitmap2, bitmap3, rect.left, rect.top);
                if (mergeWithOffset != null) {
                    // The merged copy replaces the crop, so the crop is recycled.
                    bitmap3.recycle();
                    return mergeWithOffset;
                }
            }
        }
        return bitmap3;
    }

    // Crops to the rectangle; shape 2 cuts out a circle, any other non-zero shape a rounded rectangle
    // whose corner radius is a percentage of half the shorter side.
    private static Bitmap cropRounded(Bitmap bitmap, int i, RectF rectF, int i2, boolean z) {
        Bitmap replaceColor;
        if (bitmap == null || bitmap.isRecycled() || (i == 0 && rectF == null)) {
            return bitmap;
        }
        if (rectF == null) {
            rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        Rect rect = new Rect();
        rectF.round(rect);
        int width = rect.width();
        int height = rect.height();
        Bitmap.Config config = bitmap.getConfig();
        // A shape mask needs alpha. A null config falls back to RGB_565.
        if (bitmap.hasAlpha() || i != 0) {
            config = Bitmap.Config.ARGB_8888;
        } else if (config == null) {
            config = Bitmap.Config.RGB_565;
        }
        Bitmap createBitmap = Bitmap.createBitmap(width, height, config);
        createBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(createBitmap);
        Rect rect2 = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, rect, rect2, null);
        // From here on, only the copy is used.
        if (z && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (i == 0) {
            return createBitmap;
        }
        // Pixels whose RGB is near 0 are moved to a fixed non-zero colour. Afterwards only the
        // area cleared outside the shape is exactly 0, which cropRoundedWithFill relies on.
        replaceColor = replaceColor(createBitmap, 0, -15790321);
        Canvas canvas2 = new Canvas(replaceColor);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0);
        Path path = new Path();
        if (i == 2) {
            // The circle's radius is half the width.
            path.addCircle(((float) width) / 2.0f, ((float) height) / 2.0f, ((float) width) / 2.0f, Path.Direction.CW);
        } else {
            // For example, a 200x100 rectangle with i2 = 50 gives 50 * 100 / 2 / 100 = 25 px.
            float min = (((float) i2) * Math.min(rectF.width(), rectF.height())) / 2.0f / 100.0f;
            path.addRoundRect(new RectF(rect2), min, min, Path.Direction.CW);
        }
        // The clip excludes the shape, so the clearing below only affects pixels outside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas2.clipOutPath(path);
        } else {
            canvas2.clipPath(path, Region.Op.DIFFERENCE);
        }
        canvas2.drawPaint(paint);
        canvas2.drawColor(0, PorterDuff.Mode.CLEAR);
        return replaceColor;
    }

    public static Bitmap replaceColor(Bitmap bitmap, int i, int i2) {
        Bitmap bitmap2;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // An immutable source is copied to a mutable ARGB_8888 bitmap and then recycled. A
            // mutable bitmap is edited in place.
            if (!bitmap.isMutable()) {
                bitmap2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                new Canvas(bitmap2).drawBitmap(bitmap, 0.0f, 0.0f, null);
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                bitmap2.setHasAlpha(true);
            } else {
                bitmap2 = bitmap;
            }
            // This holds one int per pixel, which is 4 * width * height bytes.
            int[] iArr = new int[(width * height)];
            bitmap2.getPixels(iArr, 0, width, 0, 0, width, height);
            for (int i3 = 0; i3 < width * height; i3++) {
                if (isSimilarColor(iArr[i3], i)) {
                    iArr[i3] = i2;
                }
            }
            bitmap2.setPixels(iArr, 0, width, 0, 0, width, height);
            bitmap = bitmap2;
        }
        return bitmap;
    }

    // Mean squared RGB difference below 256.
    protected static boolean isSimilarColor(int i, int i2) {
        // Alpha is ignored. 0x000000 against 0x0F0F0F gives 225 and matches, while against
        // 0x101010 it gives 256 and does not.
        return ((((((i >> 16) & 255) - ((i2 >> 16) & 255)) * (((i >> 16) & 255) - ((i2 >> 16) & 255))) + ((((i >> 8) & 255) - ((i2 >> 8) & 255)) * (((i >> 8) & 255) - ((i2 >> 8) & 255)))) + ((((i >> 0) & 255) - ((i2 >> 0) & 255)) * ((((i >> 0) & 255) - ((i2 >> 0) & 255)) + 0))) / 3 < 256;
    }

    public static Bitmap cropRoundedWithFill(Bitmap bitmap, int i, RectF rectF, int i2, int i3, boolean z) {
        if (bitmap != null) {
            if (!bitmap.isRecycled() && (i != 0 || rectF != null)) {
                if (rectF == null) {
                    rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
                Bitmap cropRounded = cropRounded(bitmap, i, rectF, i2, z);
                // i3 fills exactly-zero pixels, which is the cleared area outside the shape.
                if (i3 != 0) {
                    Rect rect = new Rect();
                    rectF.round(rect);
                    int width = rect.width();
                    int height = rect.height();
                    int[] iArr = new int[(width * height)];
                    cropRounded.getPixels(iArr, 0, width, 0, 0, width, height);
                    for (int i4 = 0; i4 < iArr.length; i4++) {
                        if (iArr[i4] == 0) {
                            iArr[i4] = i3;
                        }
                    }
                    cropRounded.setPixels(iArr, 0, width, 0, 0, width, height);
                }
                return cropRounded;
            }
        }
        return bitmap;
    }

    public static String saveBitmap(Bitmap bitmap, String str, Context context) {
        if (bitmap == null || str == null) {
            return null;
        }
        AppLogger.info("ImageUtil", " saveBitmap  w %d,  h %d", Integer.valueOf(bitmap.getWidth()), Integer.valueOf(bitmap.getHeight()));
        File file = new File(str);
        String name = file.getName();
        OutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(file), 4096);
            // The ".png" check is case-sensitive, and any other name is written as JPEG.
            if (name.endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
            stream.flush();
            if (context != null) {
                // A null context skips adding the file to the MediaStore.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), str, FileUtil.getFileNameWithoutExtension(str), null);
            }
        } catch (Exception e) {
            AppLogger.verbose("ImageUtil", "  saveBitmap ", e);
            // Any failure, including the MediaStore insert, returns null even if the file was
            // written.
            return null;
        } finally {
            AppLogger.info("ImageUtil", " saveBitmap  exists %s  ", Boolean.valueOf(file.exists()));
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return str;
    }

    // Scales the bitmap to fit inside the target size (centred, letterboxed), then rotates it.
    public static Bitmap fitToSize(Bitmap bitmap, int i, int i2, int i3, boolean z, boolean z2) {
        if (bitmap != null) {
            if (!bitmap.isRecycled() && i2 != 0 && i3 != 0) {
                // Negative angles keep their sign, so -90 does not swap the sides below.
                int i4 = i % 360;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // For quarter turns the target is swapped so the size after rotation matches the
                // request.
                if (i4 == 90 || i4 == 270) {
                    int i5 = i2;
                    i2 = i3;
                    i3 = i5;
                }
                // z forces a redraw even when the size already matches and there is no rotation.
                if (z || width != i2 || height != i3 || i4 != 0) {
                    float width2 = ((float) width) / ((float) height);
                    float width3 = (float) i2;
                    float height2 = (float) i3;
                    // The image is scaled to fit inside the target. For example, 400x200 into
                    // 300x300 gives f = 0.75, which is 300x150, offset (0, 75).
                    float f = width2 < width3 / height2 ? height2 / ((float) height) : width3 / ((float) width);
                    float[] fArr = new float[2];
                    float f2 = (float) width;
                    fArr[0] = Math.max(0.0f, width3 - (f2 * f)) / 2.0f;
                    fArr[1] = Math.max(0.0f, height2 - (f * ((float) height))) / 2.0f;
                    int i6 = ((int) fArr[0]) + 0;
                    int i7 = ((int) fArr[1]) + 0;
                    Bitmap.Config config = bitmap.getConfig();
                    if (config == null) {
                        config = bitmap.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                    }
                    AppLogger.warn("ImageUtil", " transform2 getConfig  %s   %s ", bitmap, bitmap.getConfig());
                    Bitmap createBitmap = Bitmap.createBitmap(i2 + 0, i3 + 0, config);
                    Canvas canvas = new Canvas(createBitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(i6 + 0, i7 + 0, (i2 - i6) - 0, (i3 - i7) - 0), null);
                    if (z2 && createBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    // With z2 set, rotateBitmap also recycles the intermediate bitmap.
                    return rotateBitmap(createBitmap, (float) i4, z2);
                }
            }
        }
        return bitmap;
    }

    public static Bitmap mergeWithOffset(Bitmap bitmap, Bitmap bitmap2, int i, int i2) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap.Config config = bitmap.getConfig();
        int i3 = 0;
        // Negative offsets grow the canvas and shift the base instead. For example, a 100x100 base
        // with a 50x50 overlay at (-10, 80) gives 110x130, with the base at (10, 0).
        if (i < 0) {
            i3 = -i;
            width += i3;
            i = 0;
        }
        int i4 = 0;
        if (i2 < 0) {
            i4 = -i2;
            height += i4;
            i2 = 0;
        }
        if (width < bitmap2.getWidth() + i) {
            width = i + bitmap2.getWidth();
        }
        if (height < bitmap2.getHeight() + i2) {
            height = i2 + bitmap2.getHeight();
        }
        Bitmap createBitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        paint.setColor(-1);
        canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, paint);
        // SRC_IN over the opaque white keeps the base's own pixels and alpha, so white remains
        // only where the canvas extends past the base.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (float) i3, (float) i4, paint);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap2, (float) i, (float) i2, null);
        return createBitmap;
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

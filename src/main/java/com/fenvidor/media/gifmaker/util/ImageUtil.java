/*
 * Decodes images from content URIs at a reduced sample size and reshapes bitmaps: rotating,
 * cropping to cover a box or fitting inside one, clipping to a shape, compositing onto a frame and
 * drawing text and sticker overlays through an offscreen FrameLayout. decodeSampledUri opens a
 * descriptor and passes it to decodeSampledDescriptor, which reads the bounds, gets a sample size
 * from calculateInSampleSize (built on computeSampleSize) and decodes again. cropAndScale starts
 * with rotateBitmap, rotateAndFit ends with it, and clipToShape hands its result to overlayBitmap.
 * Methods with a recycle flag free their input when it is set, and renderOverlay frees its input
 * whenever it draws a copy, so callers must not touch such a bitmap afterwards.
 */
package com.fenvidor.media.gifmaker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvidor.media.gifmaker.gifedit.info.GifTextItem;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ImageUtil {

    /**
     * Paired by index with MODE_NAMES: MODE_NAMES[i] is the label for XFERMODES[i], and both hold
     * 16 entries in the same order.
     */
    public static final Xfermode[] XFERMODES = {
            new PorterDuffXfermode(Mode.CLEAR), new PorterDuffXfermode(Mode.SRC),
            new PorterDuffXfermode(Mode.DST), new PorterDuffXfermode(Mode.SRC_OVER),
            new PorterDuffXfermode(Mode.DST_OVER), new PorterDuffXfermode(Mode.SRC_IN),
            new PorterDuffXfermode(Mode.DST_IN), new PorterDuffXfermode(Mode.SRC_OUT),
            new PorterDuffXfermode(Mode.DST_OUT), new PorterDuffXfermode(Mode.SRC_ATOP),
            new PorterDuffXfermode(Mode.DST_ATOP), new PorterDuffXfermode(Mode.XOR),
            new PorterDuffXfermode(Mode.DARKEN), new PorterDuffXfermode(Mode.LIGHTEN),
            new PorterDuffXfermode(Mode.MULTIPLY), new PorterDuffXfermode(Mode.SCREEN)
    };

    private static final String[] MODE_NAMES = {
            "Clear", "Src", "Dst", "SrcOver",
            "DstOver", "SrcIn", "DstIn", "SrcOut",
            "DstOut", "SrcATop", "DstATop", "Xor",
            "Darken", "Lighten", "Multiply", "Screen"
    };


    /**
     * Hands mReqWidth to computeSampleSize as the minimum side length and mReqHeight as the
     * maximum pixel count. It then rounds the result up to a power of two when it is at most 8,
     * and to the next multiple of 8 above that. Example: a 1280x960 image with 320 and 196608
     * gives an initial size of 3, which becomes 4, while an initial size of 10 becomes (10+7)/8*8
     * = 16. options must already hold outWidth and outHeight from a bounds-only decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int mReqWidth, int mReqHeight) {
        final int initialSize = computeSampleSize(options, mReqWidth, mReqHeight);

        int roundedSize;

        if (initialSize <= 8) {
            roundedSize = 1;

            // Doubles from 1 until it reaches initialSize, e.g. 1 -> 2 -> 4 for 3. An initialSize
            // of 0 or 1 leaves 1.
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }

        } else {

            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Works out two candidate sample sizes and keeps the larger: one from the pixel budget, one
     * from how often minSideLength fits into the source sides. A value of -1 switches either limit
     * off, and with both off the result is 1.
     */
    private static  int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

        final double srcWidth = options.outWidth;
        final double srcHeight = options.outHeight;

        // the computed initial size
        int initialSize;

        if (maxNumOfPixels == -1){
            initialSize = 1;
        }else {
            // Square root of how many times the pixel budget fits into the source area, rounded
            // up: 1280x960 = 1228800 pixels over 196608 is 6.25, whose root 2.5 becomes 3.
            initialSize = (int)Math.ceil(Math.sqrt(srcWidth * srcHeight / maxNumOfPixels));
        }


        final int computedSize;

        if (minSideLength == -1) {
            computedSize = 128;
        } else {
            // Whole number of minSideLength steps per side, and the smaller count is the
            // side-based size. 1280x960 with 320 gives 4 and 3, so 3. A source shorter than
            // minSideLength gives 0, which loses to initialSize.
            final double fszWidthRatio = Math.floor(srcWidth / minSideLength);
            final double fszHeightRatio = Math.floor(srcHeight / minSideLength);

            computedSize = (int)Math.min(fszWidthRatio, fszHeightRatio);
        }


        if (computedSize >= initialSize) {
            // With both limits off the size falls back to 1. With only minSideLength off, the
            // placeholder 128 is ignored and the pixel-based size stands.
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                initialSize = 1;

            } else if (minSideLength == -1) {

            } else {
                initialSize = computedSize;
            }
        }
        return initialSize;
    }





    /**
     * Rotates about the centre, and createBitmap sizes the result to the turned bounds, so 90
     * degrees turns 400x300 into 300x400. Zero degrees or a null bitmap returns the argument as
     * is. On OutOfMemoryError the error is logged and the unrotated bitmap comes back unrecycled,
     * because recycling only happens once the new bitmap exists.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees, boolean recycle) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);// 加载旋转矩阵
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);// 创建新的位图
                // createBitmap may return the same instance, and recycling it then would destroy
                // the result.
                if (bitmap != b2) {
                    if (recycle) {
                        bitmap.recycle();
                    }
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                Log.e("ImageUtil", " OutOfMemoryError : rotate ", ex);
            }
        }

        return bitmap;
    }



    /**
     * Returns a width x height bitmap after turning the input by rotation. When scale is set or
     * the rotated image already covers the target, it is scaled to just cover the box and its
     * centre is cropped out. Otherwise it is centred unscaled on a new target-sized canvas,
     * leaving a border. A null bitmap gives null, and the do/while(false) is only a block that
     * break can leave.
     */
    public static Bitmap cropAndScale(Bitmap bitmap, int width, int height, int rotation, boolean scale, boolean recycle) {
        Bitmap _dist = null;
        do {
            if (bitmap == null) {
                break;
            }
            bitmap = rotateBitmap(bitmap, rotation, recycle);
            // Kept to tell the rotated image apart from the scaled copy made below when deciding
            // what to recycle.
            final Bitmap rotated = bitmap;

            final int w1 = bitmap.getWidth();
            final int h1 = bitmap.getHeight();

            int extraX = w1 - width;
            int extraY = h1 - height;

            // scale and crop unless scaling is off and the image is smaller than the target
            if (scale || extraX >= 0 && extraY >= 0) {
                final float w0 = bitmap.getWidth();
                final float h0 = bitmap.getHeight();

                // Create a matrix for the scaling and add the scaling
                // data
                final Matrix m = new Matrix();

                // One factor for both axes: the height ratio when the source is wider than the
                // target, else the width ratio, so the scaled image covers the box. Example:
                // 800x400 into 200x200 gives 0.5, scaling to 400x200.
                final float sx = w0 / h0 > (float) width / height ? (float) height / h0 : (float) width / w0;
                final float sy = w0 / h0 > (float) width / height ? (float) height / h0 : (float) width / w0;


                // A factor from 0.9 to 1 skips rescaling, so a source up to about 11% larger than
                // the target is only cropped.
                if (sx < 0.9f || sx > 1) {
                    m.setScale(sx, sy);
                    // Create a new bitmap and draw the original bitmap on
                    // it
                    final Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);
                    if (recycle) {
                        bitmap.recycle();
                    }
                    bitmap = b2;

                }

                // The surplus after scaling is clamped at 0 and halved so the crop is centred:
                // 400x200 into 200x200 leaves 200, so the window starts at x = 100.
                extraX = bitmap.getWidth() - width;
                extraY = bitmap.getHeight() - height;

                extraX = Math.max(0, extraX);
                extraY = Math.max(0, extraY);


                final Bitmap b1 = Bitmap.createBitmap(bitmap, extraX / 2, extraY / 2,
                        width, height);


                // A scaled copy made here is always freed once cropped from. The rotated image is
                // freed only when recycle is set, and the crop itself is never freed when
                // createBitmap returned it unchanged.
                if (b1 != bitmap && (recycle || bitmap != rotated)) {
                    bitmap.recycle();
                }
                _dist = b1;
            } else {
                // No need to crop
                final Bitmap fitted_bitmap = Bitmap.createBitmap(width + 0, height + 0,
                        bitmap.hasAlpha() ? (width * height * 4 < 3 * 1024 * 1024 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444) : Bitmap.Config.RGB_565);


                final Canvas canvas = new Canvas(fitted_bitmap);
                // Takes the centred part of the source that is no larger than the target on each
                // axis; an axis where the source is smaller starts at 0. Example: 100x300 into
                // 200x200 gives extraX -100 and extraY 100, so src is (0,50,100,250).
                final Rect src = new Rect(Math.max(0, extraX / 2), Math.max(0, extraY / 2), Math.max(0, extraX / 2) + Math.min(width, w1), Math.max(0, extraY / 2) + Math.min(height, h1));
                // Centres that piece in the target: left = (200-100)/2 = 50 and top = 0, so dst is
                // (50,0,150,200) and the strips beside it stay blank.
                final int left = (width - src.width()) / 2;
                final int top = (height - src.height()) / 2;
                final Rect dst = new Rect(left, top, width - left, height - top);

                canvas.drawBitmap(bitmap, src, dst, null);
                if (recycle) {
                    bitmap.recycle();
                }


                _dist = fitted_bitmap;

            }
        } while (false);

        return _dist;
    }


    /**
     * Fits the whole image inside a box and then rotates it, so the result ends up w x h. For 90
     * and 270 the box is swapped first: w=200, h=100 with rotation 90 fits into 100x200, which
     * turns into 200x100. A null bitmap or a zero size returns the input untouched.
     */
    public static Bitmap rotateAndFit(Bitmap bitmap, int rotation, int w, int h, boolean upcast, boolean recycle) {

        if (bitmap == null || w == 0 || h == 0) {
            return bitmap;
        }

        // % keeps the sign, so only 90 and 270 swap the box; any other value, -90 included, keeps
        // w x h.
        int mRotation = rotation % 360;
        int rotationWidth = w;
        int rotationHeight = h;

        final int w0 = bitmap.getWidth();
        final int h0 = bitmap.getHeight();

        switch (mRotation) {
            default:
                ;
                break;
            case 90:
            case 270:
                rotationWidth = h;
                rotationHeight = w;
                break;
        }

        do {
            // Without upcast, an image already at box size and unrotated skips redrawing.
            // rotateBitmap with 0 degrees then returns it unchanged, so no copy is made and
            // nothing is recycled.
            if (!upcast && w0 == rotationWidth && h0 == rotationHeight && mRotation == 0) {

                break;
            }

            // Scales to fit inside: a source narrower than the box is scaled to the box height,
            // otherwise to its width, and the spare space is split into left/top margins. Example:
            // 400x300 into 200x200 gives 0.5, a 200x150 image, left 0 and top 25.
            final float resVal = (float) w0 / h0 < (float) rotationWidth / rotationHeight ? (float) rotationHeight / h0 : (float) rotationWidth / w0;

            int left = (int) (Math.max(0, rotationWidth - w0 * resVal) / 2);
            int top = (int) (Math.max(0, rotationHeight - h0 * resVal) / 2);


            // Images with alpha get ARGB_8888 while width*height*4 stays under 3145728 bytes and
            // ARGB_4444 from there on; opaque ones get RGB_565. 800x600 needs 1920000 bytes and
            // gets ARGB_8888, while 1024x768 is exactly 3145728 and gets ARGB_4444; the other
            // methods here use the same rule.
            final Bitmap fitted_bitmap = Bitmap.createBitmap(rotationWidth + 0, rotationHeight + 0,
                    bitmap.hasAlpha() ? (rotationWidth * rotationHeight * 4 < 3 * 1024 * 1024 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444) : Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(fitted_bitmap);
            final Paint paint = new Paint();
            // Dither, antialiasing and bitmap filtering smooth the resampling that drawBitmap does
            // into dst_.
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            final Rect dst_ = new Rect(left + 0, top + 0, rotationWidth - left - 0, rotationHeight - top - 0);
            final Rect src_ = new Rect(0, 0, w0, h0);
            canvas.drawBitmap(bitmap, src_, dst_, paint);
            if (recycle) {
                if (fitted_bitmap != bitmap) {
                    bitmap.recycle();
                }
            }
            // The fitted copy goes to rotateBitmap with the same recycle flag, so it is freed in
            // turn when rotation makes a new bitmap.
            return rotateBitmap(fitted_bitmap, mRotation, recycle);
        } while (false);

        return rotateBitmap(bitmap, mRotation, recycle);
    }


    /**
     * Draws text and sticker items, plus an optional frame image, over a copy of bitmap. It builds
     * an offscreen FrameLayout, lays it out at the bitmap size and draws it onto the copy. Each
     * item view is centred, then moved, scaled and rotated from its stored values, with
     * translation and scale divided by mScale. Null or empty items return the input untouched and
     * without the frame; otherwise the input is recycled and the copy returned.
     */
    public static Bitmap renderOverlay(Context ctx, Bitmap bitmap, List<GifTextItem> items, String picFramePath, float mScale) {
        if (bitmap == null || items == null || items.size() == 0) {
            return bitmap;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final FrameLayout mLayer = new FrameLayout(ctx);
        final FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Items of any other type, and stickers with a null path, are skipped.
        for (final GifTextItem info : items) {
            if (info.type == GifTextItem.TEXT) {
                final AutofitTextView mShowTextView = new AutofitTextView(ctx);

                if (info.FontPath != null) {
                    mShowTextView.setTypeface(Typeface.createFromFile(info.FontPath));
                }
                mShowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, info.textSize);
                mShowTextView.setTextColor(info.textColor);
                mShowTextView.setAlpha((float) info.transparent / 255f);
                mShowTextView.setStrokeColor(info.strokeColor);
                mShowTextView.setStrokeWidth(info.strokeWidth);


                mShowTextView.setTranslationX(info.tx / mScale);
                mShowTextView.setTranslationY(info.ty / mScale);
                mShowTextView.setScaleX(info.textScale / mScale);
                mShowTextView.setScaleY(info.textScale / mScale);
                mShowTextView.setRotation(info.rotation);
                mShowTextView.setSingleLine(false);
                mShowTextView.setOutLine(false);


                if (info.text != null) {
                    mShowTextView.setText(info.text);
                } else {
                    mShowTextView.setText("Input Text");
                }

                mLayer.addView(mShowTextView, frameParams);


            } else if (info.type == GifTextItem.STICKER && info.stickerPath != null) {
                final ImageView stickerView = new ImageView(ctx);

                stickerView.setTranslationX(info.tx / mScale);
                stickerView.setTranslationY(info.ty / mScale);
                stickerView.setScaleX(info.textScale / mScale);
                stickerView.setScaleY(info.textScale / mScale);
                stickerView.setRotation(info.rotation);
                // Stickers and the frame are decoded with a 320-pixel minimum side and a
                // 196608-pixel budget for calculateInSampleSize. A failed sticker decode still
                // adds an empty view.
                Bitmap sticker_bmp = decodeSampledUri(320, 196608*1, Uri.fromFile(new File(info.stickerPath)), ctx.getContentResolver(), false);
                if (sticker_bmp != null) {
                    stickerView.setImageBitmap(sticker_bmp);
                }

                mLayer.addView(stickerView, frameParams);

            }
        }

        if (picFramePath != null) {
            Bitmap decodeSampledUri = ImageUtil.decodeSampledUri(320, 196608*1, Uri.fromFile(new File(picFramePath)), ctx.getContentResolver(), false);
            final BitmapDrawable mDrawable = new BitmapDrawable(ctx.getResources(), decodeSampledUri);

            Log.i("ImageUtil", " picFramePath " + picFramePath + " drawable  " + mDrawable.getBitmap());

            // As the layer's foreground, the frame is drawn above every item view.
            mLayer.setForeground(mDrawable);
        }

        final Config config1 = Bitmap.Config.RGB_565;
        Bitmap dist_ = Bitmap.createBitmap(width, height, bitmap.hasAlpha() ?
                (width * height * 4 < 3 * 1024 * 1024 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444) : config1);
        final Canvas canvas = new Canvas(dist_);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Layout must happen before draw so the Gravity.CENTER params place each child relative to
        // the centre of the canvas.
        mLayer.measure(canvas.getWidth(), canvas.getHeight());
        mLayer.layout(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.save();
        {
            mLayer.draw(canvas);

        }
        canvas.restore();

        // dist_ is always a fresh bitmap here, so the caller's bitmap is recycled on every call
        // that reaches this point.
        if (dist_ != bitmap) {
            bitmap.recycle();
        }

        return dist_;

    }


    /**
     * Copies the clipBounds region of bitmap, rounded to whole pixels, into a new bitmap of that
     * size and cuts it to a shape. When picFrame is given, the result is drawn over the frame
     * through overlayBitmap at the region's left/top. A null bitmap or clipBounds returns bitmap
     * unchanged.
     */
    public static Bitmap clipToShape(Bitmap bitmap, int clipMode, RectF clipBounds, int cornerRadius, Bitmap picFrame, boolean mRecycler) {
        Bitmap clipResult = bitmap;

        if (bitmap == null || clipBounds == null) {
            return clipResult;
        }

        final Rect mClipRect = new Rect();
        clipBounds.round(mClipRect);

        final int clipWidth = mClipRect.width();
        final int clipHeight = mClipRect.height();


        final Config config1 = Bitmap.Config.RGB_565;
        clipResult = Bitmap.createBitmap(clipWidth, clipHeight, bitmap.hasAlpha() ?
                (clipWidth * clipHeight * 4 < 3 * 1024 * 1024 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444) : config1);
        final Canvas canvas = new Canvas(clipResult);


        final Rect mClipDst = new Rect(0, 0, clipWidth, clipHeight);


        canvas.drawBitmap(bitmap, mClipRect, mClipDst, null);


        // With mRecycler set the source is freed right after the copy; the isRecycled check keeps
        // an already freed bitmap from being recycled again.
        if (mRecycler) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }


        // mode 0 keeps the full rectangle, mode 2 clips to a circle, others to a rounded rectangle
        if (clipMode != 0)

            do {
                final Bitmap destination = clipResult;
                final Canvas clipCanvas = new Canvas(destination);

                final Path path = new Path();

                if (clipMode == 2) {

                    float cx = clipWidth / 2f;
                    float cy = clipHeight / 2f;

                    // The radius is half the width, so for a 100x200 region the circle has
                    // diameter 100 and the bands above and below it are cleared.
                    path.addCircle(cx, cy, clipWidth / 2f, Path.Direction.CW);
                } else {

                    path.addRoundRect(new RectF(mClipDst)
                            , (float) cornerRadius, (float) cornerRadius, Direction.CW);
                }

                // DIFFERENCE confines drawing to the outside of the path, so the CLEAR fill that
                // follows erases all but the shape.
                clipCanvas.clipPath(path, Region.Op.DIFFERENCE);

                clipCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            } while (false);


        Bitmap mergeResult = null;

        if (picFrame != null) {
            // The frame is the base and the clipped image is drawn over it at the region's offset;
            // the clipped copy is recycled once merged.
            mergeResult = overlayBitmap(picFrame, clipResult, mClipRect.left, mClipRect.top);
            if (mergeResult != null) {
                clipResult.recycle();
                return mergeResult;
            }
        }
        return clipResult;

    }

    /**
     * Closes the stream, logging and swallowing any Throwable; null is ignored.
     */
    public static void closeQuietly(final Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (final Throwable e) {
                Log.e("ImageUtil", " closeSilently  ", e);
            }
        }
    }


    /**
     * Like closeQuietly but for descriptors, and failures are dropped without logging.
     */
    public static  void closeDescriptor(final ParcelFileDescriptor fd) {
        if (fd != null) {
            try {
                fd.close();
            } catch (final Throwable ex) {
                // ignore exception
            }
        }
    }

    /**
     * Opens uri for reading and delegates to decodeSampledDescriptor, where width and height reach
     * calculateInSampleSize as minimum side and pixel budget. A missing file or IO failure gives
     * null. The descriptor is closed by decodeSampledDescriptor and again in the finally block.
     */
    public static  Bitmap decodeSampledUri(final int width, final int height, final Uri uri, final ContentResolver resolver, boolean justBounds) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap toRet = null;
        try {
            parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");

            final Options options = justBounds ? newDecodeOptions() : null;

            toRet = decodeSampledDescriptor(width, height, uri, resolver, parcelFileDescriptor, options, false);
        } catch (final FileNotFoundException ex) {
            // ignore
        } catch (final IOException ex) {
            // ignore
        } finally {
            closeDescriptor(parcelFileDescriptor);
        }
        return toRet;
    }


    /**
     * Decodes in two passes over one descriptor: bounds first, which calculateInSampleSize turns
     * into a sample size, then the pixels. A null pfd is opened from uri, and either way the
     * descriptor is closed here, even one passed in by the caller. Gives null when no descriptor
     * can be opened, the bounds are unknown, the decode is cancelled or memory runs out; otherwise
     * it returns the second decodeFile result.
     */
    public static  Bitmap decodeSampledDescriptor(final int width, final int height, final Uri uri, final ContentResolver resolver, final ParcelFileDescriptor pfd, final Options optionsIn, boolean cacheResult) {
        Bitmap toRet = null;
        ParcelFileDescriptor parcelFileDescriptor = pfd;
        try {
            final BitmapFactory.Options options;
            if (parcelFileDescriptor == null) {
                // open the file when no descriptor was passed in
                parcelFileDescriptor = openDescriptor(uri, resolver);
            }
            if (parcelFileDescriptor != null) {
                if (optionsIn == null) {
                    options = newDecodeOptions();
                } else {
                    options = optionsIn;
                }
                final FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                // decode the bounds first.
                options.inJustDecodeBounds = true;
                BitmapManager.getInstance().decodeFile(fd, options);

                // An outWidth or outHeight of -1 means the bounds pass could not read the image,
                // and mCancel stops before the full decode.
                if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                    options.inSampleSize = calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;

                    options.inDither = true;
                    // When no config is set, RGB_565 is used whatever the mime type.
                    if (options.inPreferredConfig == null) {
                        if (options.outMimeType != null
                                && !"image/png".equalsIgnoreCase(options.outMimeType)) {
                            options.inPreferredConfig = Config.RGB_565;
                        } else {
                            options.inPreferredConfig = Config.RGB_565;
                        }
                    }
                    toRet = BitmapManager.getInstance().decodeFile(fd, options);

                }

            }

        } catch (OutOfMemoryError ex) {
            Log.e("ImageUtil", "Got oom exception ", ex);
            return null;
        } finally {
            closeDescriptor(parcelFileDescriptor);
        }
        return toRet;
    }

    /**
     * Returns null instead of throwing when the resolver cannot open uri; FileNotFoundException is
     * an IOException and lands here too.
     */
    private  static ParcelFileDescriptor openDescriptor(final Uri uri, final ContentResolver resolver) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
        } catch (final IOException ex) {
            // ignore
        }
        return parcelFileDescriptor;
    }

    public static BitmapFactory.Options newDecodeOptions() {
        return new BitmapFactory.Options();
    }


    /**
     * Builds a canvas large enough for baseBitmap plus covBitmap placed at (left, top) relative to
     * it, fills it white, draws the base and then the cover on top. A negative offset grows the
     * canvas and shifts the base instead, keeping their relative placement. Example: a 100x100
     * base with a 50x50 cover at (-10, 20) gives 110x100, with the base at (10, 0) and the cover
     * at (0, 20). The result takes the base's config.
     */
    public static Bitmap overlayBitmap(Bitmap baseBitmap, Bitmap covBitmap, int left, int top) {

        int W = baseBitmap.getWidth();
        int H = baseBitmap.getHeight();
        Config bmpconfig = baseBitmap.getConfig();

        int padX = 0;
        int padY = 0;


        if (left < 0) {
            padX = -left;
            W = W + padX;
            left = 0;
        }

        if (top < 0) {
            padY = -top;
            H += padY;
            top = 0;
        }

        if (W < covBitmap.getWidth() + left) {
            W = covBitmap.getWidth() + left;
        }

        if (H < covBitmap.getHeight() + top) {
            H = covBitmap.getHeight() + top;
        }

        final Bitmap blankBitmap = Bitmap.createBitmap(W, H, bmpconfig);
        final Canvas canvas = new Canvas(blankBitmap);
        final Paint p = new Paint();
        p.setColor(Color.WHITE);
        canvas.drawRect(0, 0, W, H, p);
        // Over the opaque white fill, SRC_IN yields the base pixels themselves, so white remains
        // only in the padding.
        p.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(baseBitmap, padX, padY, p);

        p.setAntiAlias(true);

        canvas.drawBitmap(covBitmap, left, top, null);

        return blankBitmap;

    }


    /**
     * Recursively bisects for the largest byte count, up to SIZE_THRESHOLD, that can be allocated
     * and passed to BitmapFactory without an error. SIZE_MIN is the last size that worked,
     * SIZE_MAX the one tried now and SIZE_THRESHOLD the upper bound. startTime is a
     * System.nanoTime value, and once more than 5,000,000 ns (5 ms) have passed the midpoint of
     * MIN and MAX is returned without trying again.
     */
    public static int findMaxDecodableSize(int SIZE_MIN, int SIZE_MAX, final int SIZE_THRESHOLD, long startTime) {

        long nowTime = System.nanoTime();

        final long maxLen = 5000000L;

        if (nowTime - startTime > maxLen) {

            int median = (SIZE_MIN + SIZE_MAX) / 2;
            return median;
        } else {

            try {
                int current_size = SIZE_MAX;
                byte[] data = new byte[current_size];
                BitmapFactory.decodeByteArray(data, 0, current_size);

                // 进一步 寻找
                int new_median = (SIZE_MAX + SIZE_THRESHOLD) / 2;

                // 已经到达下线
                if (SIZE_MAX == new_median) {
                    return SIZE_MAX;
                }

                // On success the tried size becomes the lower bound and the next try is halfway to
                // the threshold. With MIN 0, MAX 8, THRESHOLD 16, 8 works and (8,12,16) follows,
                // then (12,14,16) and (14,15,16); there (15+16)/2 = 15 equals MAX, so 15 is
                // returned.
                return findMaxDecodableSize(SIZE_MAX, new_median, SIZE_THRESHOLD, startTime);
            } catch (OutOfMemoryError e) {

                int median = (SIZE_MIN + SIZE_MAX) / 2;
                if (SIZE_MIN == median) {
                    return SIZE_MIN;
                }
                // On failure the tried size becomes the upper bound and the next try is halfway
                // down: failing at 12 with MIN 8 gives (8,10,12). When MIN and the midpoint meet,
                // MIN is the answer.
                return findMaxDecodableSize(SIZE_MIN, median, SIZE_MAX, startTime);
            } catch (Exception ex) {
                // Any other exception is handled the same way as running out of memory.
                int median = (SIZE_MIN + SIZE_MAX) / 2;
                if (SIZE_MIN == median) {
                    return SIZE_MIN;
                }
                return findMaxDecodableSize(SIZE_MIN, median, SIZE_MAX, startTime);
            }


        }

    }

}

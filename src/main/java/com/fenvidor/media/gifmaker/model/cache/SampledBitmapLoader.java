package com.fenvidor.media.gifmaker.model.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.FileDescriptor;

/**
 * Decodes drawable resources by id, sampled down to reqWidth x reqHeight.
 */
public class SampledBitmapLoader extends ImageFetcher {
	private static final String TAG = SampledBitmapLoader.class.getSimpleName();

	protected int reqWidth;
	protected int reqHeight;

	public SampledBitmapLoader(Context context, int reqWidth, int reqHeight) {
		super(context);
		setRequestedSize(reqWidth, reqHeight);
	}

	/**
	 * Returns a power of two, e.g. 4000x3000 to 400x300: the first loop gives 8, then 12,000,000/64
	 * = 187,500 is already below 240,000, giving 8.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// An image within the request keeps 1, as do failed bounds of -1.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Half of the raw height and width
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;

			// Double inSampleSize while both halved dimensions, divided by it,
			// stay larger than the requested height and width.
			while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
			
			
			
			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into the memory of the allocated
			// image cache. Ensure that the total pixels desc by the final image
			// are sufficiently small.
			long totalPixels = width * height / inSampleSize / inSampleSize;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final long totalReqPixelsSize = reqWidth * reqHeight * 2;

			// Each quartering of totalPixels pairs with one doubling, so the result stays a power of
			// two.
			while (totalPixels > totalReqPixelsSize) {
				totalPixels /= 4;
				inSampleSize *= 2;
			}

			
		}
		return inSampleSize;
	}

	/**
	 * Decode and sample down a bitmap from resources to the requested width and
	 * height.
	 * 
	 * @param res
	 *            The resources object containing the image data
	 * @param resId
	 *            The resource id of the image data
	 * @param reqWidth
	 *            The requested width of the resulting bitmap
	 * @param reqHeight
	 *            The requested height of the resulting bitmap
	 * @param cache
	 *            ImageCache used for finding a reusable bitmap
	 * @return A bitmap sampled down from the original with the same aspect
	 *         ratio.
	 */
	public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight, ImageCache cache) {
		
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		if (VersionUtils.hasHoneycomb()) {
			// If we're running on Honeycomb or newer, try to use inBitmap
			applyReusableBitmap(options, cache);
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Decode and sample down a bitmap from a file to the requested width and
	 * height.
	 * 
	 * @param fileDescriptor
	 *            The file descriptor to read from
	 * @param reqWidth
	 *            The requested width of the resulting bitmap
	 * @param reqHeight
	 *            The requested height of the resulting bitmap
	 * @param cache
	 *            ImageCache, not used for bitmap reuse here
	 * @return A bitmap sampled down from the original with the same aspect
	 *         ratio.
	 */
	public static Bitmap decodeDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass, so the descriptor is read twice.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		if (VersionUtils.hasHoneycomb()) {
			// Bitmap reuse is not applied when decoding from a file descriptor
		}
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	/**
	 * @param options
	 *            - BitmapFactory.Options with out* options populated
	 * @param cache
	 *            - ImageCache used to search for a bitmap to use for
	 *            inBitmap
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected static void applyReusableBitmap(BitmapFactory.Options options, ImageCache cache) {

		// inBitmap only works with mutable bitmaps so force the decoder to
		// return mutable bitmaps.
		options.inMutable = true;

		// Without a cache only inMutable is set.
		if (cache != null) {
			// Try to find a bitmap to use for inBitmap
			Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

			if (inBitmap != null) {
				options.inBitmap = inBitmap;
			}
		}
	}

	/**
	 * Returns a bitmap ready to post onto the UI
	 * 
	 * @param resId
	 *            - the bitmap resource id
	 * @return - correctly sampled bitmap
	 */
	private Bitmap loadFrame(int resId) {
		return decodeResource(resources, resId, reqWidth, reqHeight, getImageCache());
	}

	@Override
	protected Bitmap processBitmap(Object... args) {
		// args[0] must be a numeric resource id, or parsing throws.
		int resId = Integer.parseInt(String.valueOf(args[0]));
		return loadFrame(resId);
	}

	/**
	 * Changing the size later does not update the max bounds the subclass derived in its
	 * constructor.
	 */
	public void setRequestedSize(int width, int height) {
		reqWidth = width;
		reqHeight = height;
	}
}

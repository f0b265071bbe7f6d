package com.fenvidor.media.gifmaker.model.cache;

import android.os.Build;

/**
 * Platform checks of the thumbnail loaders.
 */
public class CacheUtils {

	/**
	 * From Honeycomb on bitmap pixels live on the managed heap, so cached drawables need no
	 * reference-counted recycling.
	 */
	public static boolean isRecyclingUnneeded() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** Decoding into a reused bitmap (inBitmap) is possible from Honeycomb on. */
	public static boolean canReuseBitmap() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}

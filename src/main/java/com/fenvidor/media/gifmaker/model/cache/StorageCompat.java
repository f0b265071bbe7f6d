package com.fenvidor.media.gifmaker.model.cache;

import android.os.Build;

/**
 * Platform checks for bitmap reuse and storage queries.
 */
public class StorageCompat {

	/** BitmapFactory.Options.inBitmap exists from Honeycomb on. */
	public static boolean hasReusableBitmaps() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** File.getUsableSpace exists from Gingerbread on. */
	public static boolean supportsUsableSpace() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}

package com.fenvidor.media.gifmaker.model.cache;

import android.os.Build;

/**
 * Platform version checks of the bitmap loaders.
 */
public class VersionUtils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}

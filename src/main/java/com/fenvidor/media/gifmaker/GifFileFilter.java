/*
 * Accepts names ending in lower-case ".gif"; "A.GIF" is rejected.
 */
package com.fenvidor.media.gifmaker;

import java.io.File;
import java.io.FilenameFilter;

class GifFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".gif");
	}
}

/*
 * Background job that measures a size with ImageUtil.findMaxDecodableSize, scales it down and
 * stores it via AppHelper.setSafelySize.
 */
package com.fenvidor.media.gifmaker;

import com.fenvidor.media.gifmaker.util.ImageUtil;

class MemoryCacheTask implements Runnable {

	MemoryCacheTask(GifApp gifApp) {
		app = gifApp;
	}

	@Override
	public void run() {
		// Any error or exception here leaves the stored size unchanged.
		try {
			final int DEFAULT_CAPACITY = Integer.MAX_VALUE;
			final int size = ImageUtil.findMaxDecodableSize(0, DEFAULT_CAPACITY, Integer.MAX_VALUE,
					System.nanoTime());
			// keep a fraction of the measured size, but never less than 1 MB
			int result = size;
			// Examples: 20 MB gives 4 MB (a fifth), 4 MB gives about 1.33 MB (a third), 2 MB gives
			// 1 MB, and 512 KB is stored as is.
			if (size > 1024 * 1024) {
				if (size / 5 > 1024 * 1024)
					result = size / 5;
				else if (size / 3 > 1024 * 1024)
					result = size / 3;
				else
					result = 1024 * 1024;
			} else {
				result = size;
			}
			AppHelper.setSafelySize(app.getApplicationContext(), result);
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {

		}
	}

	final GifApp app;
}

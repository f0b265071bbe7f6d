/*
 * Runnable that deletes the directory from GifApp.getTempDir through FileUtil.deleteFile, doing
 * nothing when it does not exist.
 */
package com.fenvidor.media.gifmaker;

import com.fenvidor.media.gifmaker.util.FileUtil;

import java.io.File;

class DeleteCacheFileTask implements Runnable {
	
	DeleteCacheFileTask(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void run() {
		String path = GifApp.getTempDir();
		File cache = new File(path);
		if(cache.exists())
			FileUtil.deleteFile(cache);
	}
	
	final MainActivity activity;
}

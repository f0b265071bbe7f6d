/*
 * When run, deletes the app's temp directory and its contents through FileUtil.deleteFile. Does
 * nothing if GifApp reports no temp path or the directory does not exist.
 */
package com.fenvidor.media.gifmaker.album;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.FileUtil;

import java.io.File;

 class CacheCleanupTask implements Runnable {
   final GifAlbumActivity activity;
	  CacheCleanupTask(GifAlbumActivity activity) {
		  this.activity=activity;
	}
		public void run() {
			
			String tempPath = GifApp.getTempDir();
		        if(tempPath!=null){
		        	  File tempDir = new File(tempPath );
				      if(!tempDir.exists()) return ;
				      FileUtil.deleteFile(tempDir);
		        }
		       
	        }
}

package com.fenvidor.media.gifmaker.album;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.FileUtil;

import java.io.File;

 /**
  * Deletes the app temp directory with its contents; a null or missing directory is left alone.
  */
 class CacheCleanupTask implements Runnable {
   final GifAlbumActivity activity;
	  CacheCleanupTask(GifAlbumActivity activity) {
		  this.activity=activity;
	}
		/**
		 * Does nothing when getTempDir returns null.
		 */
		public void run() {
			
			String localObject = GifApp.getTempDir();
		        if(localObject!=null){
		        	  File localObject1 = new File(localObject );
				      if(!localObject1.exists()) return ;
				      FileUtil.deleteFile(localObject1);
		        }
		       
	        }
}

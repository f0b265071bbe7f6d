/*
 * Handles the confirm button of a clear dialog: it deletes the work files of the current tab
 * together with each file's PNG thumbnail, then refreshes the pager. The tab index picks the file
 * kind, with 0 meaning names ending in "gmd" and any other index meaning names ending in "temp",
 * as WorkFileFilter decides.
 */
package com.fenvidor.media.gifmaker.album;

import android.content.DialogInterface;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.FileUtil;

import java.io.File;

 class ClearWorkListener implements
		android.content.DialogInterface.OnClickListener {
	final WorkAlbumActivity activity;
	ClearWorkListener(WorkAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int type=activity.pager.getCurrentItem();
		File work=new File(GifApp.getGifDir(), "work");
		// Creating the folder first gives an empty listing instead of a missing directory; the
		// null check below still covers a failed listing.
		if(!work.exists()){
			work.mkdirs();
		}
		File[] fs=work.listFiles(new WorkFileFilter(this,type));
		// Same thumbnail location GifTempUtil.saveThumbnail writes: work/.thumbnail/<name>.png.
		String thumbnailPath = GifApp.getGifDir() + "/work/.thumbnail";
		for(File f:fs==null ? new File[0] : fs ){
			String fName=FileUtil.getFileNameWithoutExtension(f.getAbsolutePath());
			if(fName!=null){
				File thumbnail=new File(thumbnailPath, fName+".png");
				if (f.exists()) {
					f.delete();
				}
				if(thumbnail.exists()){
					thumbnail.delete();
				}
			}
		}
		// WorkPagerAdapter answers POSITION_NONE for every page, so this call makes the pager
		// recreate its pages.
		activity.pagerAdapter.notifyDataSetChanged();
		
		
		

	}

}

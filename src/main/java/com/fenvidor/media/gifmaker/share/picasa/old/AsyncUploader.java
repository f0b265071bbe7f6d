/*
 * Task whose background step is empty, so running it only shows the base class's progress dialog,
 * then dismisses it as a success with no toast.
 */
package com.fenvidor.media.gifmaker.share.picasa.old;

import android.net.Uri;

import com.fenvidor.media.gifmaker.share.ShareActivity;

public class AsyncUploader extends CommonAsyncTask {
	Uri uri;
	String fileName;
	AsyncUploader(ShareActivity activity, Uri uri, String fileName){
		super(activity);
		this.uri = uri;
		this.fileName = fileName;
	}
	
	@Override
	protected void doInBackground() {
	}
	
	public static void run(ShareActivity activity, Uri uri, String fileName){
		new AsyncUploader(activity,uri, fileName).execute();
	}
}

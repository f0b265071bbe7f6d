/*
 * Dialog listener that deletes a media item and reports the outcome through the callback. It first
 * removes the content-provider row when a Uri is given, then the file at the stored path.
 */
package com.fenvidor.media.gifmaker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.fenvidor.media.gifmaker.util.ResultCallback;

import java.io.File;

class DeleteFileListener implements DialogInterface.OnClickListener {
	
	private final Context context;
	
	private final Uri uri;
	
	private final ResultCallback callback;
	
	private final String path;

	DeleteFileListener(Context context, Uri uri,
			ResultCallback callback, String path) {
		this.context = context;
		this.uri = uri;
		this.callback = callback;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		ContentResolver resolver = context.getContentResolver();
		// A Uri delete that removes no rows fails at once and leaves the file alone; with a null
		// Uri only the file is handled.
		if (uri != null && resolver.delete(uri, null, null) < 1) {
			callback.onFailure(null);
		} else {
			File file = new File(path);
			// A file that is already gone counts as success; onSuccess receives an empty string.
			if(file != null && file.exists() && !file.delete())
				callback.onFailure(null);
			else
				callback.onSuccess("");
		}
	}

}

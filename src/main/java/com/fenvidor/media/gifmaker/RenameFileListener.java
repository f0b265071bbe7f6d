/*
 * Dialog listener that renames a media file to the title typed in the EditText and updates its
 * media-store row. It then hands the new absolute path, or null on failure, to the callback. The
 * originalName field is appended after the title as the file's suffix.
 */
package com.fenvidor.media.gifmaker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.widget.EditText;

import com.fenvidor.media.gifmaker.util.FileUtil;
import com.fenvidor.media.gifmaker.util.SuccessCallback;

import java.io.File;

class RenameFileListener  implements DialogInterface.OnClickListener {
	
	RenameFileListener(EditText editText, Activity activity, Uri uri, String path, String originalName, SuccessCallback cb) {
		this.editText = editText;
		this.activity = activity;
		this.uri = uri;
		this.path = path;
		this.originalName = originalName;
		callback = cb;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String fileName = editText.getText().toString();
		ContentResolver resolver = activity.getContentResolver();
		String newPath = renameMediaFile(resolver, uri, path,
				fileName, originalName);
		callback.onSuccess(newPath);
		
	}
	
	private String renameMediaFile(ContentResolver resolver, Uri uri,
			String oldPath, String newTitle, String extension) {

		String newName = newTitle;
		File oldFile = new File(oldPath);
		String parentFolder = oldFile.getParent();
		File newFile = new File(parentFolder, newTitle + extension);
		// On a clash a unique name comes from FileUtil, e.g. title "clip" with ".gif" when
		// clip.gif already exists in the same folder.
		if (newFile.exists()) {
			newName = FileUtil.makeUniqueName(parentFolder, newTitle, extension);
		}
		// Rebuilt so the target uses the possibly changed name.
		newFile = new File(parentFolder, newName + extension);
		String newPath = null;
		if (oldFile.renameTo(newFile)) {
			ContentValues values = new ContentValues(3);
			values.put(Video.Media.TITLE, newName);
			values.put(Images.Media.DISPLAY_NAME, newName + extension);
			values.put(Video.Media.DATA, newFile.getAbsolutePath());

			// TITLE, DISPLAY_NAME and DATA are written to the row at the given Uri, with DATA
			// carrying the new absolute path.
			int updated = resolver.update(uri, values, null, null);

			// When no row was updated the file is renamed back so disk and media store agree, and
			// null is returned.
			if (updated < 1) {
				newFile.renameTo(oldFile);
			} else {
				newPath = newFile.getAbsolutePath();
			}
		}
		return newPath;
	}
	
	private final EditText editText;
	
	private final Activity activity;
	
	private final Uri uri;
	
	private final String path;
	
	private final String originalName;
	
	private final SuccessCallback callback;

}

/*
 * Completes removal of a work entry once the delete dialog reports a non-null result. The work
 * file at the stored path is deleted if it exists, its entry at the stored position is dropped
 * from the adapter's path list, and the list is redrawn. WorkItemMenuListener uses it when the
 * work has no GIF path, or when reading or parsing the work fails.
 */
package com.fenvidor.media.gifmaker.album;

import com.fenvidor.media.gifmaker.util.ResultCallback;

import java.io.File;

class WorkRemoveCallback implements ResultCallback {
	final WorkItemMenuListener menuListener;
	private final String path;
	private final int position;
	WorkRemoveCallback(WorkItemMenuListener menuListener, String path, int position) {
		this.menuListener = menuListener;
		this.path = path;
		this.position = position;
	}

	@Override
	public void onSuccess(Object result) {
		deleteWork((String) result);
	}
	
	@Override
	public void onProgress(Object... values) {
		
	}

	@Override
	public void onFailure(Throwable t) {
		
	}
	
	public void deleteWork(String path) {
		if (path != null) {
			// The deleted file is the path given at construction; the result only decides whether
			// anything happens.
			File file = new File(this.path);
			if (file.exists()) {
				file.delete();
			}
			// The entry is removed by index, so the list must not have changed between opening the
			// menu and confirming the dialog.
			menuListener.adapter.paths.remove(position);
			menuListener.adapter.notifyDataSetChanged();
		}
		
	}
}

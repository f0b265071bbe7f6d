/*
 * Runs the popup menu choice for one saved work entry at a fixed position: preview, open for
 * editing, delete or share. Delete and share read the encrypted work file and parse it as GifInfo
 * to find the GIF it produced. The work file path comes from the adapter's item at that position.
 */
package com.fenvidor.media.gifmaker.album;

import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.util.FileUtil;

class WorkItemMenuListener implements
		PopupMenu.OnMenuItemClickListener {
	private final int position;
	final WorkAdapter adapter;

	WorkItemMenuListener(WorkAdapter adapter, int position) {
		this.position = position;
		this.adapter = adapter;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		String path = adapter.fragment.paths.get(position);
		String workPath = (String) adapter.getItem(position);
		switch (item.getItemId()) {
		case 0:// preview
			adapter.fragment.previewWork(workPath);
			break;

		case 1:// open for editing
			adapter.fragment.openWork(workPath);
			break;

		// When the work parses and names a GIF path, the dialog offers that GIF, with its result
		// URI when one is stored, and WorkDeleteCallback then removes the work file. Otherwise the
		// dialog offers only the work file itself, with WorkRemoveCallback.
		case 2:// delete
			// Work that parses with a GIF path is deleted together with its result. Otherwise, and
			// on a read or parse error, only the work file itself is offered.
			try {
				GifInfo gifInfo = GifInfo.parseJson(FileUtil.readEncryptedFile(adapter.fragment.getActivity(), workPath, null));
				if (gifInfo != null && gifInfo.gifPath != null) {
					Uri resultUri = null;
					if (gifInfo.resultUri != null) {
						resultUri = Uri.parse(gifInfo.resultUri);
					}
					// The true flag is passed only on this path, where the GIF path and result URI
					// from the work are shown instead of the work file.
					AppHelper.showDeleteDialog(adapter.fragment.getActivity(), resultUri, gifInfo.gifPath, true, new WorkDeleteCallback(this, workPath, position));
				} else {
					AppHelper.showDeleteDialog(adapter.fragment.getActivity(), null, workPath, false, new WorkRemoveCallback(this, workPath, position));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				AppHelper.showDeleteDialog(adapter.fragment.getActivity(), null, workPath, false, new WorkRemoveCallback(this, workPath, position));
			}
			
			break;
		case 3:// share
			try {
				// Share looks up a content URI for the GIF path. If no URI is found, or if reading
				// or parsing throws, nothing is shared and the error is only printed.
				String gifPath = GifInfo.parseJson(FileUtil.readEncryptedFile(adapter.fragment.getActivity(), workPath, null)).gifPath;
				Uri result = MediaManager.getContentUri(adapter.fragment.getActivity().getContentResolver(), (String) null, gifPath);
		        if (result != null) {
		        	adapter.fragment.shareWork(result.toString(), gifPath);
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	        break;
		default:
			break;
		}
		// Every menu id, known or not, counts as handled.
		return true;
	}

	
}

/*
 * Navigates a folder-browser list, using the ListView's tag to hold the current directory path.
 * Each click computes a new path and refills the adapter through AppHelper.populateFolderList. It
 * then writes the path back into the tag and the path label.
 */
package com.fenvidor.media.gifmaker;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {
	
	private final ArrayAdapter adapter;
	private final ListView listView;
	private final Activity activity;
	private final boolean isFolderMode;
	private final TextView pathView;

	FileBrowserItemClickListener(ArrayAdapter fileListAdapter, ListView list, Activity a,
			boolean isFolder, TextView pathView) {
		adapter = fileListAdapter;
		listView = list;
		activity = a;
		isFolderMode = isFolder;
		this.pathView = pathView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String fileName;
		fileName = (String) adapter.getItem(arg2);

		File file;
		String currentPath = listView.getTag().toString();
		// ".." moves up one level, e.g. "/sdcard/DCIM" becomes "/sdcard". At the root getParent
		// returns null, so "/" stays "/".
		if ("..".equals(fileName)) {
			file = new File(currentPath);
			currentPath = file.getParent();
			if (currentPath == null) {
				currentPath = listView.getTag().toString();
			}
		} else {
			// Any other entry is appended as a child, e.g. tag "/sdcard" plus "DCIM" gives
			// "/sdcard/DCIM".
			currentPath = listView.getTag().toString() + File.separator
					+ fileName;
		}

		file = new File(currentPath);
		AppHelper.populateFolderList(activity,
				adapter, file, isFolderMode);
		
		// The tag is the only record of the current folder, so the next click starts from this
		// value.
		listView.setTag(currentPath);
		pathView.setText(currentPath);
	}

}

/*
 * Keeps files whose names end with the loader's fragment folder. The folder is read on each call,
 * so the filter uses the value current at listing time.
 */
package com.fenvidor.media.gifmaker.album;

import java.io.File;
import java.io.FilenameFilter;

class WorkFileNameFilter implements FilenameFilter {
	final WorkFileLoader loader;
	WorkFileNameFilter(WorkFileLoader a) {
		loader=a;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(loader.fragment.folder);
	}
}

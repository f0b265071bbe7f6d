/*
 * Accepts names ending in "gmd" for tab 0 and names ending in "temp" for any other tab. No dot is
 * required, so a name like "xgmd" also matches.
 */
package com.fenvidor.media.gifmaker.album;

import java.io.File;
import java.io.FilenameFilter;

class WorkFileFilter implements FilenameFilter {
	final ClearWorkListener owner;
	private final int type;

	WorkFileFilter(ClearWorkListener owner,int type) {
		this.owner = owner;
		this.type=type;
	}

	@Override
	public  boolean accept(File dir, String name) {
		return name.endsWith(type==0? "gmd" : "temp");
	}

}

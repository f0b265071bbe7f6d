/*
 * Empty media set with zero count and null items and URIs; subclasses override whatever they back
 * with real data.
 */
package com.fenvidor.media.gifmaker.model.source;

import android.net.Uri;

import com.fenvidor.media.gifmaker.model.item.MediaItem;

public abstract class NullMediaSet implements MediaSet {
	
	@Override
	public void close() {
		
	}
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public MediaItem getItem(int position) {
		return null;
	}

	public Uri getItemUri(long id) {
		return null;
	}
}

/*
 * Read-only view over a positioned collection of media items, closed after use.
 */
package com.fenvidor.media.gifmaker.model.source;

import com.fenvidor.media.gifmaker.model.item.MediaItem;

public interface MediaSet {

	public int getCount();
	
	public boolean isEmpty();

	public MediaItem getItem(int position);
	
	public void close();

}

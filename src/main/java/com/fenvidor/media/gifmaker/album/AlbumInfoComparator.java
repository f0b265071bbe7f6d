/*
 * Orders AlbumInfo entries by count, largest first: comparing counts 12 and 5 gives 5 - 12 = -7,
 * so the album with 12 sorts ahead.
 */
package com.fenvidor.media.gifmaker.album;

import com.fenvidor.media.gifmaker.model.AlbumInfo;

import java.util.Comparator;

 class AlbumInfoComparator implements Comparator<Object> {
final GifAlbumActivity activity;
	AlbumInfoComparator(GifAlbumActivity activity) {
		this.activity=activity;
	}

	@Override
	public int compare(Object first, Object second) {
		return compareCounts((AlbumInfo)first, (AlbumInfo)second);
	}

	public int compareCounts(AlbumInfo first, AlbumInfo second) {
	    return second.count - first.count;
	  }

}

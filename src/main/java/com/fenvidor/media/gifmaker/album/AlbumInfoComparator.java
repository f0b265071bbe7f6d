package com.fenvidor.media.gifmaker.album;

import com.fenvidor.media.gifmaker.model.AlbumInfo;

import java.util.Comparator;

 /**
  * Orders albums by item count, largest first.
  */
 class AlbumInfoComparator implements Comparator<Object> {
final GifAlbumActivity activity;
	AlbumInfoComparator(GifAlbumActivity a) {
		activity=a;
	}

	@Override
	public int compare(Object paramObject1, Object paramObject2) {
		return compareCounts((AlbumInfo)paramObject1, (AlbumInfo)paramObject2);
	}

	/**
	 * Descending order: counts 5 and 12 give 7, so the 12-item album sorts first.
	 */
	public int compareCounts(AlbumInfo paramAlbumInfo1, AlbumInfo paramAlbumInfo2) {
	    return paramAlbumInfo2.count - paramAlbumInfo1.count;
	  }

}

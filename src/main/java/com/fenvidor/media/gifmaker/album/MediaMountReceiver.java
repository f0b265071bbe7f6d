package com.fenvidor.media.gifmaker.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the work pages when storage is mounted or unmounted or the media scanner runs.
 */
class MediaMountReceiver extends BroadcastReceiver {
	final WorkAlbumActivity activity;

	MediaMountReceiver(WorkAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The pager adapter answers POSITION_NONE, so every page is made again and lists its files.
		activity.pagerAdapter.notifyDataSetChanged();
	}
}

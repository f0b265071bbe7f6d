package com.fenvidor.media.gifmaker.model.item;

import android.net.Uri;

/**
 * One image or video of the media store.
 */
public interface MediaItem {

	Uri getUri();

	String getUriString();

	String getPath();

	String getName();

	String getMimeType();

	/** The content Uri with the rotation and video flag appended, the thumbnail cache's key. */
	String getThumbnailPath();

	int getWidth();

	int getHeight();

	int getRotation();

	boolean isVideo();
}

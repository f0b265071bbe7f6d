package com.fenvidor.media.gifmaker.model.item;

import android.content.ContentResolver;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.fenvidor.media.gifmaker.model.source.VideoSet;

/**
 * A media-store video; its size and rotation come from the file's metadata.
 */
public class VideoItem extends BaseMediaItem {

	private int rotation = -1;

	public VideoItem(VideoSet set, ContentResolver resolver, long id, int position, Uri uri, String filePath,
			String mimeType, long dateTaken, String caption) {
		super(set, resolver, id, position, uri, filePath, mimeType, dateTaken, caption);
	}

	@Override
	protected void readSize() {
		width = 0;
		height = 0;
		rotation = 0;
		if (filePath == null) {
			return;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		} catch (RuntimeException e) {
			// unreadable file: size 0
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	private static int parse(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getRotation() {
		if (rotation < 0) {
			readSize();
		}
		return rotation;
	}

	@Override
	public boolean isVideo() {
		return true;
	}
}

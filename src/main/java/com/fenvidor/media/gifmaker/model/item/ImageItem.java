package com.fenvidor.media.gifmaker.model.item;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fenvidor.media.gifmaker.model.source.ImageSet;

/**
 * A media-store image; its size comes from a bounds-only decode of the file.
 */
public class ImageItem extends BaseMediaItem {

	private final String description;
	private final int rotation;
	private final String picasaId;

	public ImageItem(ImageSet set, ContentResolver resolver, long id, int position, Uri uri, String filePath,
			String mimeType, long dateTaken, String caption, String description, int rotation, String picasaId) {
		super(set, resolver, id, position, uri, filePath, mimeType, dateTaken, caption);
		this.description = description;
		this.rotation = rotation;
		this.picasaId = picasaId;
	}

	@Override
	protected void readSize() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (filePath != null) {
			BitmapFactory.decodeFile(filePath, options);
		}
		width = Math.max(options.outWidth, 0);
		height = Math.max(options.outHeight, 0);
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public boolean isVideo() {
		return false;
	}
}

package com.fenvidor.media.gifmaker.model.item;

import android.content.ContentResolver;
import android.net.Uri;

import com.fenvidor.media.gifmaker.model.source.MediaSet;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import java.io.File;

/**
 * Fields shared by images and videos. Width and height are read from the file on first use, since
 * the media sets do not query them.
 */
public abstract class BaseMediaItem implements MediaItem {

	protected final MediaSet set;
	protected final ContentResolver resolver;
	protected final long id;
	protected final int position;
	protected final Uri uri;
	protected final String filePath;
	protected final String mimeType;
	protected final long dateTaken;
	protected final String caption;
	protected int width = -1;
	protected int height = -1;

	protected BaseMediaItem(MediaSet set, ContentResolver resolver, long id, int position, Uri uri,
			String filePath, String mimeType, long dateTaken, String caption) {
		this.set = set;
		this.resolver = resolver;
		this.id = id;
		this.position = position;
		this.uri = uri;
		this.filePath = filePath;
		this.mimeType = mimeType;
		this.dateTaken = dateTaken;
		this.caption = caption;
	}

	/** Reads the stored pixel size into width and height. */
	protected abstract void readSize();

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public String getUriString() {
		return uri == null ? null : uri.toString();
	}

	@Override
	public String getPath() {
		return filePath;
	}

	@Override
	public String getName() {
		return filePath == null ? caption : new File(filePath).getName();
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public String getThumbnailPath() {
		return uri == null ? null : UriUtil.appendRotation(uri, getRotation(), isVideo()).toString();
	}

	@Override
	public int getWidth() {
		if (width < 0) {
			readSize();
		}
		return width;
	}

	@Override
	public int getHeight() {
		if (height < 0) {
			readSize();
		}
		return height;
	}

	public long getDateTaken() {
		return dateTaken;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BaseMediaItem)) {
			return false;
		}
		BaseMediaItem other = (BaseMediaItem) o;
		return id == other.id && isVideo() == other.isVideo();
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32)) * 2 + (isVideo() ? 1 : 0);
	}
}

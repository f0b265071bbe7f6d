package com.fenvidor.media.gifmaker.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.webkit.MimeTypeMap;

import com.fenvidor.media.gifmaker.model.item.MediaItem;
import com.fenvidor.media.gifmaker.model.list.MediaItems;
import com.fenvidor.media.gifmaker.model.source.ImageSet;
import com.fenvidor.media.gifmaker.model.source.VideoSet;
import com.fenvidor.media.gifmaker.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Media-store facade: builds the image and video sets, looks rows up by path and registers new
 * images.
 */
public class MediaManager {
	private static final String TAG = MediaManager.class.getSimpleName();

	public static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	public static final Uri VIDEOS_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	/** Inclusion bits of queryMedia. */
	public static final int INCLUDE_IMAGES = 1;
	public static final int INCLUDE_VIDEOS = 2;

	/** Which dates a query covers; ALL sets no date range. */
	public enum Scope {
		ALL
	}

	/**
	 * The media-store bucket id of a folder: the hash of its lower-cased path.
	 */
	public static String getBucketId(String folderPath) {
		return String.valueOf(folderPath.toLowerCase(Locale.ENGLISH).hashCode());
	}

	public static MediaItems queryMedia(ContentResolver resolver, Scope scope, int inclusion, int sortOrder,
			String bucketId) {
		return queryMedia(resolver, scope, inclusion, sortOrder, bucketId, null);
	}

	/**
	 * Images (bit 1; a null mimeType takes every image but GIFs) and videos (bit 2) of one bucket,
	 * or of all buckets when bucketId is null. With both bits the videos follow the images.
	 */
	public static MediaItems queryMedia(ContentResolver resolver, Scope scope, int inclusion, int sortOrder,
			String bucketId, String mimeType) {
		ImageSet images = null;
		VideoSet videos = null;
		if ((inclusion & INCLUDE_IMAGES) != 0) {
			images = new ImageSet(resolver, IMAGES_URI, sortOrder, bucketId, mimeType, -1, -1, null);
		}
		if ((inclusion & INCLUDE_VIDEOS) != 0) {
			videos = new VideoSet(resolver, VIDEOS_URI, sortOrder, bucketId, -1, -1, null);
		}
		if (images == null) {
			return videos;
		}
		if (videos == null) {
			return images;
		}
		return new JoinedItems(images, videos);
	}

	/**
	 * The content Uri of the image or video row whose file is path, or null. A non-null type
	 * takes only rows of that mime type.
	 */
	public static Uri getContentUri(ContentResolver resolver, String type, String path) {
		if (path == null) {
			return null;
		}
		Uri uri = findRow(resolver, IMAGES_URI, type, path);
		return uri != null ? uri : findRow(resolver, VIDEOS_URI, type, path);
	}

	public static Uri getMediaUri(ContentResolver resolver, String type, String path) {
		return getContentUri(resolver, type, path);
	}

	public static Uri queryContentUri(ContentResolver resolver, String type, String path) {
		return getContentUri(resolver, type, path);
	}

	public static Uri getUriForPath(ContentResolver resolver, String path) {
		return getContentUri(resolver, null, path);
	}

	private static Uri findRow(ContentResolver resolver, Uri table, String type, String path) {
		String selection = ImageColumns.DATA + " = ?";
		String[] args = new String[] { path };
		if (type != null) {
			selection += " AND " + ImageColumns.MIME_TYPE + " = ?";
			args = new String[] { path, type };
		}
		Cursor cursor = resolver.query(table, new String[] { ImageColumns._ID }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? ContentUris.withAppendedId(table, cursor.getLong(0)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Registers an image in the media store. With a bitmap or JPEG bytes the file
	 * directory/filename is written first; without, the file must exist already. degree[0] is the
	 * orientation. Returns the new row's Uri, or null on failure.
	 */
	public static Uri addImage(ContentResolver resolver, String title, long dateTaken, Location location,
			String directory, String filename, String mimeType, Bitmap source, byte[] jpegData, int[] degree) {
		File file = new File(directory, filename);
		if (source != null || jpegData != null) {
			OutputStream out = null;
			try {
				File dir = new File(directory);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				out = new FileOutputStream(file);
				if (source != null) {
					Bitmap.CompressFormat format = "image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG
							: Bitmap.CompressFormat.JPEG;
					source.compress(format, 75, out);
				} else {
					out.write(jpegData);
				}
			} catch (IOException e) {
				AppLogger.errorWithCause(TAG, e, " addImage ");
				return null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		if (!file.exists()) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put(ImageColumns.TITLE, title);
		values.put(ImageColumns.DISPLAY_NAME, filename);
		values.put(ImageColumns.DATE_TAKEN, dateTaken);
		values.put(ImageColumns.MIME_TYPE, mimeType);
		values.put(ImageColumns.ORIENTATION, degree != null && degree.length > 0 ? degree[0] : 0);
		values.put(ImageColumns.DATA, file.getAbsolutePath());
		values.put(ImageColumns.SIZE, file.length());
		if (location != null) {
			values.put(ImageColumns.LATITUDE, location.getLatitude());
			values.put(ImageColumns.LONGITUDE, location.getLongitude());
		}
		try {
			return resolver.insert(IMAGES_URI, values);
		} catch (RuntimeException e) {
			AppLogger.errorWithCause(TAG, e, " addImage ");
			return null;
		}
	}

	public static Uri insertImage(ContentResolver resolver, String title, long dateTaken, Location location,
			String directory, String filename, String mimeType, Bitmap source, byte[] jpegData, int[] degree) {
		return addImage(resolver, title, dateTaken, location, directory, filename, mimeType, source, jpegData,
				degree);
	}

	/**
	 * Makes a file known to the media store: images are registered at once, other files are
	 * handed to the media scanner.
	 */
	public static void scanFile(Context context, File file) {
		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimeType != null && mimeType.startsWith("image/")) {
			int dot = name.lastIndexOf('.');
			addImage(context.getContentResolver(), dot > 0 ? name.substring(0, dot) : name, file.lastModified(),
					null, file.getParent(), name, mimeType, null, null, new int[1]);
		} else {
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		}
	}

	/** The description stored with a media row, or null. */
	public static String getCaption(ContentResolver resolver, Uri uri) {
		Cursor cursor = resolver.query(uri, new String[] { ImageColumns.DESCRIPTION }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static void setCaption(ContentResolver resolver, Uri uri, String caption) {
		ContentValues values = new ContentValues();
		values.put(ImageColumns.DESCRIPTION, caption);
		resolver.update(uri, values, null, null);
	}

	/** Two lists read as one: the items of the first, then those of the second. */
	private static class JoinedItems implements MediaItems {
		private final MediaItems first;
		private final MediaItems second;

		JoinedItems(MediaItems first, MediaItems second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public int getCount() {
			return first.getCount() + second.getCount();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public MediaItem getItem(int position) {
			int count = first.getCount();
			return position < count ? first.getItem(position) : second.getItem(position - count);
		}

		@Override
		public void close() {
			first.close();
			second.close();
		}
	}
}

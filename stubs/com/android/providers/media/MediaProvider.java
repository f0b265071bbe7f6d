// Stand-in for the device's media provider (com.android.providers.media.MediaProvider, authority
// "media"), which Robolectric does not have in the old-storage form this app uses: a small
// ContentProvider keeping "images" and "video" rows in SQLite over real files. Inserts fill the
// derived columns from the file (bucket_id, bucket_display_name, _display_name, title, size,
// dates, image width and height); queries, updates and deletes take the caller's SQL; openFile
// opens a row's file, and an image of a video row is its first frame.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

	private static final int IMAGES = 1;
	private static final int IMAGE_ID = 2;
	private static final int VIDEOS = 3;
	private static final int VIDEO_ID = 4;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "*/images/media", IMAGES);
		MATCHER.addURI("media", "*/images/media/#", IMAGE_ID);
		MATCHER.addURI("media", "*/video/media", VIDEOS);
		MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
	}

	private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
			+ " title TEXT, description TEXT, mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
			+ " orientation INTEGER DEFAULT 0, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
			+ " width INTEGER, height INTEGER, _size INTEGER, duration INTEGER, mini_thumb_magic INTEGER,"
			+ " picasa_id TEXT, latitude DOUBLE, longitude DOUBLE, resolution TEXT";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null database name makes SQLite keep both tables in memory, so every row is lost when
		// the provider goes away; the device's provider keeps its database on disk.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
				db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(int match) {
		switch (match) {
		case IMAGES:
		case IMAGE_ID:
			return "images";
		case VIDEOS:
		case VIDEO_ID:
			return "video";
		default:
			return null;
		}
	}

	private static String withId(Uri uri, int match, String selection) {
		if (match != IMAGE_ID && match != VIDEO_ID) {
			return selection;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		String table = table(match);
		// An unmatched URI gives a null cursor here; the platform's media provider throws for an
		// unknown URL instead.
		if (table == null) {
			return null;
		}
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);
		builder.setDistinct("true".equals(uri.getQueryParameter("distinct")));
		Cursor cursor = builder.query(helper.getReadableDatabase(), projection, withId(uri, match, selection),
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == IMAGES || match == VIDEOS) {
			return "vnd.android.cursor.dir/" + table(match);
		}
		if (match != IMAGE_ID && match != VIDEO_ID) {
			return null;
		}
		// a row's type is its file's mime type, so typed opens (thumbnails) find the file
		Cursor cursor = helper.getReadableDatabase().query(table(match), new String[] { "mime_type" },
				withId(uri, match, null), null, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		int match = MATCHER.match(uri);
		if (match != IMAGES && match != VIDEOS) {
			return null;
		}
		ContentValues values = new ContentValues(initial);
		String path = values.getAsString("_data");
		if (path != null) {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null) {
				// The bucket id is the hash of the lower-cased parent folder path, so all files in
				// one folder share a bucket.
				values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ENGLISH).hashCode());
				values.put("bucket_display_name", parent.getName());
			}
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (!values.containsKey("_display_name")) {
				values.put("_display_name", name);
			}
			if (!values.containsKey("title")) {
				// The title is the file name without its last extension, for example "a.gif" gives
				// "a"; a name that starts with its only dot keeps the whole name.
				values.put("title", dot > 0 ? name.substring(0, dot) : name);
			}
			if (!values.containsKey("mime_type") && dot > 0) {
				values.put("mime_type", MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ENGLISH)));
			}
			if (file.exists()) {
				values.put("_size", file.length());
				values.put("date_modified", file.lastModified() / 1000);
				if (match == IMAGES && !values.containsKey("width")) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					if (options.outWidth > 0) {
						values.put("width", options.outWidth);
						values.put("height", options.outHeight);
					}
				}
			}
		}
		values.put("date_added", System.currentTimeMillis() / 1000);
		long id = helper.getWritableDatabase().insert(table(match), null, values);
		if (id < 0) {
			return null;
		}
		Uri result = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	/** Opens the file of one row, as the device's provider does for openInputStream. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
	}

	private File file(Uri uri) throws FileNotFoundException {
		int match = MATCHER.match(uri);
		if (match != IMAGE_ID && match != VIDEO_ID) {
			throw new FileNotFoundException(uri.toString());
		}
		Cursor cursor = helper.getReadableDatabase().query(table(match), new String[] { "_data" },
				withId(uri, match, null), null, null, null, null);
		String path = null;
		try {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return new File(path);
	}

	/**
	 * An image of a video row (its thumbnail) is the frame at 0 from the media retriever, as PNG;
	 * other typed opens go to openFile.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException {
		if (MATCHER.match(uri) != VIDEO_ID || mimeTypeFilter == null || !mimeTypeFilter.startsWith("image/")) {
			return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
		}
		File video = file(uri);
		Bitmap frame = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getPath());
			frame = retriever.getFrameAtTime(0);
		} catch (RuntimeException e) {
			frame = null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (frame == null) {
			throw new FileNotFoundException("no frame in " + uri);
		}
		// The thumbnail is a full-size PNG of the frame at time 0, written to the cache folder
		// under the row's id, and is rewritten on each open.
		File thumb = new File(getContext().getCacheDir(), "video_thumb_" + ContentUris.parseId(uri) + ".png");
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0,
				AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		String table = table(match);
		if (table == null) {
			return 0;
		}
		int count = helper.getWritableDatabase().update(table, values, withId(uri, match, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		String table = table(match);
		if (table == null) {
			return 0;
		}
		int count = helper.getWritableDatabase().delete(table, withId(uri, match, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}

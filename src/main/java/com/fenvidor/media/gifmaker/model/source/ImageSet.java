/*
 * Queries the media store for images and turns each row into an ImageItem for the base set. The
 * constructor's call into the base class runs createCursor, which combines buildSelection,
 * buildSelectionArgs and the inherited sort order. The two builders must produce the same
 * placeholders in the same order, with the mime type always first. Two static helpers group image
 * rows into AlbumInfo folder entries without building a set.
 */
package com.fenvidor.media.gifmaker.model.source;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.fenvidor.media.gifmaker.model.AlbumInfo;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.model.item.BaseMediaItem;
import com.fenvidor.media.gifmaker.model.item.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 图片集合 :: 底层数据库的直接抽取对象 */


public class ImageSet extends BaseMediaSet implements MediaSet {
	private static final String[] MIME_TYPES = new String[] { "image/jpeg", "image/png", "image/gif" };
	/**
	 * The column order here fixes the indexes that createItem reads, so adding or moving a column
	 * means updating those reads.
	 */
	static final String[] PROJECTION = new String[] { ImageColumns._ID, // 0
			ImageColumns.DATA, // 1
			ImageColumns.MIME_TYPE, // 2
			ImageColumns.TITLE, // 3
			ImageColumns.DATE_MODIFIED, // 4
			ImageColumns.MINI_THUMB_MAGIC, // 5
			ImageColumns.DATE_TAKEN, // 6
			ImageColumns.ORIENTATION, // 7
			ImageColumns.DESCRIPTION, // 8
			ImageColumns.PICASA_ID, // 9
			ImageColumns.SIZE // 10
	};

	private static String EMPTY_PREFIX = "";
	private static final String BUCKET_SELECTION = EMPTY_PREFIX
			+ ImageColumns.BUCKET_ID + " = ? ";
	private static final String DATE_SELECTION = EMPTY_PREFIX
			+ ImageColumns.DATE_TAKEN + " >= ? AND "
			+ ImageColumns.DATE_TAKEN + " <= ? ";
	private static final String BUCKET_DATE_SELECTION = EMPTY_PREFIX
			+ ImageColumns.BUCKET_ID + " = ? AND "
			+ ImageColumns.DATE_TAKEN + " >= ? AND "
			+ ImageColumns.DATE_TAKEN + " <= ? ";

	public ImageSet(ContentResolver resolver, Uri baseUri, int sortOrder, String bucketId,
			String mimeType, long rangeStart, long rangeEnd, List<String> excludes) {
		super(resolver, baseUri, sortOrder, bucketId, mimeType, rangeStart, rangeEnd, null, excludes);
	}

	/**
	 * The result always starts with a mime type test: equality when mimeType is set, otherwise
	 * inequality, which the argument from buildSelectionArgs turns into leaving out GIF images. A
	 * bucket id replaces the exclusion filter. For example, a bucket id with both range bounds
	 * yields "mime_type = ? AND bucket_id = ? AND datetaken >= ? AND datetaken <= ?". Without a
	 * bucket id, the date range and the excluded bucket list are joined with AND.
	 */
	protected String buildSelection() {
		String whereClause = EMPTY_PREFIX;
		if (bucketId != null) {
			if (rangeStart != -1 && rangeEnd != -1) {
				whereClause = BUCKET_DATE_SELECTION;
			} else {
				whereClause = BUCKET_SELECTION;
			}
		} else {
			if (rangeStart != -1 && rangeEnd != -1) {
				whereClause += DATE_SELECTION;
			}
			if (excludedBuckets != null && excludedBuckets.size() > 0) {
				String tmp = "";
				// Apart from spacing, ids a and b give "bucket_id not in ( 'a' , 'b' )": the first
				// id opens the list and each later id adds a comma. The ids are written into the
				// text as quoted values rather than bound, so they add no entries to
				// buildSelectionArgs.
				for (String id : excludedBuckets) {
					tmp += tmp.equals("") ? "  bucket_id not in ( " : ",";
					tmp += " '" + id + "' ";
				}
				tmp += " ) ";
				if (whereClause != null && whereClause.length() != 0) {
					whereClause += " AND " + tmp;
				} else {
					whereClause = tmp;
				}

			}
		}

		String mimeTypeWhereClause = mimeType != null ? "mime_type = ? "
				: "mime_type <> ? ";
		if (whereClause != null && whereClause.length() != 0) {
			mimeTypeWhereClause += " AND " + whereClause;
		}

		return mimeTypeWhereClause;
	}

	/**
	 * The array length matches the placeholder count of buildSelection: one for the mime type,
	 * plus one for a bucket, plus two for a complete date range. A bucket with a range therefore
	 * gives four entries.
	 */
	protected String[] buildSelectionArgs() {
		String[] selectionArgs;
		if (bucketId != null) {
			if (rangeStart != -1 && rangeEnd != -1) {
				selectionArgs = new String[4];
				selectionArgs[1] = bucketId;
				selectionArgs[2] = Long.valueOf(rangeStart).toString();
				selectionArgs[3] = Long.valueOf(rangeEnd).toString();
			} else {
				selectionArgs = new String[2];
				selectionArgs[1] = bucketId;
			}
		} else {
			if (rangeStart != -1 && rangeEnd != -1) {
				selectionArgs = new String[3];
				selectionArgs[1] = Long.valueOf(rangeStart).toString();
				selectionArgs[2] = Long.valueOf(rangeEnd).toString();
			} else {
				selectionArgs = new String[1];
			}
		}
		// With no mimeType, the "mime_type <> ?" clause is bound to image/gif.
		selectionArgs[0] = mimeType != null ? mimeType : "image/gif";
		return selectionArgs;
	}

	@Override
	protected Cursor createCursor() {
		// The distinct query parameter is added to the URI before the query is sent.
		Uri uri = baseUri.buildUpon().appendQueryParameter("distinct", "true").build();
		return Images.Media.query(resolver, uri, PROJECTION, buildSelection(),
				buildSelectionArgs(), buildSortOrder());
	}

	@Override
	protected BaseMediaItem createItem(Cursor cursor) {
		long id = cursor.getLong(0); // _id
		String filePath = cursor.getString(1); // _data
		// A datetaken of 0 is treated as missing, so date_modified is used instead, scaled from
		// seconds to milliseconds.
		long dateTakeLong = cursor.getLong(6); // datetaken
		if (dateTakeLong == 0) {
			dateTakeLong = cursor.getLong(4) * 1000; // date_modified
		}
		long thumbId = cursor.getLong(5);// mini_thumb_magic
		int rotation = cursor.getInt(7); // orientation
		String caption = cursor.getString(3); // title
		String mimeType = cursor.getString(2);
		String description = cursor.getString(8); // description
		String picasaId = cursor.getString(9); // picasa_id

		// Images without a title are captioned with their file path.
		if (caption == null || caption.length() == 0) {
			caption = filePath;
		}

		return new ImageItem(this, resolver, id, cursor.getPosition(), getItemUri(id),
				filePath, mimeType, dateTakeLong, caption, description, rotation, picasaId);
	}

	/**
	 * Collects one AlbumInfo per folder holding matching images. SQL derives each row's folder
	 * path by removing the display name from _data, and sorting by that path keeps a folder's rows
	 * together. The bucketId argument is bound to the mime_type placeholder, so include picks
	 * between rows of that mime type and rows of any other type. A null or empty cursor gives an
	 * empty list.
	 */
	public static List<AlbumInfo> listFoldersByPath(ContentResolver resolver, final String bucketId, final boolean include) {
		Uri uri = MediaManager.IMAGES_URI.buildUpon()
				.appendQueryParameter("distinct", "true").build();
		/*
		 * 说明：截取文件名的算法,select replace(_data, _display_name, ''),_display_name from
		 * images
		 */
		String[] PROJECTION = new String[] { " replace(_data, _display_name, '') AS path " };
		String whereClause = include ? "mime_type =  ? " : "mime_type != ? ";
		String bucketWhereClause = whereClause + " and " + Images.Media.BUCKET_ID + " = ? ";

		Cursor cursor = resolver.query(uri, PROJECTION, whereClause,
				new String[] { bucketId }, "path ASC ");
		try {
			List<AlbumInfo> list = new ArrayList<AlbumInfo>();
			if (cursor == null) {
				return list;
			}
			cursor.moveToFirst();
			String lastFolderPath = "";
			String mediafileUri, folderPath;
			while (!cursor.isAfterLast()) {
				mediafileUri = cursor.getString(0);
				// Rows without a path are skipped. Otherwise the trailing slash left by the SQL
				// replace is cut off below, so the path names the folder itself.
				if (mediafileUri == null || mediafileUri.isEmpty()) {
					cursor.moveToNext();
					continue;
				}
				// 去掉最后的/
				folderPath = mediafileUri.substring(0,
						mediafileUri.length() - 1);
				File folder = new File(folderPath);
				String folderBucketId = MediaManager.getBucketId(folderPath);
				// One extra query per row counts the rows that match the same mime test and this
				// folder's bucket id. Only the count is kept, and that cursor is closed at once.
				Cursor c=resolver.query(uri, null, bucketWhereClause,
						new String[] { bucketId, folderBucketId }, null);
				int count = 0;
				if (c!=null) {
					count=c.getCount();
					c.close();
				}
				
				// Rows arrive in path order, so a folder's rows are adjacent and only the first
				// row of each bucket adds an entry.
				if (!lastFolderPath.equals(folderBucketId)) {
					lastFolderPath = folderBucketId;
					list.add(new AlbumInfo(folderPath, folder
							.getName(), lastFolderPath, count));
				}
				cursor.moveToNext();
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Groups rows sorted by bucket id into one AlbumInfo per bucket. It counts each run of equal
	 * ids and names the bucket after the parent folder of the run's first file. For example, ids
	 * A, A, B emit (A, 2) when B appears and (B, 1) after the loop. include chooses rows equal to
	 * mimeType or all other rows.
	 */
	public static List<AlbumInfo> listBuckets(ContentResolver resolver, String mimeType, final boolean include) {
		Uri watchUri = MediaManager.IMAGES_URI.buildUpon()
				.appendQueryParameter("distinct", "true").build();
		String whereClause = include ? "mime_type =  ? " : "mime_type != ? ";
		Cursor cursor = Images.Media.query(resolver, watchUri, new String[] {
				ImageColumns.DATA, ImageColumns.BUCKET_ID }, whereClause,
				new String[] { mimeType }, ImageColumns.BUCKET_ID + " ASC");
		List<AlbumInfo> list = new ArrayList<AlbumInfo>();
		try {
			cursor.moveToFirst();

			String bucketId = "";
			String lastFolderPath = null;
			int count = 0;

			while (!cursor.isAfterLast()) {
				String id = cursor.getString(1); // buckID
				if (!bucketId.equals(id)) {
					if (lastFolderPath != null) { // save the previous
						File file = new File(lastFolderPath).getParentFile();
						list.add(new AlbumInfo(file.getAbsolutePath(), file
								.getName(), bucketId, count));
					}

					lastFolderPath = cursor.getString(0); // fullPath
					bucketId = id;
					count = 1;

				} else {
					count++;
				}
				cursor.moveToNext();
			}

			// The last run is never emitted inside the loop. With no rows, lastFolderPath stays
			// null, the File constructor throws, and the catch leaves the list empty.
			File file = new File(lastFolderPath).getParentFile();
			list.add(new AlbumInfo(file.getAbsolutePath(), file.getName(),
					bucketId, count));

		} catch (Exception e) {
			Log.e("ImageSet", "error cursor");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

}

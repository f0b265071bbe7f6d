/*
 * Base for collections of media items read from a content provider cursor; subclasses supply the
 * query and the mapping from row to item. The constructor opens the cursor at once. getCount and
 * getItem read it under a lock on the instance, and getItem keeps built items in a cache keyed by
 * position. Deactivating the cursor marks it for requery, so the next getCursor call rebuilds it
 * through createCursor. close releases it for good, after which the count reads as zero.
 */
package com.fenvidor.media.gifmaker.model.source;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.fenvidor.media.gifmaker.model.LruCache;
import com.fenvidor.media.gifmaker.model.item.BaseMediaItem;
import com.fenvidor.media.gifmaker.model.item.MediaItem;
import com.fenvidor.media.gifmaker.model.list.MediaItems;
import com.fenvidor.media.gifmaker.util.Logger;

import java.util.List;
import java.util.regex.Pattern;

/** MediaSet 的基础抽象类
 * 
 * 子类只需要实现createCursor()与createItem(Cursor)两个方法即可
 *  	MediaSet :: mediaset 用来存储所构建的 mediaitem*/

public abstract class BaseMediaSet extends NullMediaSet implements MediaItems {

	private static final Pattern PATH_PATTERN = Pattern.compile("(.*)/\\d+");
	protected static final int DEFAULT_ITEM_CACHE_CAPACITY = 512;

	/**
	 * Built items keyed by cursor position, so repeated getItem calls for one position build the
	 * item once.
	 */
	protected final LruCache<Integer, BaseMediaItem> itemCache = new LruCache<Integer, BaseMediaItem>(
			BaseMediaSet.DEFAULT_ITEM_CACHE_CAPACITY);

	protected ContentResolver resolver;
	protected Cursor cursor;
	protected Uri baseUri;
	protected int sortOrder;
	protected String bucketId;
	protected String mimeType;
	/**
	 * A value of -1 in either range bound means no date filter, since subclasses apply the range
	 * only when both bounds are set.
	 */
	protected long rangeStart = -1;
	protected long rangeEnd = -1;
	protected String title;
	protected List<String> excludedBuckets;
	/**
	 * Set by deactivateCursor and consumed by getCursor, which then replaces the cursor with a
	 * fresh query.
	 */
	protected boolean requery = false;

	public BaseMediaSet(ContentResolver resolver, Uri baseUri, int sortOrder, String bucketId, long rangeStart, long rangeEnd,
			List<String> excludedBuckets) {
		this(resolver, baseUri, sortOrder, bucketId, null, rangeStart, rangeEnd, null, excludedBuckets);
	}

	public BaseMediaSet(ContentResolver resolver, Uri baseUri, int sortOrder, String bucketId, String mimeType, long rangeStart,
			long rangeEnd, String title, List<String> excludedBuckets) {
		this.resolver = resolver;
		this.baseUri = baseUri;
		this.sortOrder = sortOrder;
		this.bucketId = bucketId;
		this.mimeType = mimeType;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.title = title;
		this.excludedBuckets = excludedBuckets;
		// Every field is assigned before this call because a subclass's createCursor builds its
		// query from them. A null cursor is kept and makes the set behave as empty.
		cursor = createCursor();
		if (cursor == null) {
			Logger.logWarn("BaseMediaSet", "createCursor returns null.");
		}

		itemCache.evictAll();

	}

	protected abstract Cursor createCursor();

	protected abstract BaseMediaItem createItem(Cursor cursor);

	@Override
	public void close() {
		// The cursor is deactivated before it is closed; an IllegalStateException there is only
		// logged, so the close still goes ahead.
		try {
			deactivateCursor();
		} catch (IllegalStateException ex) {
			Logger.logErrorWithCause("BaseMediaSet", ex, "Caught exception while deactivating cursor.");
		}

		resolver = null;

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public Uri getItemUri(long id) {
		// parseId reads the last path segment of baseUri. When that segment is not a number it
		// throws, and the catch appends id instead.
		try {
			if (ContentUris.parseId(baseUri) != id)
				Logger.logError("BaseMediaSet", "id mismatch");
			// the "baseUri" already has an id appended, so return it as is
			return baseUri;
		} catch (NumberFormatException e) {
			return ContentUris.withAppendedId(baseUri, id);
		}
	}

	@Override
	public int getCount() {
		Cursor cursor = getCursor();
		if (cursor == null)
			return 0;
		synchronized (this) {
			return cursor.getCount();
		}
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * Returns null once the cursor is gone, which getCount and getItem treat as an empty set.
	 */
	protected Cursor getCursor() {
		synchronized (this) {
			if (cursor == null)
				return null;
			if (requery) {
				cursor = createCursor();
				requery = false;
			}
			return cursor;
		}
	}

	@Override
	public MediaItem getItem(int position) {
		// A cache hit skips both the cursor and the lock.
		BaseMediaItem item = itemCache.get(position);
		if (item == null) {
			Cursor cursor = getCursor();
			if (cursor == null)
				return null;
			synchronized (this) {
				// A position outside the cursor leaves item null, and null is returned.
				if (cursor.moveToPosition(position)) {
					item = createItem(cursor);
				}
				itemCache.put(position, item);
			}
		}
		return item;
	}

	/**
	 * Keeps the cursor object but marks it stale, so the next getCursor call queries again.
	 */
	protected void deactivateCursor() {
		if (cursor != null) {
			cursor.deactivate();
			requery = true;
		}
	}

	/**
	 * sortOrder packs two choices. Its parity picks the direction (even ASC, odd DESC), and
	 * sortOrder / 2 picks the column (0 name, 1 time, higher values path). For example, 3 gives
	 * qind 1 and " DESC", so rows sort by the time expression DESC, then _id DESC. A negative
	 * value returns null, leaving the order to the provider's default.
	 */
	protected String buildSortOrder() {
		if (sortOrder < 0)
			return null;
		int qind = sortOrder / 2;
		String sort;
		if (sortOrder % 2 == 0) {
			sort = " ASC";
		} else {
			sort = " DESC";
		}
		String field;
		if (qind == 1) { // time
			// Rows without datetaken fall back to date_modified times 1000, which puts the column
			// counted in seconds on the same millisecond scale as datetaken.
			field = "case ifnull(datetaken,0) when 0 then date_modified*1000 "
					+ " else datetaken end";
		} else if (qind == 0) { // name
			field = "_display_name COLLATE LOCALIZED ";
		} else { // path
			field = "_data COLLATE LOCALIZED ";
		}
		// _id in the same direction breaks ties, so rows with equal keys keep a fixed order.
		return field + sort + ", _id" + sort;
	}

}

/*
 * Produces MediaStore mini thumbnails for image and video content URIs and fills the inherited
 * loader's cache with them. cacheAll queries the media list, appends each item's rotation and
 * video flag to its URI, and passes the string to loadImage. processBitmap takes that string back
 * and reads the id, rotation and flag from it. It then decodes at a sample size derived from the
 * requested size and fits the result to that size. A five-second watchdog thread cancels thumbnail
 * requests that run too long.
 */
package com.fenvidor.media.gifmaker.model.cache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.model.item.MediaItem;
import com.fenvidor.media.gifmaker.model.list.MediaItems;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

public class ThumbnailCache extends SampledBitmapLoader {

	private static final String TAG = ThumbnailCache.class.getSimpleName();
	private ContentResolver resolver;

	public ThumbnailCache(Context context, int reqSize) {
		// A single size gives square thumbnails of reqSize by reqSize.
		this(context, reqSize, reqSize);
	}

	public ThumbnailCache(Context context, int reqWidth, int reqHeight) {
		super(context, reqWidth, reqHeight);
		this.resolver = context.getContentResolver();
	}

	@Override
	protected Bitmap processBitmap(Object... params) {
		String path = String.valueOf(params[0]);
		return loadThumbnail(path);
	}

	private Bitmap loadThumbnail(String path) {
		Bitmap thumb = null;
		if (null != path) {
			Uri uri = Uri.parse(path);
			try {
				// parseId returns -1 when the path has no last segment. A non-numeric segment
				// throws and is caught below, which returns null.
				final long id = ContentUris.parseId(uri);
				if (id == -1)
					return thumb;

				int rotation = UriUtil.getRotation(uri);
				final boolean isVideo = UriUtil.getVideoFlag(uri);

				// Cancels the thumbnail request if it is still running after five seconds
				Thread thread = new Thread() {
					public void run() {
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
						}
						try {
							if (isVideo) {
								MediaStore.Video.Thumbnails.cancelThumbnailRequest(resolver, id);
							} else {
								MediaStore.Images.Thumbnails.cancelThumbnailRequest(resolver, id);
							}
						} catch (Exception e) {
						}
					}
				};
				thread.start();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// A stored frame rotated 90 or 270 degrees is sideways, so the targets are
				// swapped. For example, reqWidth 128 and reqHeight 256 are sized as 256 wide by
				// 128 tall.
				if (rotation == 90 || rotation == 270) {
					options.inSampleSize = calculateInSampleSize(options,
							reqHeight, reqWidth);
				} else {
					options.inSampleSize = calculateInSampleSize(options,
							reqWidth, reqHeight);
				}
				
				if (CacheUtils.canReuseBitmap()) {
					applyReusableBitmap(options, getImageCache());
				}

				if (isVideo) {
					thumb = MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
							MediaStore.Video.Thumbnails.MINI_KIND, options);
				} else {
					thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
							MediaStore.Images.Thumbnails.MINI_KIND, options);
				}

				if (thumb != null) {
					// Rotation is applied here, after decoding, using the value recovered from the
					// URI.
					thumb = ImageUtil.fitToSize(thumb, rotation, reqWidth,
							reqHeight, true, true);
					options.inBitmap = thumb;
				}
			} catch (Exception e) {
				return null;
			}
		}

		return thumb;
	}

	public final int cacheAll(OnImageLoadedListener listener) {
		MediaItems images = MediaManager.queryMedia(resolver,
				MediaManager.Scope.ALL, 7, 2, null);

		// A null query result is treated as an empty list and returns 0.
		int length = images == null ? 0 : images.getCount();

		try {
		    for (int i = 0; i < length; i++) {
				MediaItem item = images.getItem(i);

				String url = item.getUriString();
				if (url == null)
					continue;

				int rotation = item.getRotation();
				boolean isVideo = item.isVideo();

				// Encoding rotation and the video flag in the URI lets loadThumbnail recover them
				// without a second query.
				url = UriUtil
						.appendRotation(Uri.parse(url), rotation, isVideo)
						.toString();
				loadImage(null, listener, url);
			}
		} catch (Exception e) {
			// -1 tells the caller that the loop stopped on an error, though items loaded before it
			// remain cached.
			length = -1;
		} finally {
			// The result set is closed on success, on error and when the list is empty.
			if(images!=null)
				images.close();
		}

		return length;
	}
}

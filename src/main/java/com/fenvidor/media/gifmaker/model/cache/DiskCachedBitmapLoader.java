/*
 * Loads a bitmap for one frame of a GIF, one video frame, a file or a content URI, and keeps
 * encoded copies in a disk cache when enabled. getBitmap and loadAsync try getFromDiskCache first;
 * on a miss, processBitmap calls loadAndCacheBitmap, which uses decodeBitmap, writes the result to
 * the disk cache and fits it to the requested size. The lock guards diskCache and initializing,
 * and disk access blocks until openDiskCache has run through openCache or flushCache. The GIF
 * decoder and the video retriever are kept between calls and reused until release.
 */
package com.fenvidor.media.gifmaker.model.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;
import com.fenvidor.media.gifmaker.model.cache.DiskCache.DiskCacheEditor;
import com.fenvidor.media.gifmaker.model.cache.DiskCache.DiskCacheSnapshot;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class DiskCachedBitmapLoader extends SampledBitmapLoader {

	private static final String TAG = DiskCachedBitmapLoader.class.getSimpleName();

	/**
	 * Starts true and is set back to true by closeCache; readers and writers of the disk cache
	 * wait on lock while it is true.
	 */
	private boolean initializing = true;

	private boolean useDiskCache = false;

	private File cacheDir;

	/**
	 * Stays null when the disk cache is disabled, when there is 10 MB or less of usable space,
	 * when opening fails, or after destroyCache.
	 */
	private DiskCache diskCache;
	private final Object lock = new Object();

	private GifDecoder gifDecoder;
	/**
	 * Directory of the GIF currently loaded into gifDecoder, compared ignoring case to decide
	 * whether to reload.
	 */
	private String lastGifPath = null;
	/**
	 * Created on the first video load and kept with that first data source until release.
	 */
	private FFmpegMediaMetadataRetriever retriever;

	private Context context;
	private int maxWidth;
	private int maxHeight;

	public DiskCachedBitmapLoader(Context context, int reqWidth, int reqHeight, int maxWidth, int maxHeight,
			boolean useDiskCache) {
		super(context, reqWidth, reqHeight);
		this.context = context;
		this.useDiskCache = useDiskCache;
		// Each maximum is at least the requested size, e.g. maxWidth 300 with reqWidth 480 gives
		// 480.
		this.maxWidth = maxWidth > reqWidth ? maxWidth : reqWidth;
		this.maxHeight = maxHeight > reqHeight ? maxHeight : reqHeight;
		if (useDiskCache) {
			initCacheDir(context);
		}
	}

	/**
	 * A disk cache hit is returned as stored. Otherwise the bitmap is decoded at the maximum size
	 * and written to the cache under the hashed path key, then fitted to reqWidth and reqHeight.
	 * The write waits until openDiskCache has cleared initializing.
	 */
	private Bitmap loadAndCacheBitmap(String path, String savePath) {
		Bitmap processedBitmap = null;
		if (diskCache != null) {
			final Bitmap diskCachedBitmap = getFromDiskCache(path);
			if (diskCachedBitmap != null) {
				return diskCachedBitmap;
			}
		}
		final Bitmap decodedBitmap = decodeBitmap(path, savePath);
		if (decodedBitmap != null) {
			if (useDiskCache) {
				final String key = ImageCache.hashKeyForDisk(path);
				OutputStream out = null;
				DiskCacheEditor editor = null;

				// Blocks until openDiskCache has cleared initializing and notified; an interrupt
				// ends the wait and the load with null.
				synchronized (lock) {
					// Wait for disk cache to initialize
					while (initializing) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							return null;
						}
					}

					try {
						final DiskCacheSnapshot snapshot = diskCache.get(key);
						if (snapshot == null) {
							editor = diskCache.edit(key);
							if (editor != null) {
								out = editor.newOutputStream(0);
								boolean result;
								// ARGB_8888 bitmaps go to lossless PNG so alpha survives; other
								// configs use JPEG at quality 70.
								if (Bitmap.Config.ARGB_8888.equals(decodedBitmap.getConfig())) {
									result = decodedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								} else {
									result = decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
								}
								if (result) {
									editor.commit();
								} else {
									editor.abort();
								}
							}
							// cached to disk
						} else {
							// An entry already exists under this key, so only its stream is closed
							// and nothing is rewritten.
							snapshot.getInputStream(0).close();
							// already in cache
						}

					} catch (final IOException e) {
						DiskCache.abortQuietly(editor);
						Log.e(TAG, "processBitmap - " + e);
					} catch (final Exception e) {
						DiskCache.abortQuietly(editor);
						Log.e(TAG, "processBitmap - " + e);
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}

			if (decodedBitmap != null) {
				processedBitmap = ImageUtil.fitToSize(decodedBitmap, 0, reqWidth, reqHeight, false, true);
			} else {
				processedBitmap = decodedBitmap;
			}
		}
		return processedBitmap;
	}

	private void initCacheDir(Context context) {
		if (useDiskCache) {
			cacheDir = ImageCache.getDiskCacheDir(context, "temp");
		}
	}

	/**
	 * The path is parsed as a URI whose scheme picks the source. For GIF and video, the last path
	 * segment is the frame index and the rest is the directory. For example, path "/x/a.gif/12"
	 * gives dir "/x/a.gif" and frame 12. When savePath is given, a copy at full decoded size is
	 * saved before fitting to maxWidth and maxHeight.
	 */
	private Bitmap decodeBitmap(String path, String savePath) {
		Bitmap processed = null;

		if (TextUtils.isEmpty(path)) {
			return processed;
		}

		Uri uri = Uri.parse(path);
		String scheme = uri.getScheme().toLowerCase(Locale.getDefault());
		String filePath = uri.getPath();

		int lastSlashIndex = filePath.lastIndexOf("/");
		int currentRotate;
		String dir = filePath.substring(0, lastSlashIndex);

		currentRotate = UriUtil.getRotation(uri);

		// This matches when the scheme is a prefix of the word, so "gif" and also "gi" select this
		// branch; the same test is used for the other schemes.
		if ("gif".startsWith(scheme)) {
			try {
				if (gifDecoder == null || !dir.equalsIgnoreCase(lastGifPath)) {
					gifDecoder = new GifDecoder();

					int status = gifDecoder.load(dir);
					if (status == GifDecoder.STATUS_OK) {
						lastGifPath = dir;
					} else {
						// lastGifPath is left unchanged, so the next call finds gifDecoder null
						// and tries to load again.
						gifDecoder = null;
						return null;
					}
				}

				int frameIdx = Integer.parseInt(filePath.substring(lastSlashIndex + 1));
				processed = gifDecoder.getFrame(frameIdx);
				if (processed != null) {
					// When rotated, the frame is rotated and saved upright, then fitted with
					// rotation 0; otherwise the raw frame is saved and fitted with the other flag
					// combination.
					if (currentRotate != 0) {
						processed = ImageUtil.rotateBitmap(processed, currentRotate, false);
						if (savePath != null) {
							ImageUtil.saveBitmap(processed, savePath, null);
						}
						processed = ImageUtil.fitToSize(processed, 0, maxWidth, maxHeight, false, true);
					} else {
						if (savePath != null) {
							ImageUtil.saveBitmap(processed, savePath, null);
						}
						processed = ImageUtil.fitToSize(processed, currentRotate, maxWidth, maxHeight, true, false);
					}
				}
			} catch (Exception e) {
				// Any failure, including a frame segment that is not an integer, yields null.
				processed = null;

			}
		} else if ("video".startsWith(scheme) || "rtsp".startsWith(scheme)) {
			processed = null;
			try {
				if (retriever == null) {
					retriever = new FFmpegMediaMetadataRetriever();
					if (dir != null) {
						retriever.setDataSource(dir);
					} else {
						retriever.setDataSource(path, new HashMap<String, String>());
					}
					// The field is static, so it affects every FFmpegMediaMetadataRetriever in the
					// process, not only this one.
					FFmpegMediaMetadataRetriever.IN_PREFERRED_CONFIG = Bitmap.Config.RGB_565;
				}
				// The last segment is passed as the frame time in microseconds, as getFrameAtTime
				// expects.
				long frameIdx = Long.parseLong(filePath.substring(lastSlashIndex + 1));
				if (savePath != null) {
					Bitmap frame = retriever.getFrameAtTime(frameIdx, MediaMetadataRetriever.OPTION_CLOSEST);
					if (currentRotate != 0) {
						Bitmap rotated = ImageUtil.rotateBitmap(frame, currentRotate, false);
						ImageUtil.saveBitmap(rotated, savePath, null);
						processed = ImageUtil.fitToSize(rotated, 0, maxWidth, maxHeight, false, true);
					} else {
						ImageUtil.saveBitmap(frame, savePath, null);
						processed = ImageUtil.fitToSize(frame, currentRotate, maxWidth, maxHeight, true, false);
					}
				} else {
					int w, h;
					// For 90 or 270 degrees, the limits are swapped before scaling. For example,
					// max 640x360 with rotation 90 requests 360x640.
					if (currentRotate % 180 == 0) {
						w = maxWidth;
						h = maxHeight;
					} else {
						w = maxHeight;
						h = maxWidth;
					}
					Bitmap scaledFrame = retriever.getScaledFrameAtTime(frameIdx, MediaMetadataRetriever.OPTION_CLOSEST,
							w, h);
					processed = ImageUtil.fitToSize(scaledFrame, currentRotate, maxWidth, maxHeight, true, false);
				}
			} catch (Exception e) {

			}
		} else {
			if ("file".startsWith(scheme)) {
				// {@link ContentResolver#SCHEME_FILE}
				processed = BitmapFactory.decodeFile(uri.getPath());
			} else if ("content".startsWith(scheme)) {
				// {@link ContentResolver#SCHEME_CONTENT}
				Uri baseUri = UriUtil.baseUri(Uri.parse(path));
				if (baseUri == null) {
					return null;
				}
				// This gives a floor of 1,048,576. For example, max 480x360 gives 345,600, so
				// 1,048,576 is passed instead.
				int readSize = maxWidth * maxHeight * 2;
				processed = ImageUtil.decodeUri(2048, readSize > 1048576 ? readSize : 1048576, baseUri,
						context.getContentResolver(), true);
			}

			if (processed != null) {
				// Rotation is applied before saving so the saved copy is upright; the later fit
				// then uses rotation 0.
				processed = ImageUtil.rotateBitmap(processed, currentRotate, true);
				if (savePath != null) {
					ImageUtil.saveBitmap(processed, savePath, null);
				}
				processed = ImageUtil.fitToSize(processed, 0, maxWidth, maxHeight, false, true);
			}
		}

		return processed;
	}

	/**
	 * Must only run with useDiskCache true, because cacheDir is set only then. The cache is capped
	 * at 10,485,760 bytes.
	 */
	private void openDiskCache() {
		// Make sure the cache directory exists
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		synchronized (lock) {
			// Open the disk cache only with more than 10 MB of usable space
			if (ImageCache.getUsableSpace(cacheDir) > 10485760L) {
				try {
					diskCache = DiskCache.open(cacheDir, 1, 1, 10485760L);
				} catch (final IOException e) {
					diskCache = null;
					AppLogger.verbose(TAG, " FrameGrabber initMediaDiskCache ", e);
				}
			}
			// This runs even when the space check or open fails, so waiting threads are released
			// and then see diskCache null.
			initializing = false;
			lock.notifyAll();
		}
	}

	public int getReqWidth() {
		return reqWidth;
	}

	/**
	 * A cached bitmap that has been recycled is decoded again; no save path is passed on this
	 * route.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bmp = null;
		if (url != null) {
			if (diskCache != null) {
				bmp = getFromDiskCache(url);
			}
			if (bmp == null || bmp.isRecycled()) {
				bmp = processBitmap(url);
			}
		}
		return bmp;
	}

	@Override
	protected Bitmap processBitmap(Object... args) {
		String savePath = null;
		if (args.length > 1) {
			savePath = String.valueOf(args[1]);
		}
		return loadAndCacheBitmap(String.valueOf(args[0]), savePath);
	}

	/**
	 * On a disk hit, the listener is called at once with true. Otherwise a BitmapLoadTask decodes
	 * in the background and later calls it with false; the listener may be null.
	 */
	public void loadAsync(final OnImageLoadedListener listener, final Object... args) {
		if (args == null || args[0] == null) {
			return;
		}
		String key = String.valueOf(args[0]);
		Bitmap cache = null;
		if (diskCache != null) {
			cache = getFromDiskCache(key);
		}
		if (cache != null) {
			// Bitmap found in disk cache
			if (listener != null) {
				listener.onImageLoaded(args[0], true);
			}
		} else {
			new BitmapLoadTask(listener, args[0]).executeOnExecutor(AsyncLoadTask.DEFAULT_EXECUTOR, args);
		}
	}

	/**
	 * Waits for initialization, then decodes the whole cached file through its descriptor without
	 * sampling. An interrupt restores the interrupt flag and returns null.
	 */
	public Bitmap getFromDiskCache(String data) {
		final String key = ImageCache.hashKeyForDisk(data);
		synchronized (lock) {
			// Wait for disk cache to initialize
			while (initializing) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			if (diskCache != null) {
				InputStream inputStream = null;
				try {
					final DiskCacheSnapshot snapshot = diskCache.get(key);
					if (snapshot != null) {
						inputStream = snapshot.getInputStream(0);
						if (inputStream != null) {
							// The cast requires the snapshot stream to be a FileInputStream.
							final FileDescriptor fd = ((FileInputStream) inputStream).getFD();

							// Decode the cached bitmap without sampling
							BitmapFactory.Options op = new BitmapFactory.Options();
							if (VersionUtils.hasHoneycomb()) {
								op.inMutable = true;
								// Bitmap reuse is disabled
								if (false) {
									op.inBitmap = null;
								}
							}
							// The return value is computed before the finally block closes the
							// stream, so the decode completes first.
							return BitmapFactory.decodeFileDescriptor(fd, null, op);
						}
					}
				} catch (final IOException e) {
					Log.e(TAG, "getBitmapFromDiskCache - " + e);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
			return null;
		}
	}

	@Override
	public void flushCache() {
		super.flushCache();
		if (useDiskCache) {
			openDiskCache();
		}

	}

	@Override
	protected void closeCache() {
		super.closeCache();
		synchronized (lock) {
			if (diskCache != null) {
				if (!diskCache.isClosed()) {
					try {
						diskCache.clear();
					} catch (IOException e) {
						Log.e(TAG, "clearCacheInternal - " + e);
					}
					diskCache = null;
					initializing = true;
					openDiskCache();
				}
			}
		}
	}

	@Override
	public void clearCache() {
		super.clearCache();
		synchronized (lock) {
			if (diskCache != null) {
				try {
					diskCache.flush();
				} catch (IOException e) {
					Log.e(TAG, "flush - " + e);
				}
			}
		}
	}

	@Override
	protected void destroyCache() {
		super.destroyCache();
		synchronized (lock) {
			if (diskCache != null) {
				try {
					if (!diskCache.isClosed()) {
						diskCache.close();
						diskCache = null;
					}
				} catch (IOException e) {
					Log.e(TAG, "closeCacheInternal - " + e);
				}
			}
		}
	}

	/**
	 * Releasing the retriever makes the next video load create a new one with a new data source;
	 * cache closing is left to the base class scheduler.
	 */
	public void release() {
		if (gifDecoder != null) {
			gifDecoder = null;
		}
		if (retriever != null) {
			retriever.release();
			retriever = null;
		}
		scheduleCloseCache();
	}

	/**
	 * Opens the disk cache on the calling thread.
	 */
	public void openCache() {
		if (useDiskCache) {
			openDiskCache();
		}
	}

	/**
	 * Lets loading run again after an early exit.
	 */
	public void startCache() {
		setExitTasksEarly(false);
	}

	/**
	 * Pauses (false) or resumes (true) the loading tasks.
	 */
	public void setCacheEnabled(boolean enabled) {
		setPauseWork(!enabled);
	}

	/**
	 * Background load started by loadAsync that reports only the key to its listener.
	 */
	private class BitmapLoadTask extends AsyncLoadTask {
		private Object key;
		private final OnImageLoadedListener listener;

		public BitmapLoadTask(OnImageLoadedListener listener, Object key) {
			this.key = key;
			this.listener = listener;
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			return loadDrawable(arg0);
		}

		/**
		 * The listener is called even when cancelled or exiting early; the drawable reaches
		 * callers only through imageCache in loadDrawable.
		 */
		protected void deliverResult(BitmapDrawable drawable) {
			if (this.isCancelled() || exitTasksEarly) {
				drawable = null;
			}

			if (listener != null) {
				listener.onImageLoaded(key, false);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((BitmapDrawable) result);
		}

		/**
		 * Wakes tasks waiting in loadDrawable so they recheck isCancelled and stop waiting.
		 */
		protected void notifyCancelled(BitmapDrawable drawable) {
			super.onCancelled(drawable);
			synchronized (pauseWorkLock) {
				pauseWorkLock.notifyAll();
			}
		}

		@Override
		protected void onCancelled(Object result) {
			notifyCancelled((BitmapDrawable) result);
		}

		/**
		 * Waits while work is paused, then decodes through processBitmap unless the task was
		 * cancelled or exitTasksEarly is set. The result is stored in the memory cache under the
		 * source string.
		 */
		protected BitmapDrawable loadDrawable(final Object... args) {
			BitmapDrawable drawable = null;
			Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

			final String dataString = String.valueOf(args[0]);
			Bitmap bitmap = null;

			synchronized (pauseWorkLock) {
				while (pauseWork && !this.isCancelled()) {
					try {
						// An interrupt is ignored, and the loop goes back to checking the pause
						// flag.
						pauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			if (bitmap == null && !this.isCancelled() && !exitTasksEarly) {
				bitmap = processBitmap(args);
			}

			if (bitmap != null) {
				// Before Honeycomb, a RecyclingBitmapDrawable wraps the bitmap instead of a plain
				// BitmapDrawable.
				if (VersionUtils.hasHoneycomb()) {
					drawable = new BitmapDrawable(resources, bitmap);
				} else {
					drawable = new RecyclingBitmapDrawable(resources, bitmap);
				}

				if (imageCache != null) {
					imageCache.addBitmapToCache(dataString, drawable);
				}
			}

			return drawable;
		}
	}

}

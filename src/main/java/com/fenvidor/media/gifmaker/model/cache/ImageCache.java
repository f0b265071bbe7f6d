package com.fenvidor.media.gifmaker.model.cache;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Two-level bitmap cache: drawables in memory (DrawableLruCache, sized in kilobytes) and
 * compressed bitmaps on disk (DiskCache). Bitmaps leaving the memory cache are kept softly in
 * reusableBitmaps so decoders can decode into them.
 */
public class ImageCache {
	private static final String TAG = ImageCache.class.getSimpleName();
	private static final String FRAGMENT_TAG = "ImageCache";

	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

	private final CacheOptions options;
	private DrawableLruCache memoryCache;
	private DiskCache diskCache;
	private final Object diskLock = new Object();
	private boolean diskStarting = true;

	Set<SoftReference<Bitmap>> reusableBitmaps;

	/**
	 * The options of a cache: those of ImageCacheParams plus when and where the disk cache opens.
	 */
	public static class CacheOptions extends ImageCacheParams {
		/** Open the disk cache in the constructor rather than on the first flush. */
		public boolean initDiskCacheOnCreate = false;
		public boolean initOnCreate = false;
		public boolean saveToInternal = true;
		public boolean saveToExternal = true;

		public CacheOptions(Context context, String dirName) {
			super(context, dirName);
		}
	}

	private ImageCache(CacheOptions options) {
		this.options = options;
		if (options.memoryCacheEnabled) {
			if (StorageCompat.hasReusableBitmaps()) {
				reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
			}
			memoryCache = new DrawableLruCache(this, options.memCacheSize);
		}
		if (options.initDiskCacheOnCreate || options.initOnCreate) {
			initDiskCache();
		}
	}

	public static ImageCache createCache(CacheOptions options) {
		return new ImageCache(options);
	}

	/**
	 * The cache kept by a retained fragment of the screen, so it outlives configuration changes;
	 * created on the first call.
	 */
	public static ImageCache findOrCreateCache(FragmentManager fragmentManager, CacheOptions options) {
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
		}
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(options);
		}
		return fragment.cache;
	}

	/** Opens the disk cache when enabled and not yet open, and wakes readers waiting for it. */
	public void initDiskCache() {
		synchronized (diskLock) {
			if (diskCache == null || diskCache.isClosed()) {
				File dir = options.cacheDir;
				if (options.diskCacheEnabled && dir != null) {
					if (!dir.exists()) {
						dir.mkdirs();
					}
					if (getUsableSpace(dir) > options.diskCacheSize) {
						try {
							diskCache = DiskCache.open(dir, 1, 1, options.diskCacheSize);
						} catch (IOException e) {
							options.cacheDir = null;
							Log.e(TAG, "initDiskCache - " + e);
						}
					}
				}
			}
			diskStarting = false;
			diskLock.notifyAll();
		}
	}

	public void addBitmapToCache(String key, BitmapDrawable value) {
		if (key == null || value == null) {
			return;
		}
		if (memoryCache != null) {
			memoryCache.put(key, value);
		}
		synchronized (diskLock) {
			if (diskCache == null) {
				return;
			}
			String diskKey = hashKeyForDisk(key);
			OutputStream out = null;
			DiskCache.DiskCacheEditor editor = null;
			try {
				DiskCache.DiskCacheSnapshot snapshot = diskCache.get(diskKey);
				if (snapshot == null) {
					editor = diskCache.edit(diskKey);
					out = editor.newOutputStream(0);
					if (value.getBitmap().compress(options.compressFormat, options.compressQuality, out)) {
						out.close();
						out = null;
						editor.commit();
					} else {
						editor.abort();
					}
				} else {
					snapshot.getInputStream(0).close();
				}
			} catch (IOException e) {
				DiskCache.abortQuietly(editor);
				Log.e(TAG, "addBitmapToCache - " + e);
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

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return memoryCache == null ? null : memoryCache.get(key);
	}

	/** Waits until the disk cache has been opened (or given up), then reads key from it. */
	public Bitmap getBitmapFromDiskCache(String key) {
		String diskKey = hashKeyForDisk(key);
		synchronized (diskLock) {
			while (diskStarting && options.diskCacheEnabled) {
				try {
					diskLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			if (diskCache == null) {
				return null;
			}
			InputStream in = null;
			try {
				DiskCache.DiskCacheSnapshot snapshot = diskCache.get(diskKey);
				if (snapshot == null) {
					return null;
				}
				in = snapshot.getInputStream(0);
				FileDescriptor fd = ((FileInputStream) in).getFD();
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				decodeOptions.inMutable = true;
				return BitmapFactory.decodeFileDescriptor(fd, null, decodeOptions);
			} catch (IOException e) {
				Log.e(TAG, "getBitmapFromDiskCache - " + e);
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Takes out of reusableBitmaps a bitmap that a decode with these options can decode into, or
	 * returns null.
	 */
	public Bitmap getBitmapFromReusableSet(BitmapFactory.Options decodeOptions) {
		if (reusableBitmaps == null || reusableBitmaps.isEmpty()) {
			return null;
		}
		synchronized (reusableBitmaps) {
			Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
			while (iterator.hasNext()) {
				Bitmap item = iterator.next().get();
				if (item == null || !item.isMutable() || item.isRecycled()) {
					iterator.remove();
				} else if (fitsInto(item, decodeOptions)) {
					iterator.remove();
					return item;
				}
			}
		}
		return null;
	}

	private static boolean fitsInto(Bitmap candidate, BitmapFactory.Options decodeOptions) {
		int sample = Math.max(decodeOptions.inSampleSize, 1);
		long needed = (long) (decodeOptions.outWidth / sample) * (decodeOptions.outHeight / sample)
				* bytesPerPixel(candidate.getConfig());
		return needed > 0 && needed <= candidate.getAllocationByteCount();
	}

	private static int bytesPerPixel(Bitmap.Config config) {
		if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
			return 2;
		}
		if (config == Bitmap.Config.ALPHA_8) {
			return 1;
		}
		return 4;
	}

	public void clearMemoryCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}

	/** Empties both levels; the disk cache is opened again empty. */
	public void clearCache() {
		clearMemoryCache();
		synchronized (diskLock) {
			diskStarting = true;
			if (diskCache != null && !diskCache.isClosed()) {
				try {
					diskCache.clear();
				} catch (IOException e) {
					Log.e(TAG, "clearCache - " + e);
				}
				diskCache = null;
			}
		}
		initDiskCache();
	}

	/** Opens the disk cache on first use, else trims it to its size. */
	public void flush() {
		synchronized (diskLock) {
			if (diskCache == null) {
				initDiskCache();
				return;
			}
			try {
				diskCache.flush();
			} catch (IOException e) {
				Log.e(TAG, "flush - " + e);
			}
		}
	}

	public void close() {
		synchronized (diskLock) {
			if (diskCache != null) {
				try {
					diskCache.close();
				} catch (IOException e) {
					Log.e(TAG, "close - " + e);
				}
				diskCache = null;
			}
		}
	}

	/** Closes the disk cache and drops the memory cache for good. */
	public void destroy() {
		clearMemoryCache();
		close();
		memoryCache = null;
	}

	/** Bytes held by the drawable's bitmap. */
	public static int getBitmapSize(BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();
		return bitmap == null ? 0 : bitmap.getAllocationByteCount();
	}

	/** The MD5 of key in hex, a safe file name. */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * The folder uniqueName under the app's external cache folder when external storage is
	 * mounted, else under its internal cache folder.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, uniqueName);
	}

	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}

	/** Keeps a screen's cache across configuration changes. */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		public RetainFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}

package com.fenvidor.media.gifmaker.model.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenvidor.media.gifmaker.util.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Frame grabber of the older editor: decodes frames with DiskCachedBitmapLoader's decoder, keeps
 * the full-size frames in memory and copies fitted to targetWidth x targetHeight on disk, grabs
 * frame lists in the background (BitmapDecodeTask) and loads thumbnails into views
 * (BitmapLoadTask).
 */
public class FrameCache extends DiskCachedBitmapLoader {

	final Object lock = pauseWorkLock;
	int targetWidth;
	int targetHeight;
	final BitmapStore memoryCache;
	BitmapStore diskCache;
	/** Told the key of every grabbed frame: "" when it was decoded, null when not. */
	ResultCallback<Object> progressListener;

	private final Context context;
	private final List<BitmapDecodeTask> grabTasks = new ArrayList<BitmapDecodeTask>();

	public FrameCache(Context context, int targetWidth, int targetHeight) {
		super(context, targetWidth, targetHeight, targetWidth, targetHeight, false);
		this.context = context;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		memoryCache = new BitmapStore(null);
		initDiskCache();
	}

	/** Grabs the frames of paths in the background; callback (when not null) hears of each one. */
	public void grabFrames(List<String> paths, ResultCallback<Object> callback) {
		if (callback != null) {
			progressListener = callback;
		}
		for (String path : paths) {
			BitmapDecodeTask task = new BitmapDecodeTask(this);
			synchronized (grabTasks) {
				grabTasks.add(task);
			}
			// one at a time: the loader's decoders (one GIF decoder, one retriever) are shared
			task.executeOnExecutor(android.os.AsyncTask.SERIAL_EXECUTOR, path);
		}
	}

	/** A new bitmap of the frame: the fitted disk copy when there is one, else a fresh decode. */
	public Bitmap loadBitmap(String uri) {
		Bitmap bitmap = diskCache != null ? diskCache.get(uri) : null;
		return bitmap != null ? bitmap : processBitmap(uri);
	}

	/** Shows the frame's fitted copy in imageView, loaded in the background. */
	public void loadImage(String uri, ImageView imageView) {
		BitmapLoadTask old = getTaskForView(imageView);
		if (old != null) {
			if (uri.equals(old.key)) {
				return;
			}
			old.cancel(true);
		}
		BitmapLoadTask task = new BitmapLoadTask(this, imageView);
		imageView.setImageDrawable(new WeakTaskDrawable(resources, null, task));
		task.executeOnExecutor(AsyncLoadTask.DEFAULT_EXECUTOR, uri);
	}

	void setImageDrawable(ImageView imageView, BitmapDrawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	static BitmapLoadTask getTaskForView(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof WeakTaskDrawable) {
				return ((WeakTaskDrawable) drawable).getTaskRef();
			}
		}
		return null;
	}

	/** true lets grabbing run, false pauses it. */
	public void setGrabbing(boolean grabbing) {
		setPauseWork(!grabbing);
	}

	/** Cancels the grabs still running. */
	public void cancel() {
		synchronized (grabTasks) {
			for (BitmapDecodeTask task : grabTasks) {
				task.cancel(true);
			}
			grabTasks.clear();
		}
	}

	/** Drops the full-size frames held in memory. */
	public void clear() {
		memoryCache.clear();
	}

	void initDiskCache() {
		if (diskCache == null) {
			try {
				diskCache = new BitmapStore(
						DiskCache.open(ImageCache.getDiskCacheDir(context, "frames"), 1, 1, 50L * 1024 * 1024));
			} catch (IOException e) {
				diskCache = null;
			}
		}
	}

	void closeDiskCache() {
		if (diskCache != null) {
			diskCache.close();
			diskCache = null;
		}
	}

	@Override
	public void release() {
		cancel();
		clear();
		closeDiskCache();
		super.release();
	}

	/**
	 * Bitmaps by key, in memory (disk null; a quarter of the heap at most) or on disk as PNG.
	 */
	static class BitmapStore {
		private final DiskCache disk;
		private final LruCache<String, Bitmap> memory;

		BitmapStore(DiskCache disk) {
			this.disk = disk;
			this.memory = disk != null ? null : new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 4)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// by its size, which stays the same after BitmapDecodeTask recycles the frame
					return value.getWidth() * value.getHeight() * 4;
				}
			};
		}

		Bitmap get(String key) {
			if (memory != null) {
				Bitmap bitmap = memory.get(key);
				return bitmap == null || bitmap.isRecycled() ? null : bitmap;
			}
			InputStream in = null;
			try {
				DiskCache.DiskCacheSnapshot snapshot = disk.get(ImageCache.hashKeyForDisk(key));
				if (snapshot == null) {
					return null;
				}
				in = snapshot.getInputStream(0);
				return BitmapFactory.decodeStream(in);
			} catch (IOException | IllegalStateException e) {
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

		void put(String key, Bitmap bitmap) {
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			if (memory != null) {
				memory.put(key, bitmap);
				return;
			}
			OutputStream out = null;
			DiskCache.DiskCacheEditor editor = null;
			try {
				editor = disk.edit(ImageCache.hashKeyForDisk(key));
				out = editor.newOutputStream(0);
				boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				out = null;
				if (written) {
					editor.commit();
				} else {
					editor.abort();
				}
			} catch (IOException | IllegalStateException e) {
				// not cached
				DiskCache.abortQuietly(editor);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}

		void put(String key, BitmapDrawable drawable) {
			if (drawable != null) {
				put(key, drawable.getBitmap());
			}
		}

		void clear() {
			if (memory != null) {
				memory.evictAll();
			}
		}

		void close() {
			try {
				disk.close();
			} catch (IOException e) {
			}
		}
	}
}

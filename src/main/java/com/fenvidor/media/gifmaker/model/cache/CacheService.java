/*
 * Warms the thumbnail disk cache once per install. On a start, if the "pre_cached" preference is
 * unset, it opens a ThumbnailCache with the memory layer disabled and posts a job to its own
 * background HandlerThread. That job runs cacheAll, sets the flag and stops the service for that
 * start. The constructor starts the thread, and onDestroy flushes and closes the cache before
 * quitting it.
 */
package com.fenvidor.media.gifmaker.model.cache;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.preference.PreferenceManager;

public class CacheService extends Service {

	private static String TAG = CacheService.class.getSimpleName();

	private HandlerThread thread;
	private Handler handler;
	private ThumbnailCache cache;

	// Binder given to clients
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
	}

	public CacheService() {
		// The worker thread starts in the constructor, so handler exists before any onStartCommand
		// can post to it.
		thread = new HandlerThread("CacheService");
		thread.start();

		handler = new Handler(thread.getLooper());
		// setThreadPriority affects the calling thread, so it is posted to run on the worker
		// rather than called here.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// cache is created only in onStartCommand, so it stays null when every start found the
		// flag already set.
		if (cache != null) {
			cache.flushCache();
			cache.closeCache();
		}

		if (thread != null) {
			thread.quit();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// With no intent there is no thumb_size to read, so nothing is done and no restart is
		// requested.
		if (intent == null)
			return START_NOT_STICKY;

		Context context = getApplicationContext();

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean precached = sharedPreferences.getBoolean("pre_cached", false);

		final int thumbSize = intent.getIntExtra("thumb_size", 128);

		if (!precached) {
			ImageCache.CacheOptions cacheOptions = new ImageCache.CacheOptions(context, "thumbnails");
			cacheOptions.memoryCacheEnabled = false;
			// Later starts reuse the first cache, so a different thumb_size in a later intent has
			// no effect.
			if (cache == null) {
				cache = new ThumbnailCache(context, thumbSize);
				cache.addImageCache(cacheOptions);
			}
			// Jobs from repeated starts queue on the single worker thread and run one after
			// another.
			handler.post(new Runnable() {
				int counter = 0;
				int count = Integer.MAX_VALUE;

				@Override
				public void run() {
					count = cache.cacheAll(null);

					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("pre_cached", true);
					editor.commit();

					// stopSelf(startId) stops only if no newer start has arrived, so a queued
					// later job is not cut off.
					stopSelf(startId);
				}
			});

			// If the process dies before stopSelf, the system redelivers this intent and caching
			// starts again.
			return START_REDELIVER_INTENT;
		} else {
			stopSelf();
		}

		return START_NOT_STICKY;
	}

}

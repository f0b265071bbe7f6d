/*
 * Loads bitmaps into ImageViews in the background, trying the ImageCache memory level first, then
 * its disk level, then the subclass's processBitmap. loadImage puts an AsyncDrawable into the view
 * that holds the placeholder and a weak link to its BitmapWorkerTask. A later request for the same
 * view uses that link to find, compare and cancel the task, and the task uses it to check that the
 * view is still its own. Workers block on pauseWorkLock while pauseWork is set and skip their work
 * once exitTasksEarly is set. Cache maintenance runs as a CacheCommandTask chosen by an integer
 * command.
 */
package com.fenvidor.media.gifmaker.model.cache;

import android.graphics.Color;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class ImageFetcher {
    private static final String TAG = ImageFetcher.class.getSimpleName();
    protected Resources resources;
    /**
     * When true, setImageWithFade cross-fades each loaded result in; when false it swaps the
     * result in directly.
     */
    private boolean fadeIn = true;
    /**
     * Once set, workers skip the disk and processBitmap steps, and finished results are dropped,
     * so the listener gets success false.
     */
    protected boolean exitTasksEarly = false;
    /**
     * Read and written under pauseWorkLock; workers in loadDrawable wait while it is true.
     */
    protected boolean pauseWork = false;

    protected final Object pauseWorkLock = new Object();
    private Bitmap placeholderBitmap;

    protected ImageCache imageCache;
    private ImageCache.CacheOptions cacheParams;


    protected ImageFetcher(Context context) {
        resources = context.getResources();
    }

    public void setPlaceholderResource(int placeholderResource) {
        placeholderBitmap = BitmapFactory.decodeResource(resources, placeholderResource);
    }

    public void setPlaceholderBitmap(Bitmap placeholderBitmap) {
        this.placeholderBitmap = placeholderBitmap;
    }

    /**
     * Gets the cache through the activity's FragmentManager, then queues command 1, which runs
     * flushCache.
     */
    public void addImageCache(Activity activity, ImageCache.CacheOptions cacheParams) {
        this.cacheParams = cacheParams;
        imageCache = ImageCache.findOrCreateCache(activity.getFragmentManager(), this.cacheParams);
        new CacheCommandTask().execute(1);
    }

    public void addImageCache(ImageCache.CacheOptions cacheParams) {
        this.cacheParams = cacheParams;
        imageCache = ImageCache.createCache(this.cacheParams);
        new CacheCommandTask().execute(1);
    }

    public void setExitTasksEarly(boolean blnExit) {
        // Pausing is cleared as well, so blocked workers wake and reach the exit checks instead of
        // waiting on.
        exitTasksEarly = blnExit;
        setPauseWork(false);
    }

    /**
     * Gets the same arguments that were passed to loadImage and is called from the worker's
     * doInBackground; a null return means no image, and the listener then gets false.
     */
    protected abstract Bitmap processBitmap(Object... objs);

    public void loadImage(ImageView imageView, Object... objs) {
        loadImage(imageView, null, objs);
    }

    /**
     * objs[0] is the key, and String.valueOf(objs[0]) is the cache key. A null array or null key
     * returns at once, but an empty array throws on objs[0].
     */
    public void loadImage(ImageView imageView, OnImageLoadedListener callback, Object... objs) {
        if (objs == null || objs[0] == null) {
            return;
        }

        BitmapDrawable value = null;

        if (imageCache != null) {
            value = imageCache.getBitmapFromMemCache(String.valueOf(objs[0]));
        }

        // A memory hit is applied on the calling thread and reported as success, and no task is
        // started.
        if (value != null) {
            // Bitmap found in memory cache
            if(imageView != null){
                imageView.setImageDrawable(value);
            }
            if (callback != null) {
                callback.onImageLoaded(objs[0], true);
            }
        } else if (cancelPotentialWork(objs[0], imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, callback, objs[0]);
            if(imageView != null){
                final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholderBitmap, task);
                imageView.setImageDrawable(asyncDrawable);
            }
            // The whole argument array goes to the task: loadDrawable takes objs[0] as the key and
            // hands all of them to processBitmap.
            task.executeOnExecutor(AsyncLoadTask.DEFAULT_EXECUTOR, objs);
        }
    }

    /**
     * Holds the view only weakly, so a pending load does not keep the view alive.
     */
    private class BitmapWorkerTask extends AsyncLoadTask {
        private Object key;
        private final WeakReference<ImageView> imageViewReference;
        private final OnImageLoadedListener listener;

        public BitmapWorkerTask(ImageView imageView, OnImageLoadedListener listener, Object key) {
            this.key = key;
            if (imageView != null) {
                imageViewReference = new WeakReference<ImageView>(imageView);
            } else {
                imageViewReference = null;
            }
            this.listener = listener;
        }

        @Override
        protected Object doInBackground( Object[] params) {
            return loadDrawable(params);
        }

        @Override
        protected void onPostExecute( Object value) {

            onDrawableLoaded((BitmapDrawable) value);
        }

        /**
         * Runs on the result path. A cancelled task or exitTasksEarly discards the result. The
         * view is updated only while it still points at this task, and any listener is told the
         * key and the outcome.
         */
        protected void onDrawableLoaded( BitmapDrawable value) {
            if (isCancelled() || exitTasksEarly) {
                value = null;
            }
            final ImageView imageView = getAttachedImageView();
            boolean success = false;
            if (value != null) {
                success = true;
                if (imageView != null) {
                    setImageWithFade(imageView, value);
                }
            }
            if (listener != null) {
                listener.onImageLoaded(key, success);
            }
        }

        @Override
        protected void onCancelled(Object value) {
            onDrawableCancelled((BitmapDrawable) value);
        }

        /**
         * Wakes every worker waiting on pauseWorkLock. Each rechecks its own loop condition: one
         * that is cancelled moves on, and the rest wait again while pauseWork holds.
         */
        protected void onDrawableCancelled( BitmapDrawable value) {
            super.onCancelled(value);

            synchronized (pauseWorkLock) {
                pauseWorkLock.notifyAll();
            }
        }

        protected BitmapDrawable loadDrawable(Object... objs) {
            BitmapDrawable resultDrawable = null;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);


            final String keyVal = String.valueOf(objs[0]);
            Bitmap resultBitmap = null;

            synchronized (pauseWorkLock) {
                // A loop rather than a single wait, because notifyAll wakes every waiter and an
                // interrupt is swallowed, so the condition must be tested again after each wake.
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            // Cancel, detach and exit are checked again before each slow step, since any of them
            // may change while waiting. A task started without a view has none to lose.
            if (imageCache != null && !isCancelled() && (imageViewReference == null || getAttachedImageView() != null) && !exitTasksEarly) {
                resultBitmap = imageCache.getBitmapFromDiskCache(keyVal);
            }
            if (resultBitmap == null && !isCancelled() && (imageViewReference == null || getAttachedImageView() != null) && !exitTasksEarly) {
                resultBitmap = processBitmap(objs);
            }
            // The bitmap is wrapped in a plain BitmapDrawable when CacheUtils.isRecyclingUnneeded
            // is true and in a RecyclingBitmapDrawable otherwise. Either kind is then added to
            // imageCache under keyVal, including bitmaps that came from the disk level.
            if (resultBitmap != null) {
                if (CacheUtils.isRecyclingUnneeded()) {
                    resultDrawable = new BitmapDrawable(resources, resultBitmap);
                } else {
                    resultDrawable = new RecyclingBitmapDrawable(resources, resultBitmap);
                }
                if (imageCache != null) {
                    imageCache.addBitmapToCache(keyVal, resultDrawable);
                }
            }
            return resultDrawable;
        }

        private ImageView getAttachedImageView() {
            // With no view given at construction there is never an attached view; such a task
            // still loads, for its listener and the cache.
            if (imageViewReference == null) {
                return null;
            }
            // The view counts as attached only while its current drawable leads back to this very
            // task; a view reused for another key gives null here.
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }


    }

    /**
     * Returns true when the caller should start new work. For example, if the view has a task for
     * "a", a request for "b" cancels that task and returns true, while a request for "a" returns
     * false. A null view, or a view without an AsyncDrawable, returns true.
     */
    public static boolean cancelPotentialWork(Object objData, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.key;
            if (bitmapData == null || !bitmapData.equals(objData)) {
                bitmapWorkerTask.cancel(true);

            } else {
                // The same work is already in progress.
                return false;
            }
        }

        return true;
    }

    private void setImageWithFade( ImageView imageView,  Drawable bitmapDrawable) {
        if (fadeIn) {
            // Fades from transparent to the bitmap over 200 ms, with the placeholder set as
            // background so it shows through during the fade.
            final TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), bitmapDrawable});
            imageView.setBackground(new BitmapDrawable(resources, placeholderBitmap));
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageDrawable(bitmapDrawable);
        }
    }

    /**
     * Commands: 0 closes, 1 flushes, 2 clears and 3 destroys the cache. Any other value falls
     * through the switch and does nothing.
     */
    protected class CacheCommandTask extends AsyncLoadTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return runCommand(params);
        }

        protected Void runCommand(Object... objs) {

            switch ((Integer) objs[0]) {
                case 0:
                    closeCache();
                    break;
                case 1:
                    flushCache();
                    break;
                case 2:
                    clearCache();
                    break;
                case 3:
                    destroyCache();
                    break;
            }

            return null;
        }
    }

    public void flushCache() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    protected void closeCache() {
        if (imageCache != null) {
            imageCache.close();
        }
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    protected void destroyCache() {
        if (imageCache != null) {
            imageCache.destroy();
            // Clearing the field makes loadImage and all the cache helpers skip the cache from now
            // on.
            imageCache = null;
        }
    }

    protected ImageCache getImageCache() {
        return imageCache;
    }

    public void scheduleClearCache() {
        new CacheCommandTask().execute(2);
    }

    public void scheduleFlushCache() {
        new CacheCommandTask().execute(1);
    }

    /**
     * Queues command 3, which calls destroyCache and leaves imageCache null.
     */
    public void scheduleCloseCache() {
        new CacheCommandTask().execute(3);
    }

    public boolean isCacheUnavailable() {
        return (imageCache == null);

    }

    public void clearMemoryCache() {
        if (imageCache != null) {
            imageCache.clearMemoryCache();
        }
    }

    /**
     * Returns null when the view is null, when its drawable is not an AsyncDrawable, or when the
     * task has already been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            // Only resuming notifies, since pausing needs no waiter to wake; waiters recheck
            // pauseWork under the same lock.
            if (!this.pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    public interface OnImageLoadedListener {
        public void onImageLoaded(Object key, boolean success);
    }

    /**
     * Shows the placeholder bitmap while its weak task reference links the view to the load in
     * progress.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskRef = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskRef.get();
        }
    }

}

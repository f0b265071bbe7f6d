package com.fenvidor.media.gifmaker.model.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenvidor.media.gifmaker.util.ImageUtil;
import com.fenvidor.media.gifmaker.util.Logger;
import com.fenvidor.media.gifmaker.view.CountingBitmapDrawable;
import com.fenvidor.media.gifmaker.view.RotatedBitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The actual AsyncTask that will asynchronously decode the bitmap.
 */
class BitmapLoadTask extends CacheAsyncTask<String, Void, BitmapDrawable>
{

  Object key;

  final FrameCache loader;

  /**
   * Weak, so a pending load never keeps the view of a closed screen in memory.
   */
  private final WeakReference<ImageView> viewRef;

  public BitmapLoadTask(FrameCache loader, ImageView imageView)
  {
    this.loader = loader;
    viewRef = new WeakReference<ImageView>(imageView);
  }

  /**
   * Load and process a single bitmap
   */
  @Override
  protected BitmapDrawable doInBackground(String... params)
  {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
    key = params[0];
    final String dataString = String.valueOf(key);
    Bitmap bitmap = null;
    BitmapDrawable drawable = null;
    Logger.logDebug("FrameGrabber", "doInBackground - starting work  " + dataString);
    // Wait here if work is paused and the task is not cancelled
    synchronized (loader.lock)
    {
      // Tasks park here while work is paused. The loop rechecks after every wake-up, and an
      // interrupt only leads to another check. The notifyAll in onCancelled lets a cancelled task
      // get out.
      while (loader.pauseWork && !isCancelled())
      {
        try
        {
          loader.lock.wait();
        } catch (final InterruptedException e)
        {
          // do nothing
        }
      }
    }

    // First check the disk cache for any cached output..
    if (loader.diskCache != null && !isCancelled() && getAttachedView() != null
        && !loader.exitTasksEarly)
    {
      // Skipped when the view has been rebound to another task, so reused views cause no disk
      // reads for stale keys.
      bitmap = loader.diskCache.get(dataString);
    }
    // If the bitmap was not found in the cache, then we can load it..
    if (bitmap == null && !isCancelled() && getAttachedView() != null
        && !loader.exitTasksEarly)
    {
      // The full-size source comes from the memory cache when there is one, and otherwise it is
      // decoded afresh. Either way it is scaled to the target size with no rotation.
      Bitmap src;
      if (loader.memoryCache != null)
      {
        src = loader.memoryCache.get(dataString);
      } else
      {
        src = loader.processBitmap(dataString);
      }
      if (src != null)
      {
        bitmap = ImageUtil.rotateAndFit(src, 0, loader.targetWidth, loader.targetHeight,
            false, true);
      }
    }
    if (bitmap != null)
    {
      if (StorageCompat.hasReusableBitmaps())
      {
        drawable = new RotatedBitmapDrawable(loader.resources, bitmap, 0);
      } else
      {
        drawable = new CountingBitmapDrawable(loader.resources, bitmap, 0);
      }
      // Cache the created drawable
      if (loader.diskCache != null)
      {
        loader.diskCache.put(dataString, drawable);
      }
    }
    Logger.logDebug("FrameGrabber", "doInBackground - finished work  " + bitmap);
    // Null when the task was cancelled, exited early, lost its view or found no source.
    return drawable;
  }

  /**
   * Once the work is done, pass the decoded bitmap to the ImageView if it is
   * the current loading task
   */
  @Override
  protected void onPostExecute(BitmapDrawable result)
  {
    BitmapDrawable value = result;
    // A result that arrives after cancellation or an early-exit request is dropped and not shown.
    if (isCancelled() || loader.exitTasksEarly)
    {
      value = null;
    }
    final ImageView imageView = getAttachedView();
    // Only shown if the view still points at this task. A view rebound to a newer load is left
    // alone.
    if (value != null && imageView != null)
    {
      Logger.logDebug("FrameGrabber", "onPostExecute - setting bitmap");
      loader.setImageDrawable(imageView, value);
    }
    Logger.logDebug("FrameGrabber", "doInBackground - finished workCount  ");
  }

  @Override
  protected void onCancelled(BitmapDrawable result)
  {
    super.onCancelled(result);
    // Wakes tasks waiting on the pause lock, so cancelled ones can see isCancelled and finish.
    synchronized (loader.lock)
    {
      loader.lock.notifyAll();
    }
  }

  /**
   * Returns the ImageView associated with this task as long as the ImageView's
   * task still points to this task as well. Returns null otherwise.
   */
  private ImageView getAttachedView()
  {
    final ImageView imageView = viewRef.get();
    final BitmapLoadTask bitmapWorkerTask = FrameCache.getTaskForView(imageView);
    // Identity check: a view reused for another key holds a different task, and that newer task
    // wins.
    if (this == bitmapWorkerTask)
    {
      return imageView;
    }
    return null;
  }
}

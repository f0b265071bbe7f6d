package com.fenvidor.media.gifmaker.model.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fenvidor.media.gifmaker.util.ImageUtil;
import com.fenvidor.media.gifmaker.util.Logger;
import com.fenvidor.media.gifmaker.view.PlaceholderBitmapDrawable;

/**
 * The actual AsyncTask that will asynchronously process the image.
 */
class BitmapDecodeTask extends CacheAsyncTask<String, Void, Bitmap>
{
  private Object key;

  final FrameCache loader;

  public BitmapDecodeTask(FrameCache loader)
  {
    this.loader = loader;
  }

  @Override
  protected Bitmap doInBackground(String... params)
  {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
    // Same pause gate as in BitmapLoadTask. The notifyAll in onCancelled releases the waiters.
    synchronized (loader.lock)
    {
      while (loader.pauseWork && !isCancelled())
      {
        try
        {
          loader.lock.wait();
        } catch (final InterruptedException e)
        {
          // nothing
        }
      }
    }
    // key is set here, before any result is returned, so that onPostExecute and onCancelled can
    // report it.
    key = params[0];
    // If the memory cache is available, this task has not been cancelled and
    // our "exit early" flag is not set, then try to retrieve the bitmap from
    // the cache
    String dataString = String.valueOf(key);
    Bitmap bitmap = null;
    BitmapDrawable drawable = null;
    if (loader.memoryCache != null && !isCancelled() && !loader.exitTasksEarly)
    {
      bitmap = loader.memoryCache.get(dataString);
    }
    if (bitmap != null)
    {
      if (StorageCompat.hasReusableBitmaps())
      {
        drawable = new BitmapDrawable(loader.resources, bitmap);
      } else
      {
        drawable = new PlaceholderBitmapDrawable(loader.resources, bitmap);
      }
      if (loader.memoryCache != null)
      {
        loader.memoryCache.put(dataString, drawable);
      }
    }
    // If the bitmap was not found in the cache, then we can load it..
    if (bitmap == null && !isCancelled() && !loader.exitTasksEarly)
    {
      // On a miss the full bitmap is decoded and kept in the memory cache. A copy scaled to the
      // target size goes to the disk cache.
      bitmap = loader.processBitmap(dataString);
      if (bitmap != null)
      {
        if (loader.memoryCache != null)
        {
          loader.memoryCache.put(dataString, bitmap);
        }
        Bitmap scaled = ImageUtil.rotateAndFit(bitmap, 0, loader.targetWidth, loader.targetHeight,
            false, true);
        if (loader.diskCache != null)
        {
          loader.diskCache.put(dataString, scaled);
          // The scaled copy is recycled right after the disk put, so put must be done with it by
          // then. Without a disk cache it is not recycled here.
          if (scaled != null && !scaled.isRecycled())
          {
            scaled.recycle();
          }
        }
      }
    }
    Logger.logDebug("FrameGrabber",
        "doInBackground - finished work  " + dataString + " b " + bitmap);
    // Null when the task was cancelled, exited early or failed to decode.
    return bitmap;
  }

  /**
   * Once the image is processed, reports the progress and releases the bitmap
   */
  @Override
  protected void onPostExecute(Bitmap value)
  {
    Bitmap bitmap = value;
    if (isCancelled() || loader.exitTasksEarly)
    {
      bitmap = null;
    }
    // The listener gets "" on success and null on failure or cancellation. It never receives the
    // bitmap itself.
    loader.progressListener.onProgress(key, bitmap != null ? "" : null);
    // recycle original bitmap unless the memory cache still holds it
    if (bitmap != null && loader.memoryCache == null)
    {
      if (!bitmap.isRecycled())
      {
        bitmap.recycle();
      }
    }
    Logger.logDebug("FrameGrabber", "onPostExecute - finished workCount  ");
  }

  @Override
  protected void onCancelled(Bitmap value)
  {
    super.onCancelled(value);
    // Reports the same way as onPostExecute, then recycles any bitmap that arrived and wakes
    // paused tasks.
    loader.progressListener.onProgress(key, value == null ? null : "");
    if (value != null)
    {
      if (!value.isRecycled())
      {
        value.recycle();
      }
    }
    synchronized (loader.lock)
    {
      loader.lock.notifyAll();
    }
    Logger.logDebug("FrameGrabber", "onCancelled - finished workCount  ");
  }
}

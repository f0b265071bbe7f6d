package com.fenvidor.media.gifmaker.model.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.fenvidor.media.gifmaker.view.CountingBitmapDrawable;

import java.lang.ref.SoftReference;

/**
 * Memory cache of drawables sized in kilobytes, so maxSize must be given in kilobytes as well.
 */
class DrawableLruCache extends LruCache<String, BitmapDrawable>
{
  final ImageCache cache;

  DrawableLruCache(ImageCache imageCache, int maxSize)
  {
    super(maxSize);
    cache = imageCache;
  }

  /**
   * Called on eviction and also on an explicit remove or a replacement.
   */
  @Override
  protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
      BitmapDrawable newValue)
  {
    if (CountingBitmapDrawable.class.isInstance(oldValue))
    {
      // The removed entry is a counting drawable, so tell it that
      // it's no longer
      // cached.
      ((CountingBitmapDrawable) oldValue).setCached(false);
    } else if (StorageCompat.hasReusableBitmaps())
    {
      // The removed entry is a standard BitmapDrawable.
      // add the bitmap into a SoftReference set for possible reuse
      cache.reusableBitmaps.add(new SoftReference<Bitmap>(oldValue.getBitmap()));
    }
  }

  @Override
  protected int sizeOf(String key, BitmapDrawable value)
  {
    // Size in KB with a floor of 1, so tiny bitmaps still count. For example, 40000 bytes gives 39
    // and 500 bytes gives 1.
    final int bitmapSize = ImageCache.getBitmapSize(value) / 1024;
    return bitmapSize == 0 ? 1 : bitmapSize;
  }
}

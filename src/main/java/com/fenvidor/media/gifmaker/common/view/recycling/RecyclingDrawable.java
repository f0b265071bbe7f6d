/*
 * Counts how many callers mark the drawable's bitmap as in use and recycles the bitmap once that
 * count falls to zero or below, after at least one use, while the bitmap is still live.
 */
package com.fenvidor.media.gifmaker.common.view.recycling;

import android.graphics.Bitmap;

/**
 * A drawable that has to be using "setInUse" in order to be recycled
 */
public class RecyclingDrawable extends RotatableBitmapDrawable {

  private int pinCount;
  private int useCount;
  /**
   * Stays false until setInUse(true) is first called, so a drawable never marked in use is never
   * recycled.
   */
  private boolean wasUsed;

  protected RecyclingDrawable() {
    super(null, null);
  }

  private synchronized void recycleIfUnused() {
    if (pinCount <= 0 && useCount <= 0 && wasUsed && hasLiveBitmap()) {
      getBitmap().recycle();
    }
  }

  private synchronized boolean hasLiveBitmap() {
    Bitmap bitmap = getBitmap();
    return bitmap != null && !bitmap.isRecycled();
  }

  public void setInUse(boolean isInUse) {
    synchronized (this) {
      if (isInUse) {
        useCount++;
        wasUsed = true;
      } else {
        useCount--;
      }
    }

    // Runs after the count update, so a true then false pair (count 1 then 0) recycles the bitmap.
    recycleIfUnused();
  }

}

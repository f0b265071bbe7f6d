/*
 * Keeps two reference counts on a rotated bitmap drawable and recycles the bitmap once both counts
 * are zero or below. Recycling also requires that setDisplayed(true) has run at least once and
 * that the bitmap is not yet recycled.
 */
package com.fenvidor.media.gifmaker.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

public class CountingBitmapDrawable extends RotatedBitmapDrawable {
  private boolean cached;
  
  private int displayRefs = 0;
  private int cacheRefs = 0;

  public CountingBitmapDrawable(Resources res, Bitmap bitmap, int rotation) {
    super(res, bitmap, rotation);
  }

  /**
   * Changes cacheRefs; true also sets the cached flag that recycling needs.
   */
  public void setDisplayed(boolean displayed) {
    synchronized (this) {
      if (displayed) {
        cacheRefs++;
        
        cached = true;
      } else {
        cacheRefs--;
      }
    }
    
    // Runs after the lock is released; recycleIfUnused locks again itself.
    recycleIfUnused();
  }

  /**
   * Changes displayRefs, the other count.
   */
  public void setCached(boolean c) {
    synchronized (this) {

      if (c) {
        displayRefs++;
        
      } else {
        displayRefs--;
  
      }
    }

    recycleIfUnused();
  }

  private synchronized void recycleIfUnused() {
    // Recycle the bitmap once no reference count is left
    if (displayRefs <= 0 && cacheRefs <= 0 && cached && hasLiveBitmap()) {
      Log.d("CountingBitmapDrawable", "No longer being used or cached so recycling. " + this.toString());
      getBitmap().recycle();
    }
  }

  private synchronized boolean hasLiveBitmap() {
    Bitmap bitmap = getBitmap();
    return bitmap != null && !bitmap.isRecycled();
  }
}

/*
 * Callback that receives a bitmap the view has replaced.
 */
package com.fenvidor.media.gifmaker.view;

import android.graphics.Bitmap;

public interface BitmapRecycler {
  void recycle(Bitmap bitmap);
}

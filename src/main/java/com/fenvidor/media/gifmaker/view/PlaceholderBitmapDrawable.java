/*
 * Plain BitmapDrawable wrapping a bitmap with the given resources, with no drawing behaviour of
 * its own.
 */
package com.fenvidor.media.gifmaker.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class PlaceholderBitmapDrawable extends BitmapDrawable {
  private int pivotX = 0;
  private int pivotY = 0;

  public PlaceholderBitmapDrawable(Resources res, Bitmap bitmap) {
    super(res, bitmap);
  }
}

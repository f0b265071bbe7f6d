package com.fenvidor.media.gifmaker.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

/**
* A BitmapDrawable that carries a rotation in degrees.
*/
public class RotatedBitmapDrawable extends BitmapDrawable {
  /**
   * Pivots use integer halves, so a 101-pixel width gives 50.
   */
  private int pivotX = 0;
  private int pivotY = 0;
  private int rotation;
  
  /**
   * Allocates rotated drawable.
   * 
   * @param res
   * @param bitmap
   * @param rotation to rotate by in degrees, modulo 360.
   * The bitmap won't actually be rotated; the rotation is only stored.
   */
  public RotatedBitmapDrawable(Resources res, Bitmap bitmap, int rotation) {
    super(res, bitmap);
    
    if (bitmap != null) {
      pivotX = bitmap.getWidth() / 2;
      pivotY = bitmap.getHeight() / 2;
    }
    
    // Java % keeps the sign: 450 becomes 90, and −90 stays −90.
    this.rotation = rotation % 360;
  }

  public RotatedBitmapDrawable(Resources res, Bitmap bitmap) {
    this(res, bitmap, 0);
  }
  
  public int getRotation() {
    return rotation;
  }
  
  @Override
  public void draw(Canvas canvas) {
    // Skips drawing when no canvas is given.
    if (canvas != null) {
      super.draw(canvas);
    }
  }
  
  /**
   * Returns a new matrix for this drawable's rotation: about the bitmap's centre, then moved so
   * the rotated picture starts at 0,0.
   */
  public Matrix createRotationMatrix() {
    Matrix matrix = new Matrix();
    matrix.reset();
    
    if (getBitmap() != null && rotation != 0) {
      int x = getBitmap().getWidth() / 2;
      int y = getBitmap().getHeight() / 2;
      matrix.preTranslate(-x, -y);
      matrix.postRotate(rotation);
      matrix.postTranslate(getDisplayedWidth() / 2, getDisplayedHeight() / 2);
    }
    
    return matrix;
  }
  
  public boolean isQuarterTurned() {
    // True for 90, 270 and −90 (odd quotient); false for 0, 180 and for 45, which truncates to 0.
    return (rotation / 90) % 2 != 0;
  }
  
  public int getDisplayedHeight() {
    return getBitmap() == null ? 0 : 
      isQuarterTurned() ? getBitmap().getWidth() : getBitmap().getHeight();
  }
  
  public int getDisplayedWidth() {
    // Example: 400×300 at 90 degrees is 300 wide; with no bitmap this is 0, which
    // fitDrawableToView would divide by.
    return getBitmap() == null ? 0 : 
      isQuarterTurned() ? getBitmap().getHeight() : getBitmap().getWidth();
  }
}

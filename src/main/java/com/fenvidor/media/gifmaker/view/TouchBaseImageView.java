package com.fenvidor.media.gifmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * Image view that shows one possibly rotated bitmap through two matrices: baseMatrix fits it to
 * the view, and suppMatrix adds the user's zoom and pan on top.
 */
public abstract class TouchBaseImageView extends RecyclingImageView {
  protected RotatedBitmapDrawable currentDrawable;
  // The View's width and height
  int viewWidth;
  int viewHeight;
  /**
   * Handler() binds to the constructing thread's Looper, so zoom animation frames and other posted
   * runnables run on that thread.
   */
  protected Handler handler;
  // The Runnable for handling deferred updates
  private Runnable pendingAction;
  // Scale matrices
  protected Matrix baseMatrix;
  /**
   * suppMatrix survives relayouts and bitmap changes unless reset, while baseMatrix is recomputed;
   * getScale() reads only suppMatrix, so 1.0 means "as fitted".
   */
  protected Matrix suppMatrix;

  /**
   * Scratch matrix overwritten by every getImageViewMatrix() call; callers must copy it if they
   * need it to last.
   */
  private final Matrix drawMatrix;
  private final float[] matrixValues;
  float maxScale;
  
  private BitmapRecycler recycler;
  
  /**
   * Sets the class responsible for recycling bitmaps used by this view.
   * 
   * @param recycler The recycler object.
   */
  public void setRecycler(BitmapRecycler recycler) {
    this.recycler = recycler;
  }

  public TouchBaseImageView(Context context) {
    super(context);

    baseMatrix = new Matrix();
    suppMatrix = new Matrix();
    drawMatrix = new Matrix();
    matrixValues = new float[9];
    currentDrawable = new RotatedBitmapDrawable(getResources(), null);
    
    // Stays -1 until the first onLayout; computeMaxScale divides by these fields, not by
    // getWidth().
    viewWidth = -1;
    viewHeight = -1;
    // Create the handler for deferred updates
    handler = new Handler();
    pendingAction = null;

    // MATRIX scale type is required for setImageMatrix() to affect drawing.
    init();
  }

  public TouchBaseImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    baseMatrix = new Matrix();
    suppMatrix = new Matrix();
    drawMatrix = new Matrix();
    matrixValues = new float[9];
    currentDrawable = new RotatedBitmapDrawable(getResources(), null);
    
    viewWidth = -1;
    viewHeight = -1;
    // Create the handler for deferred updates
    handler = new Handler();
    pendingAction = null;

    init();
  }

  public TouchBaseImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    baseMatrix = new Matrix();
    suppMatrix = new Matrix();
    drawMatrix = new Matrix();
    matrixValues = new float[9];
    currentDrawable = new RotatedBitmapDrawable(getResources(), null);

    viewWidth = -1;
    viewHeight = -1;
    // Create the handler for deferred updates
    handler = new Handler();
    pendingAction = null;

    init();
  }

  /**
   * Sets up the scale type.
   */
  private void init() {
    setScaleType(ImageView.ScaleType.MATRIX);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Calculate new size
    viewWidth = right - left;
    viewHeight = bottom - top;

    // If we have a deferred action to perform, do it now
    if (pendingAction != null) {
      // Cleared before running because the action can store a new deferred action if the width is
      // still zero.
      Runnable runnable = pendingAction;
      pendingAction = null;
      runnable.run();
    }

    // If we have a currentDrawable, fit it to the view, for e.g. screen rotation
    if (currentDrawable.getBitmap() != null) {
      fitDrawableToView(currentDrawable, baseMatrix);
      setImageMatrix(getImageViewMatrix());
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getRepeatCount() == 0) {
        // Only the first press is tracked; onKeyUp acts only on tracked, uncancelled presses.
        event.startTracking();
        return true;
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
      if (getScale() > 1.0f) {
        // If we're zoomed, pressing back zooms out
        zoomToCenter(1.0f);
        return true;
      }
    }

    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {   
    setBitmapRotated(bitmap, 0);
  }
  
  /**
   * Sets a bitmap and rotation for the View.
   * 
   * @param bitmap
   * @param rotateBy Rotation in degrees.
   */
  public void setBitmapRotated(Bitmap bitmap, int rotateBy) {
    // Shows the new bitmap first; the previous bitmap is read from currentDrawable below, before
    // that is replaced.
    super.setImageBitmap(bitmap);
    Drawable d = getDrawable();
    if (d != null) {
      d.setDither(true);
    }
    
    // Keep the old bitmap so it can be handed to the recycler
    Bitmap needRecycling = currentDrawable.getBitmap();
    currentDrawable = new RotatedBitmapDrawable(getResources(), bitmap, rotateBy);

    // Skips recycling when the same bitmap is set again, so the bitmap on screen is never handed
    // to the recycler.
    if (needRecycling != null && needRecycling != bitmap && recycler != null) {
      recycler.recycle(needRecycling);
    }
  }
  
  /**
   * Set's the Drawable for this view. Calling this method allows the Drawable
   * to be fit-to-view (i.e. matrix zoomed into initial position).
   * 
   * @param bitmap - Bitmap to use in our ImageView
   * @param resetSupp - If true, the supplementary matrix will be reset, removing any accumulated zoom
   *          and panning.
   */
  public void setBitmapWithReset(Bitmap bitmap, boolean resetSupp) {
    setBitmapDrawable(new RotatedBitmapDrawable(getResources(), bitmap), resetSupp);
  }

  /**
   * Set's the Drawable for this view. Calling this method allows the Drawable
   * to be fit-to-view (i.e. matrix zoomed into initial position) - you
   * shouldn't call ImageView.setImageDrawable directly after calling this
   * method.
   * 
   * @param drawable - Drawable to display in our ImageView
   * @param resetSupp - If true, the supplementary matrix will be reset, removing any accumulated zoom
   *          and panning.
   */
  public void setBitmapDrawable(final RotatedBitmapDrawable drawable, final boolean resetSupp) {
    // Uses getWidth() rather than the viewWidth field, which is 0 or -1 before layout.
    int viewWidth = getWidth();
    // Check if view width is less than or equal to zero
    if (viewWidth <= 0) {
      // Got to wait for either a layout or a size change
      pendingAction = new DeferredBitmapSetter(this, drawable, resetSupp);
      return;
    }

    // Update the base matrix using the current drawable
    if (drawable.getBitmap() != null) {
      fitDrawableToView(drawable, baseMatrix);
      // baseMatrix is fitted from the passed drawable, while currentDrawable is rebuilt inside
      // setBitmapRotated with the same bitmap and rotation.
      setBitmapRotated(drawable.getBitmap(), drawable.getRotation());
    } else {
      baseMatrix.reset();
      // Passing null still hands the old bitmap to the recycler.
      setImageBitmap(null);
    }

    // Clear out the supplementary matrix
    if (resetSupp) {
      suppMatrix.reset();
    }
    setImageMatrix(getImageViewMatrix());

    // Update the scaling bounds
    maxScale = computeMaxScale();
  }
  
  /**
   * Centers the image in the view, limiting the scrolling for each edge considering 
   * the size of the image.
   */
  public void centerImage(boolean horizontal, boolean vertical) {
    if (currentDrawable.getBitmap() == null) {
      return;
    }

    // Get the image bounds, accounting for rotations and scale
    Matrix m = getImageViewMatrix();
    // Unrotated bitmap bounds mapped through base × supp give the on-screen rectangle.
    RectF rect = new RectF(0, 0, currentDrawable.getBitmap().getWidth(), currentDrawable.getBitmap()
        .getHeight());
    m.mapRect(rect);

    float deltaX = 0, deltaY = 0;

    if (vertical) {
      int screenHeight = getHeight();
      float drawableHeight = rect.height();
      // Example: view height 1000, image height 600, top 100 gives deltaY = 200 − 100 = 100.
      if (drawableHeight < screenHeight) {
        // Center vertically
        deltaY = (screenHeight - drawableHeight) / 2f - rect.top;
      } else if (rect.top > 0) {
        // Scroll so there's no blank space
        deltaY = -rect.top;
      } else if (rect.bottom < screenHeight) {
        // Scroll so there's no blank space
        deltaY = getHeight() - rect.bottom;
      }
    }
    if (horizontal) {
      int screenWidth = getWidth();
      float drawableWidth = rect.width();
      if (drawableWidth < screenWidth) {
        // Center horizontally
        deltaX = (screenWidth - drawableWidth) / 2f - rect.left;
      } else if (rect.left > 0) {
        // Scroll so there's no blank space
        deltaX = -rect.left;
      } else if (rect.right < screenWidth) {
        deltaX = screenWidth - rect.right;
      }
    }

    // Both axis corrections are applied as one translation of suppMatrix.
    translateBy(deltaX, deltaY);
    setImageMatrix(getImageViewMatrix());
  }

  protected float getMatrixValue(Matrix matrix, int valueIndex) {
    // All matrices share one values buffer, so read the result before the next call.
    matrix.getValues(matrixValues);
    return matrixValues[valueIndex];
  }

  protected float getMatrixScale(Matrix m) {
    return getMatrixValue(m, Matrix.MSCALE_X);
  }

  public float getScale() {
    return getMatrixScale(suppMatrix);
  }
 
  /**
   * Resets the matrix so the drawable is centered in the view, fitted to it and
   * scaled up by at most 3x.
   */
  private void fitDrawableToView(RotatedBitmapDrawable drawable, Matrix matrix) {
    // Final sizes after rotation
    float actualViewWidth = getWidth();
    float actualViewHeight = getHeight();
    float drawableWidth = drawable.getDisplayedWidth();
    float drawableHeight = drawable.getDisplayedHeight();

    matrix.reset();
    int limit = 3;
    // Scale capped at the limit
    float widthScale = Math.min(actualViewWidth / (float) drawableWidth, limit);
    float heightScale = Math.min(actualViewHeight / (float) drawableHeight, limit);
    float scale = Math.min(widthScale, heightScale);

    // Rotation comes first so that scaling and centring use the displayed, post-rotation size.
    matrix.postConcat(drawable.createRotationMatrix());
    matrix.postScale(scale, scale);
    matrix.postTranslate((actualViewWidth - (drawableWidth * scale)) / 2F, (actualViewHeight - (drawableHeight * scale)) / 2F);
  }

  protected Matrix getImageViewMatrix() {
    // Base first, then supp, so zoom and pan are expressed in view coordinates.
    drawMatrix.set(baseMatrix);
    drawMatrix.postConcat(suppMatrix);
    return drawMatrix;
  }

  /**
   * Calculate Max Scale
   * 
   * @return MaxScale
   */
  protected float computeMaxScale() {
    if (currentDrawable.getBitmap() == null) {
      return 1F;
    }
    
    // Example: bitmap 2000×1000 in a 500×500 view gives max(4, 2) × 4 = 16.
    float pixelScaleX = (float) currentDrawable.getDisplayedWidth() / viewWidth;
    float pixelScaleY = (float) currentDrawable.getDisplayedHeight() / viewHeight;
    float bestScale = Math.max(pixelScaleX, pixelScaleY);
    
    float initial = 4F;

    return initial * bestScale;
  }
 
  /**
   * Set's the ImageBitmap scale to the specified value.
   */
  protected void zoomToPoint(float scale, float focalX, float focalY) {
    // Only the upper bound is enforced here.
    if (scale > maxScale) {
      scale = maxScale;
    }

    float oldScale = getScale();
    // suppMatrix scale is multiplied, so going from 2 to 3 posts a factor of 1.5.
    float deltaScale = scale / oldScale;

    suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
    setImageMatrix(getImageViewMatrix());
    // Every zoom step, including animation frames, is re-clamped to the edges.
    centerImage(true, true);
  }

  /**
   * Sets the zoom with a slight animation.
   * 
   * @param finalScale The final zoom factor to animate to
   * @param focalX The x-coordinate of the zoom focus in the ImageView's coordinate
   *          system
   * @param focalY The y-coordinate of the zoom focus in the ImageView's coordinate
   *          system
   * @param durationMs The animation duration in milliseconds
   */
  protected void animateZoom(final float finalScale, final float focalX, final float focalY, final float durationMs) {
    float deltaScale = finalScale - getScale();
    // ZoomAnimator gets a per-millisecond rate. Example: from 1 to 3 over 300 ms gives 2/300 per
    // ms.
    float deltaPerMilli = deltaScale / durationMs;
    float startScale = getScale();
    long startTime = System.currentTimeMillis();
    
    Runnable runner = new ZoomAnimator(this, durationMs, startTime, startScale, deltaPerMilli, focalX, focalY);
    handler.post(runner);
  }

  public void zoomToCenter(float scale) {
    zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
  }

  /**
   * Changes suppMatrix only; the caller must call setImageMatrix, as scrollBy does.
   */
  protected void translateBy(float distanceX, float distanceY) {
    suppMatrix.postTranslate(distanceX, distanceY);
  }
  
  public void scrollBy(float distanceX, float distanceY) {
    translateBy(distanceX, distanceY);
    setImageMatrix(getImageViewMatrix());
  }
}

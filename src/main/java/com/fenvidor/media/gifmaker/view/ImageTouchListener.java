package com.fenvidor.media.gifmaker.view;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Timer;

/**
 * Handles drag, tap, double tap and pinch. mode 0 means idle, 1 dragging, 2 pinching.
 */
class ImageTouchListener implements View.OnTouchListener {
  final TouchImageView view;

  ImageTouchListener(TouchImageView view) {
    this.view = view;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    TouchPointers pointers = TouchPointers.wrap(event);

    // When a ScaleGestureDetector is present it gets every event, and the manual pinch branch
    // below is skipped.
    if (view.scaleDetector != null) {
      ((ScaleGestureDetector) view.scaleDetector).onTouchEvent(event);
    }
    // matrixX and matrixY must reflect the current matrix before the bound checks below.
    view.updateMatrixValues();
    PointF point = new PointF(pointers.getX(), pointers.getY());
    switch (pointers.getAction() & MotionEvent.ACTION_MASK) {
    // User put fingers on screen
      case MotionEvent.ACTION_DOWN:
        view.touchReleased = false;
        view.savedMatrix.set(view.matrix);
        view.last.set(pointers.getX(), pointers.getY());
        view.start.set(view.last);
        view.mode = 1;
        break;
      // User release the first finger
      case MotionEvent.ACTION_UP:
        view.touchReleased = true;
        view.mode = 0;
        int xDiff = (int) Math.abs(pointers.getX() - view.start.x);
        int yDiff = (int) Math.abs(pointers.getY() - view.start.y);
        // Is a tap.
        if (xDiff < 10 && yDiff < 10) {
          long now = System.currentTimeMillis();
          // Double tap detected.
          if (now - view.lastClickTime <= 600L) {
            // Cancel the running background timer.
            if (view.clickTimer != null) {
              view.clickTimer.cancel();
            }
            // At scale 1 zoom in to the maximum around the tap, otherwise back to the minimum.
            if (view.currentScale == 1) {
              float factor = view.maxScale / view.currentScale;
              view.matrix.postScale(factor, factor, view.start.x, view.start.y);
              view.currentScale = view.maxScale;
            } else {
              view.matrix.postScale(view.minScale / view.currentScale, view.minScale / view.currentScale,
                      view.viewWidth / 2.0F, view.viewHeight / 2.0F);
              view.currentScale = view.minScale;
            }
            view.updateBounds();
            view.moveBy(0, 0);
            view.lastClickTime = 0;
          }
          // This was a single touch, not a double tap
          else {
            view.lastClickTime = now;
            view.clickTimer = new Timer();
            // This task is cancelled if a second tap arrives.
            view.clickTimer.schedule(new DoubleTapTimerTask(view), 300L);
          }
          if (view.currentScale == view.minScale) {
            view.recenter();
          }
        }
        break;
      // A second finger touched the screen
      case MotionEvent.ACTION_POINTER_DOWN:
        view.oldDist = view.spacing(pointers);
        // If the distance between the two fingers > 10 px
        if (view.oldDist > 10f) {
          view.savedMatrix.set(view.matrix);
          view.midPoint(view.mid, pointers);
          view.mode = 2;
        }
        break;
      // First or second finger has released
      case MotionEvent.ACTION_POINTER_UP:
        view.mode = 0;
        view.velocity = 0;
        view.savedMatrix.set(view.matrix);
        view.oldDist = view.spacing(pointers);
        break;
      // A Finger has touched the screen and is moving
      case MotionEvent.ACTION_MOVE:
        view.touchReleased = false;
        if (view.mode == 1) {
          // Scrolling start.
          float deltaX = point.x - view.last.x;
          float deltaY = point.y - view.last.y;
          long timeNow = System.currentTimeMillis();
          // Example: 20 px in 10 ms gives a velocity of 1.8 px/ms.
          view.velocity = (float) view.distance(point, view.last)
                  / (timeNow - view.lastDragTime) * 0.9F;
          view.lastDragTime = timeNow;
          view.moveBy(deltaX, deltaY);
          view.lastDelta.set(deltaX, deltaY);
          view.last.set(point.x, point.y);
        }
        else if (view.scaleDetector == null
                && view.mode == 2) {
          float newDist = view.spacing(pointers);
          if (event.getPointerCount() >= 2) {
            // But first check if the distance moved between the
            // distance fingers is > 10 px
            if (10 > Math.abs(view.oldDist - newDist) || Math.abs(view.oldDist - newDist) > 50) {

              break;
            }
            // Applying the changed scale
            float mScaleFactor = newDist / view.oldDist;
            view.oldDist = newDist;

            float origScale = view.currentScale;

            view.currentScale *= mScaleFactor;

            // Clamp the scale between the minimum and the maximum
            if (view.currentScale > view.maxScale) {
              view.currentScale = view.maxScale;
              // The factor is recomputed so the scale lands exactly on the bound. Example: 2.8 ×
              // 1.1 = 3.08, clamped to 3, factor 3 / 2.8.
              mScaleFactor = view.maxScale / origScale;
            } else if (view.currentScale < view.minScale) {
              view.currentScale = view.minScale;
              mScaleFactor = view.minScale / origScale;
            }
            view.updateBounds();

            // Scale around the view center while the image doesn't exceed the view.
            if (view.origWidth * view.currentScale <= view.viewWidth
                    || view.origHeight * view.currentScale <= view.viewHeight) {
              view.matrix.postScale(mScaleFactor, mScaleFactor,
                      view.viewWidth / 2.0F,
                      view.viewHeight / 2.0F);

              if (mScaleFactor < 1) {
                view.updateMatrixValues();
                if (mScaleFactor < 1) {
                  view.recenter();
                }
              }
            }
            else {
              PointF mid = view.midPointOf(pointers);
              view.matrix.postScale(mScaleFactor, mScaleFactor,
                      mid.x, mid.y);

              view.updateMatrixValues();
              // When zooming out, pull the image back inside the view edges.
              if (mScaleFactor < 1) {
                // Keeps matrixX in [−rightBound, 0] and matrixY in [−bottomBound, 0] so no gap
                // opens at an edge.
                if (view.matrixX < -view.rightBound) {
                  view.matrix.postTranslate(-(view.matrixX + view.rightBound), 0);
                }
                else if (view.matrixX > 0) {
                  view.matrix.postTranslate(-view.matrixX, 0);
                }
                if (view.matrixY < -view.bottomBound) {
                  view.matrix.postTranslate(0, -(view.matrixY + view.bottomBound));
                }
                else if (view.matrixY > 0) {
                  view.matrix.postTranslate(0, -view.matrixY);
                }
              }
            }

            view.onZoomFinished();
          }
        }
        break;
      default:
        break;
    }
    // The matrix is applied on every event, including ignored actions.
    view.setImageMatrix(view.matrix);

    view.invalidate();

    // Returning false lets the view's own onTouchEvent also receive the event.
    return false;
  }
}

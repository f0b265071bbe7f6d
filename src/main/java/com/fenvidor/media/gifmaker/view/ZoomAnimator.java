/*
 * Animates a zoom: each run applies the scale reached so far about the fixed focus, then reposts
 * itself on the view's handler until the duration has passed.
 */
package com.fenvidor.media.gifmaker.view;

class ZoomAnimator implements Runnable {
  final TouchBaseImageView view;
  private final float duration;
  private final long startTime;
  private final float startScale;
  private final float deltaScale;
  private final float focusX;
  private final float focusY;

  ZoomAnimator(TouchBaseImageView view, float duration, long startTime, float startScale, float deltaPerMilli, float focusX, float focusY) {
    this.view = view;
    this.duration = duration;
    this.startTime = startTime;
    this.startScale = startScale;
    // Holds a per-millisecond rate, not a total change.
    this.deltaScale = deltaPerMilli;
    this.focusX = focusX;
    this.focusY = focusY;
  }

  public void run() {
    long now = System.currentTimeMillis();
    // Clamping makes a late frame end exactly on target: 1 + 0.005 × 200 = 2.
    float currentMs = Math.min(duration, now - startTime);
    float target = startScale + (deltaScale * currentMs);
    view.zoomToPoint(target, focusX, focusY);
    
    if (currentMs < duration) {
      view.handler.post(this);
    }
  }
}

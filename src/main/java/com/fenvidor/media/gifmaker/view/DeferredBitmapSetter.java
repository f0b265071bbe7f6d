/*
 * Holds a drawable and its reset flag so that a setBitmapDrawable call can be repeated later, once
 * layout has given the view a width.
 */
package com.fenvidor.media.gifmaker.view;

class DeferredBitmapSetter implements Runnable {
  final TouchBaseImageView view;
  private final RotatedBitmapDrawable drawable;
  private final boolean reset;

  DeferredBitmapSetter(TouchBaseImageView view, RotatedBitmapDrawable drawable, boolean reset) {
    this.view = view;
    this.drawable = drawable;
    this.reset = reset;
  }

  @Override
  public void run() {
    view.setBitmapDrawable(drawable, reset);
  }
}

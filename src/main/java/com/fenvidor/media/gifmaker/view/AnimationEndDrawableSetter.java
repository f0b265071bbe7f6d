/*
 * Waits for an animator to finish and only then puts the held drawable into the image view, so the
 * old image stays on screen for the whole animation.
 */
package com.fenvidor.media.gifmaker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class AnimationEndDrawableSetter extends AnimatorListenerAdapter {
  final ImageView view;
  private final Drawable drawable;

  AnimationEndDrawableSetter(ImageView view, Drawable drawable) {
    this.view = view;
    this.drawable = drawable;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    view.setImageDrawable(drawable);
  }
}

/*
 * Fits a newly placed decoration into half the image's width and height, clears its rotation, and
 * puts the two handles opposite each other, offset from its centre by half its unscaled size. It
 * also stores zoom (half the unscaled diagonal) and offset (that diagonal's angle in degrees),
 * which DecoScaleRotateTouchListener uses as its baseline for scale 1 and rotation 0.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.View;

class DecoCenterRunnable implements Runnable {
    final PhotoDecoActivity activity;

    DecoCenterRunnable(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        float translationX = this.activity.movieView.getTranslationX();
        float translationY = this.activity.movieView.getTranslationY();
        float viewWidth = (float)this.activity.movieView.getWidth();
        float viewHeight = (float)this.activity.movieView.getHeight();
        float maxWidth = (float)this.activity.gifImageView.width / 2.0F;
        float maxHeight = (float)this.activity.gifImageView.height / 2.0F;
        float scale = 1.0F;
        // fit the decoration into half of the image size
        if(viewWidth > maxWidth) {
            scale = maxWidth / viewWidth;
        }

        // Checked after the width fit, so the smaller factor wins: a 500x100 view in a 400x300
        // image gets 0.4, since 0.4 times 100 is 40, which stays under 150.
        if(scale * viewHeight > maxHeight) {
            scale = maxHeight / viewHeight;
        }

        this.activity.movieView.setScaleX(scale);
        this.activity.movieView.setScaleY(scale);
        this.activity.movieView.setRotation(0.0F);
        // Uses the unscaled size in whole pixels: a 200x100 view gives zoom about 111.8 and offset
        // about 26.57 degrees.
        float halfWidth = (float)(this.activity.movieView.getWidth() / 2);
        float halfHeight = (float)(this.activity.movieView.getHeight() / 2);
        this.activity.zoom = (float)Math.sqrt((double)(halfWidth * halfWidth + halfHeight * halfHeight));
        this.activity.offset = (float)Math.toDegrees(Math.atan2((double)halfHeight, (double)halfWidth));
        this.activity.directorView.setTranslationX(translationX + halfWidth);
        this.activity.directorView.setTranslationY(translationY + halfHeight);
        this.activity.removalView.setTranslationX(translationX - halfWidth);
        this.activity.removalView.setTranslationY(translationY - halfHeight);
        this.activity.directorView.setVisibility(View.VISIBLE);
        this.activity.removalView.setVisibility(View.VISIBLE);
    }
}

/*
 * Drags the director handle to scale and rotate the decoration, with the removal handle mirrored
 * opposite. Scale is the handle's distance from the decoration's translation over zoom, and
 * rotation its angle minus offset, both set by DecoCenterRunnable, so the starting corner gives
 * scale 1 and angle 0.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.MotionEvent;
import android.view.View;

class DecoScaleRotateTouchListener implements View.OnTouchListener {
    float dragOffsetX;
    float dragOffsetY;
    float baseX;
    float baseY;
    final PhotoDecoActivity activity;

    DecoScaleRotateTouchListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int rawX = (int)event.getRawX();
        int rawY = (int)event.getRawY();
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:  // 0:
            this.baseX = this.activity.movieView.getTranslationX();
            this.baseY = this.activity.movieView.getTranslationY();
            // Remembers where inside the handle the finger landed, so the handle does not jump to
            // the finger.
            this.dragOffsetX = (int)(rawX - this.activity.directorView.getTranslationX());
            this.dragOffsetY = (int)(rawY - this.activity.directorView.getTranslationY());
            break;
        case MotionEvent.ACTION_MOVE: // 2:
            float handleX = rawX - this.dragOffsetX;
            float handleY = rawY - this.dragOffsetY;
            float deltaX = handleX - this.baseX;
            float deltaY = handleY - this.baseY;
            this.activity.directorView.setTranslationX(handleX);
            this.activity.directorView.setTranslationY(handleY);
            // the removal handle mirrors the director handle around the view center
            this.activity.removalView.setTranslationX(this.baseX - deltaX);
            this.activity.removalView.setTranslationY(this.baseY - deltaY);
            float scale = (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            scale /= this.activity.zoom;
            float angle = (float)Math.toDegrees(Math.atan2(deltaY, deltaX));
            this.activity.movieView.setScaleX(scale);
            this.activity.movieView.setScaleY(scale);
            angle -= this.activity.offset;
            // Snaps to 10 degree steps, truncating toward zero: 37.8 gives 30 and -37.8 gives -30.
            angle = (int) angle / 10 * 10;
            this.activity.movieView.setRotation(angle);
            break;
       default:
        }

        // Consumes every event so the gesture stays with this view.
        return true;
    }
}

/*
 * Touch handler that scales and rotates the current sticker by dragging a handle. The rotate
 * handle follows the finger, and the removal handle is placed at the mirror point across the
 * sticker. The rotate handle's distance from the sticker, divided by stickerRadius, sets the
 * scale; its angle, less stickerAngle and snapped to 10 degrees, sets the rotation.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class TransformTouchListener implements View.OnTouchListener {
    final PhotoDecoMultiActivity activity;
    float startTranslationX;
    float startTranslationY;
    float startTouchX;
    float startTouchY;

    TransformTouchListener(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int i = (int) event.getRawX();
        int j = (int) event.getRawY();
        switch (event.getActionMasked()) {
            default:
                return true;
            // Action codes: 0 is ACTION_DOWN, 2 is ACTION_MOVE, 1 is ACTION_UP and 3 is
            // ACTION_CANCEL; up and cancel fall through to the log below.
            case 0:
                startTranslationX = activity.gifMovieView.getTranslationX();
                startTranslationY = activity.gifMovieView.getTranslationY();
                // The finger's offset from the rotate handle, so the handle does not jump to the
                // finger on the first move.
                startTouchX = (int) (i - activity.rotateHandle.getTranslationX());
                startTouchY = (int) (j - activity.rotateHandle.getTranslationY());
                return true;
            case 2:
                float handleX = i - startTouchX;
                float handleY = j - startTouchY;
                float dx = handleX - startTranslationX;
                float dy = handleY - startTranslationY;
                activity.rotateHandle.setTranslationX(handleX);
                activity.rotateHandle.setTranslationY(handleY);
                // the removal handle mirrors the rotate handle around the sticker
                activity.removalHandle.setTranslationX(startTranslationX - dx);
                activity.removalHandle.setTranslationY(startTranslationY - dy);
                // dx 0, dy 200 and stickerRadius 100 give scale 2 and, with stickerAngle 0, an
                // angle of 90; a handle on the sticker's centre gives scale 0.
                float scale = 1.0F * (float) Math.sqrt(dx * dx + dy * dy) / activity.stickerRadius;
                // stickerAngle is subtracted from the atan2 result before conversion, so it is in
                // radians.
                float angle = (float) Math.toDegrees(Math.atan2(dy, dx) - activity.stickerAngle);
                activity.gifMovieView.setScaleX(scale);
                activity.gifMovieView.setScaleY(scale);
                // Integer division snaps toward zero: 47.8 becomes 40 and -47.8 becomes -40.
                activity.gifMovieView.setRotation(10.0F * ((int) angle / 10));
                return true;
            case 1:
            case 3:
        }
        Log.i("PhotoDecoMultiActivity", " mDecoView.getRotation()2 " + activity.gifMovieView.getRotation());
        return true;
    }
}

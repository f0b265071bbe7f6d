/*
 * Drags the decoration together with its two handles. On touch down it stores the finger's offset
 * from each view's translation; each move then places all three at finger minus offset, so their
 * spacing and the grab point stay fixed.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.MotionEvent;
import android.view.View;

class DecoThreePointTouchListener implements View.OnTouchListener {
    float offsetX1;
    float offsetY1;
    float offsetX2;
    float offsetY2;
    float offsetX3;
    float offsetY3;
    final PhotoDecoActivity activity;

    DecoThreePointTouchListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int rawX = (int)event.getRawX();
        int rawY = (int)event.getRawY();
        switch(event.getActionMasked()) {
           case MotionEvent.ACTION_DOWN:
                // Offsets are rounded to whole pixels, as are the raw coordinates above.
                this.offsetX1 = (int)(rawX - this.activity.movieView.getTranslationX());
                this.offsetY1 = (int)(rawY - this.activity.movieView.getTranslationY());
                this.offsetX2 = (int)(rawX - this.activity.directorView.getTranslationX());
                this.offsetY2 = (int)(rawY - this.activity.directorView.getTranslationY());
                this.offsetX3 = (int)(rawX - this.activity.removalView.getTranslationX());
                this.offsetY3 = (int)(rawY - this.activity.removalView.getTranslationY());
                break;
            case MotionEvent.ACTION_MOVE:
                // All three move in the same event, so the handles keep their place relative to
                // the decoration.
                this.activity.movieView.setTranslationX(rawX - this.offsetX1);
                this.activity.movieView.setTranslationY(rawY - this.offsetY1);
                this.activity.directorView.setTranslationX(rawX - this.offsetX2);
                this.activity.directorView.setTranslationY(rawY - this.offsetY2);
                this.activity.removalView.setTranslationX(rawX - this.offsetX3);
                this.activity.removalView.setTranslationY(rawY - this.offsetY3);
            default:
        }

        // Every event is consumed, including ones other than down and move.
        return true;
    }
}

/*
 * Touch handler that drags the current sticker together with its rotate and removal handles. A
 * press on a different sticker first makes that sticker current, drops the old one's outline and
 * realigns. The press then records each view's offset from the finger, so later moves keep all
 * three views at the same distance from it.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.MotionEvent;
import android.view.View;

import com.fenvidor.media.gifmaker.gifedit.view.GifMovieView;

class DragTouchListener implements View.OnTouchListener {
    final PhotoDecoMultiActivity activity;
    /**
     * Finger-to-translation offsets captured on ACTION_DOWN and truncated to whole pixels.
     */
    float decoOffsetX;
    float decoOffsetY;
    float leftOffsetX;
    float leftOffsetY;
    float rightOffsetX;
    float rightOffsetY;

    DragTouchListener(PhotoDecoMultiActivity activity) {
        this.activity = activity;

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are used because the view itself moves; view-relative coordinates
        // would shift under the finger.
        int x2 = (int) event.getRawX();
        int y2 = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (activity.gifMovieView != view) {
                    activity.gifMovieView.setOutLine(false);
                    activity.gifMovieView = (GifMovieView) view;
                    activity.alignStickers();
                }
                // A finger at x 250 with translation 100 stores 150; moving the finger to 300 then
                // sets the translation to 150.
                decoOffsetX = (int) (x2 - activity.gifMovieView.getTranslationX());
                decoOffsetY = (int) (y2 - activity.gifMovieView.getTranslationY());
                leftOffsetX = (int) (x2 - activity.rotateHandle.getTranslationX());
                leftOffsetY = (int) (y2 - activity.rotateHandle.getTranslationY());
                rightOffsetX = (int) (x2 - activity.removalHandle.getTranslationX());
                rightOffsetY = (int) (y2 - activity.removalHandle.getTranslationY());
                break;
            case MotionEvent.ACTION_MOVE:
                activity.gifMovieView.setTranslationX(x2 - decoOffsetX);
                activity.gifMovieView.setTranslationY(y2 - decoOffsetY);
                activity.rotateHandle.setTranslationX(x2 - leftOffsetX);
                activity.rotateHandle.setTranslationY(y2 - leftOffsetY);
                activity.removalHandle.setTranslationX(x2 - rightOffsetX);
                activity.removalHandle.setTranslationY(y2 - rightOffsetY);
                break;
        }
        // Returning true for every event keeps the gesture's later MOVE events coming to this
        // listener.
        return true;
    }
}

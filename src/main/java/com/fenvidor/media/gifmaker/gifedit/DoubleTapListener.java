/*
 * Toggles the fragment's frame adapter in and out of multi-select mode on each double tap. The
 * other double-tap callbacks do nothing and return false, so this listener never consumes the
 * gesture.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
    final DecorateFragment fragment;

    DoubleTapListener(DecorateFragment decorateFragment) {
        this.fragment = decorateFragment;
    }

    /**
     * Leaving multi-select also sets the range start to -1. Both branches call
     * notifyDataSetChanged so the list redraws in its new mode.
     */
    public boolean onDoubleTap(MotionEvent event) {
        if (!this.fragment.frameAdapter.isMultiSelectMode()) {
            this.fragment.frameAdapter.enterMultiSelectMode();
            this.fragment.frameAdapter.notifyDataSetChanged();
        } else {
            this.fragment.frameAdapter.exitMultiSelectMode();
            this.fragment.frameAdapter.setRangeStart(-1);
            this.fragment.frameAdapter.notifyDataSetChanged();
        }
        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }
}

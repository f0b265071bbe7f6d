/*
 * Copies the seek bar's progress into the current item's stroke width and, when the item view is
 * an AutofitTextView, applies it there at once. The touch start and stop callbacks do nothing.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.SeekBar;

import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

class StrokeWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
    final DecorateFragment fragment;

    StrokeWidthSeekListener(DecorateFragment decorateFragment) {
        this.fragment = decorateFragment;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for every progress change, from the user or from code, and needs a non-null
        // current item.
        this.fragment.currentItem.strokeWidth = progress;
        if ((this.fragment.currentItemView != null) && ((this.fragment.currentItemView instanceof AutofitTextView)))
            ((AutofitTextView) this.fragment.currentItemView).setStrokeWidth(this.fragment.currentItem.strokeWidth);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

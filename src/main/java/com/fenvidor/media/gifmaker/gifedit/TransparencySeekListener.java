/*
 * Turns the seek bar's progress into the current item's transparent value and, for an
 * AutofitTextView, into the view's alpha. Nothing happens when there is no current item.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.SeekBar;

import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

class TransparencySeekListener implements SeekBar.OnSeekBarChangeListener {
    final DecorateFragment fragment;

    TransparencySeekListener(DecorateFragment decorateFragment) {
        this.fragment = decorateFragment;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.fragment.currentItem != null) {
            // The value is inverted: progress 0 stores 255 and alpha 1.0, progress 255 stores 0
            // and alpha 0.0, and progress 55 gives 200, an alpha of about 0.78.
            this.fragment.currentItem.transparent = (255 - progress);
            if ((this.fragment.currentItemView != null) && ((this.fragment.currentItemView instanceof AutofitTextView)))
                ((AutofitTextView) this.fragment.currentItemView).setAlpha(
                        this.fragment.currentItem.transparent / 255.0F);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Applies a preset bound at construction: its index becomes the fragment's aspectIndex and the
 * spinner's selection, its ratio becomes the scale factor, the scale seek goes to its maximum, and
 * both size fields are reset before the panels close. Any exception is swallowed, so a failure
 * partway leaves the earlier steps applied.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

class AspectPresetClickListener implements View.OnClickListener {
    final GifCropFragment fragment;
    private final int idx;
    private final Spinner spinMode;
    private final float aspectRatio;
    private final SeekBar scaleSeek;
    private final EditText tvWidth;
    private final EditText tvHeight;

    AspectPresetClickListener(GifCropFragment fragment, int idx, Spinner spinner, float aspectRatio, SeekBar seekBar, EditText edit_width, EditText edit_height) {
        this.fragment = fragment;
        this.idx = idx;
        this.spinMode = spinner;
        this.aspectRatio = aspectRatio;
        this.scaleSeek = seekBar;
        this.tvWidth = edit_width;
        this.tvHeight = edit_height;
    }

    @Override
    public void onClick(View v) {
        try {
            int dw = this.fragment.gifInfo.getDisplayWidth();
            int dh = this.fragment.gifInfo.getDisplayHeight();
            this.fragment.aspectIndex = this.idx;
            this.spinMode.setSelection(this.fragment.aspectIndex);
            this.fragment.scaleFactor = this.aspectRatio;
            this.scaleSeek.setProgress(this.scaleSeek.getMax());
            // The fields get the unscaled display size, whatever the preset's ratio.
            this.tvWidth.setText(String.valueOf(dw));
            this.tvHeight.setText(String.valueOf(dh));
            this.fragment.hidePanels();
        } catch (Exception e) {
        }
    }
}

/*
 * Every change of the percent seek, from the user or from code, becomes the fragment's
 * radiusPercent, updates the radius label and redraws the crop. Touch start and stop are ignored.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.os.Bundle;
import android.widget.SeekBar;

class PercentSeekListener implements SeekBar.OnSeekBarChangeListener {
    final GifCropFragment fragment;

    PercentSeekListener(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
        this.fragment.radiusPercent = val;
        this.fragment.radiusText.setText(" r = " + this.fragment.radiusPercent + " %");
        this.fragment.updateCrop((Bundle) null);
    }
}

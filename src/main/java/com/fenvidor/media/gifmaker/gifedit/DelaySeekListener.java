/*
 * Turns the delay seek into a frame delay: user moves only record the progress, and on release it
 * is mapped to seconds, shown in the label and stored as a multiple of the GIF's base delay.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.SeekBar;

class DelaySeekListener implements SeekBar.OnSeekBarChangeListener {
    final GifEditActivity activity;
    int progress;

    DelaySeekListener(GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        float delay = progressToSeconds(this.progress);
        this.activity.delayText.setText(String.format(" %.2f sec", new Object[]{Float.valueOf(delay)}));
        // The factor is the new delay in ms over gifDelay: 0.5 s with a gifDelay of 100 gives 5.0.
        this.activity.gifInfo.delayFactor = (delay * 1000.0f) / ((float) this.activity.gifInfo.gifDelay);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
        if (fromUser) {
            this.progress = val;
        }
    }

    // Maps seek progress to a delay in seconds: fine steps up to 1 s, coarser above, 7 s at most
    private float progressToSeconds(int progress) {
        // Progress 50 gives 0.5 s, 105 gives 1.5 s and 120 gives 7 s.
        return progress <= 5 ? 0.05f : progress <= 100 ? 0.01f * ((float) progress) : progress <= 110 ? 1.0f + (0.1f * ((float) (progress - 100))) : progress <= 120 ? 2.0f + (0.5f * ((float) (progress - 110))) : 7.0f;
    }
}

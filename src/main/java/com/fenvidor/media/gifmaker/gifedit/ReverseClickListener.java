/*
 * Applies a playback option bound at construction: the reverse value goes to gifInfo and the
 * worker, and the delay factor is replaced. The label then shows the base delay in seconds (a
 * gifDelay of 100 as 0.10 sec), and the delay label's own click handler fires before the slide
 * panel closes.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class ReverseClickListener implements View.OnClickListener {
    final GifEditActivity activity;
    private final int reverse;
    private final float delay;

    ReverseClickListener(GifEditActivity activity, int reverse, float delay) {
        this.activity = activity;
        this.reverse = reverse;
        this.delay = delay;
    }

    @Override
    public void onClick(View panelBtn) {
        this.activity.gifInfo.bReverse = this.reverse;
        this.activity.worker.setReverse(this.activity.gifInfo.bReverse);
        this.activity.gifInfo.delayFactor = this.delay;
        this.activity.delayText.setText(String.format(" %.2f sec", new Object[]{Float.valueOf(((float) this.activity.gifInfo.gifDelay) / 1000.0f)}));
        this.activity.delayText.performClick();
        this.activity.hideSlidePanel();
    }
}

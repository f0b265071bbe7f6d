/*
 * Closes the slide panel, marks the activity edited and reports an analytics event whose value is
 * the effective frame delay, gifDelay times delayFactor truncated to a whole number; e.g. 100
 * times 1.5 gives 150.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

import com.fenvidor.media.gifmaker.AnalyticsTracker;

class DelayApplyClickListener implements View.OnClickListener {
    final GifEditActivity activity;

    DelayApplyClickListener(GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View panelBtn) {
        this.activity.hideSlidePanel();
        this.activity.edited = true;
        AnalyticsTracker.sendEventWithValue("GifFrameBase" + this.activity.gifInfo.mediaType, "delay", "reverse" + this.activity.gifInfo.bReverse, (long) (this.activity.gifInfo.gifDelay * this.activity.gifInfo.delayFactor));
    }
}

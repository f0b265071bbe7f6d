/*
 * Starts or ends frame selection mode from one button. Closing the slide panel takes priority over
 * both.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class FrameActionClickListener implements View.OnClickListener {
    final GifEditActivity activity;

    @Override
    public void onClick(View view) {
        // When hideSlidePanel returns true, the click does only that.
        if (!activity.hideSlidePanel()) {
            if (activity.worker.isSelecting()) {
                activity.worker.stopSelecting();
                activity.selectFrame(activity.worker.getSelectedFrame());
            } else if (activity.fragment == null) {
                activity.selectFrame(-1);
                activity.worker.startSelecting();
            }
        }
    }
	
	FrameActionClickListener(GifEditActivity gifEditActivity) {
    	this.activity = gifEditActivity;
    }
}

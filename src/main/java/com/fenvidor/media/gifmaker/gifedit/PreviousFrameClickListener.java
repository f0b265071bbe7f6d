/*
 * Closes the slide panel and shows the frame before the worker's selected one; when frame 0 is
 * selected, the value passed is -1.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class PreviousFrameClickListener implements View.OnClickListener {

    final GifEditActivity activity;

    @Override
    public void onClick(View view) {
        activity.hideSlidePanel();
        activity.selectFrame(activity.worker.getSelectedFrame() - 1);
    }
	
	PreviousFrameClickListener(GifEditActivity gifEditActivity) {
      this.activity = gifEditActivity;
	}
}

/*
 * Opens the decorate screen for the current frame and passes that frame's textId. It passes -1
 * instead when the index lies outside mGifFrames, e.g. index -1, or index 5 when there are five
 * frames.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class TextClickListener implements View.OnClickListener {

    final GifEditActivity activity;

    @Override
    public void onClick(View view) {
        int fid = activity.currentFrameIndex();
        activity.openDecorate(fid, (fid < 0 || fid >= activity.gifInfo.mGifFrames.size()) ? -1 : activity.gifInfo.mGifFrames.get(fid).textId);
    }
	
	TextClickListener(GifEditActivity gifEditActivity) {
      this.activity = gifEditActivity;
	}
}

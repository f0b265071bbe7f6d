/*
 * Next-frame button for the editor. It hides any slide panel, then asks the activity to select the
 * frame after the worker's current index.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class NextFrameClickListener implements View.OnClickListener {
    final GifEditActivity activity;

    NextFrameClickListener(final GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.hideSlidePanel();
        this.activity.selectFrame(this.activity.worker.getCurrentIndex() + 1);
    }
}

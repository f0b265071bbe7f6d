/*
 * Opens the decorate screen for the current frame using the Integer tag on the tapped button. A
 * negative tag is ignored, and a missing or non-Integer tag throws inside the try and is
 * swallowed.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class GifEditItemClickListener implements View.OnClickListener {
    final GifEditActivity activity;

    GifEditItemClickListener(GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View panelBtn) {
        try {
            int nIdx = this.activity.currentFrameIndex();
            int decVal = (Integer) panelBtn.getTag();
            if (decVal >= 0) {
                this.activity.openDecorate(nIdx, decVal);
            }
        } catch (Exception e) {
        }
    }
}

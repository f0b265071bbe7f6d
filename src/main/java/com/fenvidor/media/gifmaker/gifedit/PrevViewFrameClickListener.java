/*
 * Steps the viewer one frame back, pausing playback first so the ticker does not overwrite the
 * chosen frame.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;
import android.view.View;

class PrevViewFrameClickListener implements View.OnClickListener {

    final GifViewerActivity activity;

    PrevViewFrameClickListener(GifViewerActivity gifViewerActivity) {
        this.activity = gifViewerActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.playing) {
            this.activity.stopPlayback();
        }
        int index = this.activity.decoder.getCurrentIndex() - 1;
        // Wraps from the first frame to the last: at index 0 of 10 the target is 9, shown as
        // 10/10.
        if (index < 0) {
            index = this.activity.decoder.getFrameCount() - 1;
        }
        Bitmap frame = this.activity.decoder.getFrame(index);
        if (frame != null) {
            this.activity.imageView.setImageBitmap(frame);
        }
        if (this.activity.countText != null) {
            this.activity.countText.setText((index + 1) + "/" + this.activity.decoder.getFrameCount());
        }
    }
}

/*
 * Steps the viewer one frame forward, pausing playback first so the ticker does not move past the
 * chosen frame.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;
import android.view.View;

class NextViewFrameClickListener implements View.OnClickListener {
    final GifViewerActivity activity;

    NextViewFrameClickListener(GifViewerActivity gifViewerActivity) {
        this.activity = gifViewerActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.playing) {
            this.activity.stopPlayback();
        }
        // Wraps around with modulo: at index 9 of 10 the next index is 0, shown as 1/10.
        int index = (this.activity.decoder.getCurrentIndex() + 1) % this.activity.decoder.getFrameCount();
        Bitmap frame = this.activity.decoder.getFrame(index);
        if (frame != null) {
            this.activity.imageView.setImageBitmap(frame);
        }
        if (this.activity.countText != null) {
            this.activity.countText.setText((index + 1) + "/" + this.activity.decoder.getFrameCount());
        }
    }
}

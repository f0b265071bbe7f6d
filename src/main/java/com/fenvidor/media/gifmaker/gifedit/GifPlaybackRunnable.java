/*
 * Playback tick for the viewer. It advances the decoder, shows the new frame and its one-based
 * position, then reposts the activity's frameTicker after that frame's delay while playing stays
 * true.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;

class GifPlaybackRunnable implements Runnable {
    final GifViewerActivity activity;

    GifPlaybackRunnable(final GifViewerActivity gifViewerActivity) {
        this.activity = gifViewerActivity;
    }

    @Override
    public void run() {
        if (this.activity.decoder != null) {
            this.activity.decoder.advance();
            Bitmap frame = this.activity.decoder.getCurrentFrame();
            if (frame != null) {
                this.activity.imageView.setImageBitmap(frame);
            }
            if (this.activity.countText != null) {
                this.activity.countText.setText((this.activity.decoder.getCurrentIndex() + 1) + "/" + this.activity.decoder.getFrameCount());
            }
            // The delay is read after advance, so it belongs to the frame just shown; for example,
            // index 4 of 10 is displayed as 5/10 and its own delay is used.
            int delay = this.activity.decoder.getCurrentDelay();
            if (this.activity.playing) {
                // Once playing is false or the decoder is null, nothing reposts and the loop
                // stops.
                this.activity.handler.postDelayed(this.activity.frameTicker, delay);
            }
        }
    }
}

/*
 * Drives playback one frame per run: it picks the next index, skipping frames marked for removal,
 * draws that frame and its items, updates the counter and re-posts itself on the player's handler
 * after the frame's delay. All state lives in GifPlayer fields, and it re-posts only while playing
 * is true, so pause and stop end the loop by clearing the flag and removing the pending post.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import android.graphics.Bitmap;

import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.util.Logger;

class FrameRunnable implements java.lang.Runnable {

    final GifPlayer gifPlayer;

    FrameRunnable(GifPlayer gifPlayer) {
        this.gifPlayer = gifPlayer;
    }

    @Override
    public void run() {
        try {
            if (gifPlayer.frameGrabber != null && gifPlayer.playing && gifPlayer.frameCount != 0) {
                // frameIndex is not advanced until the new frame's bitmap is ready, so a frame
                // that fails to draw is tried again on the next run.
                int frameIndex = computeFrameIndex(gifPlayer.frameIndex);
                GifFrame frame = gifPlayer.frames.get(frameIndex % gifPlayer.frameCount);
                if (frame != null) {
                    final Bitmap bitmap = gifPlayer.renderCroppedFrame(frame);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // previousIndex is left alone before the first frame, while frameIndex is
                        // still -1.
                        if (gifPlayer.frameIndex != -1)
                            gifPlayer.previousIndex = gifPlayer.frameIndex;
                        gifPlayer.frameIndex = frameIndex;
                        gifPlayer.showBitmap(bitmap);
                        gifPlayer.renderTextItems(frame.mGroupItems);
                    }
                    // The frame's delay is scaled by delayFactor, then the time since
                    // lastFrameTime, which covers lateness and drawing, is taken off; e.g. 100 ms
                    // at factor 1 after 30 ms of drawing gives 70, and no delay goes below 10 ms.
                    int delay = (int) (frame.mDelay * gifPlayer.gifInfo.delayFactor);
                    long currentTime = System.currentTimeMillis();
                    delay = delay - (int) (currentTime - gifPlayer.lastFrameTime);
                    if (delay < 10) {
                        delay = 10;
                    }
                    // lastFrameTime becomes the planned start of the next run, so any lateness of
                    // that run is subtracted from its delay.
                    gifPlayer.lastFrameTime = currentTime + delay;
                    // The counter is 1-based, e.g. frameIndex 23 with 10 frames shows "4/10".
                    if (gifPlayer.countText != null)
                        gifPlayer.countText.setText(new StringBuilder().append(gifPlayer.getCurrentIndex() + 1).append("/").append(gifPlayer.frameCount).toString());
                    if (gifPlayer.playing)
                        gifPlayer.handler.postDelayed(gifPlayer.frameRunnable, delay);
                }
            }
        } catch (Exception ex) {
            Logger.logErrorWithCause(GifPlayer.TAG, ex, " Error mGifRunner :  ");
        }
    }

    /**
     * Advances by the frame step, skipping frames marked for removal.
     */
    private int computeFrameIndex(int frameIndex) {
        if (gifPlayer.frameCount == 0) {
            return 0;
        } else {
            // Keeps the raw index bounded; with 10 frames, 29 + 1 = 30 becomes 20, which is frame
            // 0, and -1 becomes 9.
            frameIndex += gifPlayer.frameStep;
            if (frameIndex < 0)
                frameIndex += gifPlayer.frameCount;
            else if (frameIndex >= gifPlayer.frameCount * 3) {
                frameIndex -= gifPlayer.frameCount;
            }
            if (gifPlayer.frames != null) {
                final GifFrame frame = gifPlayer.frames.get(frameIndex % gifPlayer.frameCount);
                if (frame != null && frame.bRemoval == 1) {
                    // Steps again past a removed frame unless it is the frame shown before the
                    // current one.
                    if (gifPlayer.previousIndex % gifPlayer.frameCount != frameIndex % gifPlayer.frameCount) {
                        frameIndex = computeFrameIndex(frameIndex);
                    }
                }
            }

        }
        return frameIndex;
    }
}

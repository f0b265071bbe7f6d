/*
 * Runs on the activity's handler for DecoWaitRunnable, syncing the crop view with a captured
 * bitmap and then releasing the waiting thread.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

class DecoBitmapSwapRunnable implements Runnable {
    final DecoWaitRunnable runner;
    private final Bitmap bitmap;
    private final CountDownLatch latch;

    DecoBitmapSwapRunnable(DecoWaitRunnable runner, Bitmap bitmap, CountDownLatch latch) {
        this.runner = runner;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Acts only if sourceBitmap was replaced after posting: the captured bitmap is shown again
        // and kept, and the newer one is recycled.
        if(this.bitmap != this.runner.activity.sourceBitmap && this.bitmap != null) {
            this.runner.activity.cropView.setBitmapWithReset(this.bitmap, true);
            this.runner.activity.sourceBitmap.recycle();
            this.runner.activity.sourceBitmap = this.bitmap;
        }

        if(this.runner.activity.cropView.getScale() == 1.0F) {
            this.runner.activity.cropView.centerImage(true, true);
        }

        // Counted down last so the waiter resumes only after the view work is done.
        this.latch.countDown();
    }
}

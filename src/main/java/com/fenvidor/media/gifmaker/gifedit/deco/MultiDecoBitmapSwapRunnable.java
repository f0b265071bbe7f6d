/*
 * Runs on the activity's handler for MultiDecoWaitRunnable, syncing cropImage with a captured
 * bitmap and then releasing the waiting thread.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

class MultiDecoBitmapSwapRunnable implements Runnable {
    final MultiDecoWaitRunnable runner;
    private final Bitmap bitmap;
    private final CountDownLatch latch;

    MultiDecoBitmapSwapRunnable(MultiDecoWaitRunnable runner, Bitmap bitmap, CountDownLatch latch) {
        this.runner = runner;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Acts only if decoBitmap was replaced after posting: the captured bitmap is shown again
        // and kept, and the newer one is recycled.
        if(this.bitmap != this.runner.activity.decoBitmap && this.bitmap != null) {
            this.runner.activity.cropImage.setBitmap(this.bitmap, true);
            this.runner.activity.decoBitmap.recycle();
            this.runner.activity.decoBitmap = this.bitmap;
        }

        if(this.runner.activity.cropImage.getScale() == 1.0F) {
            this.runner.activity.cropImage.centerImage(true, true);
        }

        // Counted down last so the waiter resumes only after the view work is done.
        this.latch.countDown();
    }
}

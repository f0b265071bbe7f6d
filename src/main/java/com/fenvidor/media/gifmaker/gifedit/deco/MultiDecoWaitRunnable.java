/*
 * Has the activity's handler swap in the bitmap, waits for that to finish, then runs
 * layoutRunnable on the calling thread.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

class MultiDecoWaitRunnable implements Runnable {
    final PhotoDecoMultiActivity activity;

    MultiDecoWaitRunnable(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CountDownLatch latch = new CountDownLatch(1);
        Bitmap bitmap = this.activity.decoBitmap;
        this.activity.handler.post(new MultiDecoBitmapSwapRunnable(this, bitmap, latch));

        try {
            // Must run off the handler's thread, or the wait would block the swap forever; an
            // interrupt becomes a RuntimeException.
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        this.activity.layoutRunnable.run();
    }
}

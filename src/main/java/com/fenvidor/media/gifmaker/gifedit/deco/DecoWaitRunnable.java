/*
 * Has the activity's handler swap in the bitmap, waits for that to finish, then runs delayRunnable
 * on the calling thread.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

class DecoWaitRunnable implements Runnable {
    final PhotoDecoActivity activity;

    DecoWaitRunnable(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CountDownLatch latch = new CountDownLatch(1);
        Bitmap bitmap = this.activity.sourceBitmap;
        this.activity.handler.post(new DecoBitmapSwapRunnable(this, bitmap, latch));

        try {
            // Must run off the handler's thread, or the wait would block the swap forever; an
            // interrupt becomes a RuntimeException.
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        this.activity.delayRunnable.run();
    }
}

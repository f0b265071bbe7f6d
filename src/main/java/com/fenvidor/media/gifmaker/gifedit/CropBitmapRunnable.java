/*
 * Hands the fragment's current bitmap to a CropBitmapUpdater on fragment.handler and waits on a
 * one-count latch until that updater finishes. It then runs fragment.bitmapReadyTask on the
 * calling thread.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

class CropBitmapRunnable implements Runnable {

    final GifCropFragment fragment;

    CropBitmapRunnable(GifCropFragment r) {
        super();
        this.fragment = r;
    }

    @Override
    public void run() {
        CountDownLatch latch = new CountDownLatch(1);
        Bitmap bitmap = fragment.currentBitmap;
        fragment.handler.post(new CropBitmapUpdater(this, bitmap, latch));

        try {
            // Must not run on the handler's own thread, or the posted updater could never run and
            // this wait would never end.
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        fragment.bitmapReadyTask.run();
    }

}

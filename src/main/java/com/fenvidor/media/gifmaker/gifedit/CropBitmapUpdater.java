/*
 * Runs on fragment.handler for CropBitmapRunnable. It swaps the given bitmap into cropImageView
 * when that bitmap is non-null and differs from the fragment's current one, recentres the view
 * when its scale is exactly 1, then releases the waiting thread.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

class CropBitmapUpdater implements Runnable {

    final CropBitmapRunnable owner;
    private final Bitmap bitmap;
    private final CountDownLatch latch;

    CropBitmapUpdater(CropBitmapRunnable r, Bitmap bitmap, CountDownLatch latch) {
        this.owner = r;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    @Override
    public void run() {
        if (bitmap != owner.fragment.currentBitmap && bitmap != null) {
            owner.fragment.cropImageView.replaceBitmap(bitmap, true);
            owner.fragment.currentBitmap = bitmap;
        }

        if (owner.fragment.cropImageView.getScale() == 1.0f) {
            owner.fragment.cropImageView.center(true, true);
        }

        // Counting down last means the waiting thread resumes only after the bitmap swap and
        // centring are done.
        latch.countDown();
    }

}

/*
 * Runs on the image view's UI thread with one filtered bitmap and the two indexes reported with
 * it, logging the indexes and showing the bitmap.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import android.graphics.Bitmap;

import com.fenvidor.media.gifmaker.util.Logger;

class FilterResultRunnable implements Runnable {

    private final int indexX;
    private final int indexY;
    private final Bitmap bitmap;

    final FilterCallback filterCallback;

    FilterResultRunnable(FilterCallback filterCallback, int indexX, int indexY, Bitmap bitmap) {
        this.filterCallback = filterCallback;
        this.indexX = indexX;
        this.indexY = indexY;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Logger.logInfo(GifPlayer.TAG, " prepareFilter bitmapCreated bitmap index %d, %d  ", indexX, indexY);
        // A null result leaves the image view showing its previous bitmap instead of clearing it.
        if (bitmap != null) {
            filterCallback.gifPlayer.imageView.setImageBitmap(bitmap);
        }
    }
}

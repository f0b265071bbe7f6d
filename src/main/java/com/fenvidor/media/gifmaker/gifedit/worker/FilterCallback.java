/*
 * Receives each bitmap the filter renderer produces and posts it to the player's image view, so
 * the view is updated on its UI thread.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import android.graphics.Bitmap;

class FilterCallback implements project.android.imageprocessing.d.b {

    final GifPlayer gifPlayer;

    FilterCallback(GifPlayer gifPlayer) {
        this.gifPlayer = gifPlayer;
    }

    @Override
    public void a(Bitmap bitmap, int indexX, int indexY) {
        gifPlayer.imageView.post(new FilterResultRunnable(this, indexX, indexY, bitmap));
    }
}

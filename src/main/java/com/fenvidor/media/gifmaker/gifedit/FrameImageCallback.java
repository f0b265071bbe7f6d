/*
 * Passed to ImageLoader for each image cell; its loaded-bitmap callback has an empty body, so
 * nothing more happens after a load.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;

import com.fenvidor.media.gifmaker.model.BitmapListener;

class FrameImageCallback implements BitmapListener {

    final FrameAdapter adapter;

    FrameImageCallback(FrameAdapter frameAdapter) {
        adapter = frameAdapter;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
    }
}

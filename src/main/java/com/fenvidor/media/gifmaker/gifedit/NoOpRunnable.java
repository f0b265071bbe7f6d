/*
 * Runnable that holds the fragment and whose run does nothing.
 */
package com.fenvidor.media.gifmaker.gifedit;

class NoOpRunnable implements Runnable {
    final GifCropFragment fragment;

    NoOpRunnable(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
    }
}

/*
 * Selects the spinner item at fragment.aspectIndex, reading the index when it runs rather than
 * when it is created.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.Spinner;

class SpinnerSelectRunnable implements Runnable {

    final GifCropFragment fragment;
    private final Spinner spinner;

    SpinnerSelectRunnable(GifCropFragment fragment, Spinner spinner) {
        this.fragment = fragment;
        this.spinner = spinner;
    }

    @Override
    public void run() {
        spinner.setSelection(fragment.aspectIndex);
    }

}

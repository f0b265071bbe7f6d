/*
 * Selects a spinner position fixed at construction; unlike SpinnerSelectRunnable2, it reads no
 * activity state when it runs.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.Spinner;

class SpinnerSetRunnable implements Runnable {
    final GifEditActivity activity;
    private final Spinner spinner;
    private final int position;

    SpinnerSetRunnable(GifEditActivity gifEditActivity, Spinner spinner, int position) {
    	this.activity =  gifEditActivity;
		this.spinner = spinner;
		this.position =  position;
    }

    @Override
    public void run() {
        this.spinner.setSelection(this.position);
    }
}

/*
 * Sets a spinner's selection when run, letting the caller post the change for a later moment
 * rather than making it at once.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.widget.Spinner;

class DecoSpinnerSelectRunnable implements Runnable {
    final PhotoDecoActivity activity;
    private final Spinner spinner;
    private final int position;

    DecoSpinnerSelectRunnable(PhotoDecoActivity activity, Spinner spinner, int position) {
        this.activity = activity;
        this.spinner = spinner;
        this.position = position;
    }

    @Override
    public void run() {
        this.spinner.setSelection(this.position);
    }
}

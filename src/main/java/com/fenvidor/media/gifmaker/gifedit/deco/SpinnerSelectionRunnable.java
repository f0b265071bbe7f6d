/*
 * Runnable that applies a spinner selection when it runs; the spinner and the position are both
 * fixed at construction.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.widget.Spinner;

class SpinnerSelectionRunnable implements Runnable {
    final PhotoDecoMultiActivity activity;
    private final Spinner spinner;
    private final int position;

    SpinnerSelectionRunnable(PhotoDecoMultiActivity activity, Spinner spinner, int position) {
        this.activity = activity;
        this.spinner = spinner;
        this.position = position;
    }

    @Override
    public void run() {
        spinner.setSelection(position);
    }
}

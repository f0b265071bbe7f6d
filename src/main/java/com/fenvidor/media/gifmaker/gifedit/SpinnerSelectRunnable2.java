/*
 * Sets the spinner to activity.aspectPos, reading that field when the runnable runs rather than
 * when it is created, so a deferred run applies the value current at that moment.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.Spinner;

class SpinnerSelectRunnable2 implements Runnable {
    final GifEditActivity activity;
    private final Spinner spinner;

    SpinnerSelectRunnable2(GifEditActivity gifEditActivity, Spinner spinner) {
    	
    	this.activity = gifEditActivity;
		this.spinner = spinner;
		
	}

	@Override
	public void run() {
        this.spinner.setSelection(activity.aspectPos);
    }
}

/*
 * Flips the aspect spinner between two fixed positions each time the toggle is tapped, and the
 * label shows which one is active.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

class AspectToggleClickListener implements View.OnClickListener {
    final GifEditActivity activity;
    private final TextView toggleText;
    private final Spinner spinner;

    AspectToggleClickListener(GifEditActivity gifEditActivity, TextView textView, Spinner spinner) {
    	this.activity = gifEditActivity;
		this.toggleText = textView;
		this.spinner = spinner;
    }

	@Override
	public void onClick(View v) {
        try {
            // When the label reads "1:1", the spinner moves to position 5 and the label shows
            // "org"; any other label moves the spinner to position 1 and shows "1:1".
            if ("1:1".equals(toggleText.getText())) {
                spinner.setSelection(5);
                toggleText.setText("org");
                return;
            }
            spinner.setSelection(1);
            toggleText.setText("1:1");
        } catch (Exception e) {
        }
    }
}

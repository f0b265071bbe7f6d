/*
 * Toggles the aspect spinner between index 5 and index 0 on each click, using the button's own
 * label as the state. Label "1:1" selects 5 and relabels the button "free"; any other label
 * selects 0 and relabels it "1:1".
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

class AspectToggleListener implements View.OnClickListener {

    final GifCropFragment fragment;
    private final TextView button;
    private final Spinner spinner;

    AspectToggleListener(GifCropFragment fragment, TextView toggleButton, Spinner spinner) {
        this.fragment = fragment;
        this.button = toggleButton;
        this.spinner = spinner;
    }

    @Override
    public void onClick(View v) {
        try {
            if ("1:1".equals(button.getText())) {
                spinner.setSelection(5);
                button.setText("free");
            } else {
                spinner.setSelection(0);
                button.setText("1:1");
            }
        } catch (Exception e) {

        }
    }

}

/*
 * Applies the radius typed in the field as radiusPx, redraws the crop, updates the label and
 * closes the panels. Non-numeric text throws before anything changes, and the exception is
 * swallowed, leaving the panel open.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

class RadiusApplyListener implements View.OnClickListener {
    final GifCropFragment fragment;
    private final EditText tvRadius;

    RadiusApplyListener(GifCropFragment fragment, EditText etRadius) {
        this.fragment = fragment;
        this.tvRadius = etRadius;
    }

    @Override
    public void onClick(View v) {
        try {
            this.fragment.radiusPx = Integer.parseInt(this.tvRadius.getText().toString());
            this.fragment.updateCrop((Bundle) null);
            this.fragment.radiusText.setText(" r = " + this.fragment.radiusPx + " px");
            this.fragment.hidePanels();
        } catch (Exception e) {
        }
    }
}

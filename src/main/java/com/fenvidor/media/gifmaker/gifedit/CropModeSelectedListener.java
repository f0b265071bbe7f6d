/*
 * Reacts to a crop mode picked in the spinner: it records the mode, shows or hides the size and
 * radius labels, sets a default radius for that mode and redraws the crop. Selecting the position
 * that is already the current mode does nothing, so open panels stay as they are.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class CropModeSelectedListener implements AdapterView.OnItemSelectedListener {
    final GifCropFragment fragment;

    CropModeSelectedListener(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long arg3) {
        if (this.fragment.cropMode != pos) {
            this.fragment.hidePanels();
            this.fragment.cropMode = pos;
            // Mode 2 shows a pixel radius and clears the percent; a zero radius defaults to half
            // the smaller crop side, so a 300 x 200 crop gives 100.
            if (this.fragment.cropMode == 2) {
                this.fragment.sizeText.setVisibility(View.GONE);
                this.fragment.radiusText.setVisibility(View.VISIBLE);
                this.fragment.radiusPercent = 0;
                if (this.fragment.radiusPx == 0) {
                    this.fragment.radiusPx = this.fragment.cropWidth < this.fragment.cropHeight ? this.fragment.cropWidth / 2 : this.fragment.cropHeight / 2;
                }
                this.fragment.radiusText.setText(" r = " + this.fragment.radiusPx + " px");
            } else if (this.fragment.cropMode == 1) {
                this.fragment.sizeText.setVisibility(View.VISIBLE);
                this.fragment.radiusText.setVisibility(View.VISIBLE);
                if (this.fragment.radiusPercent == 0) {
                    this.fragment.radiusPercent = 30;
                }
                this.fragment.sizeText.setText(new StringBuilder(String.valueOf(this.fragment.cropWidth)).append(" x ").append(this.fragment.cropHeight).append(" px").toString());
                this.fragment.radiusText.setText(" r = " + this.fragment.radiusPercent + " %");
            } else {
                this.fragment.sizeText.setVisibility(View.VISIBLE);
                this.fragment.radiusText.setVisibility(View.GONE);
                this.fragment.radiusPercent = 0;
                this.fragment.sizeText.setText(new StringBuilder(String.valueOf(this.fragment.cropWidth)).append(" x ").append(this.fragment.cropHeight).append(" px").toString());
            }
            this.fragment.updateCrop((Bundle) null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}

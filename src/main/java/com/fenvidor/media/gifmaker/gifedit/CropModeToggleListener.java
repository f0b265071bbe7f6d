/*
 * Toggles the radius editing panel: a tap while any panel is shown hides them all, otherwise the
 * panel for the current crop mode opens. Mode 2 shows the pixel field and mode 1 the percent bar.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

class CropModeToggleListener implements View.OnClickListener {
    final GifCropFragment fragment;
    private final ViewGroup panelFree;
    private final ViewGroup panelPercent;
    private final EditText tvRadius;
    private final SeekBar barPercent;

    CropModeToggleListener(GifCropFragment fragment, ViewGroup panel_free, ViewGroup panel_percent, EditText etRadius, SeekBar pPercentBar) {
        this.fragment = fragment;
        this.panelFree = panel_free;
        this.panelPercent = panel_percent;
        this.tvRadius = etRadius;
        this.barPercent = pPercentBar;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.panelShown) {
            this.fragment.hidePanels();
        } else {
            this.fragment.panelShown = true;
            if (this.fragment.cropMode == 2) {
                this.panelFree.setVisibility(View.VISIBLE);
                this.panelPercent.setVisibility(View.GONE);
                // Each opening in mode 2 resets radiusPx to half the smaller crop side, e.g. 300 x
                // 200 gives 100, and puts that value in the field.
                this.fragment.radiusPx = this.fragment.cropWidth < this.fragment.cropHeight ? this.fragment.cropWidth / 2 : this.fragment.cropHeight / 2;
                this.tvRadius.setText(String.valueOf(this.fragment.radiusPx));
            } else if (this.fragment.cropMode == 1) {
                this.panelFree.setVisibility(View.GONE);
                this.panelPercent.setVisibility(View.VISIBLE);
                // The bar is positioned at the stored percent, so the panel opens at the current
                // value.
                this.barPercent.setProgress(this.fragment.radiusPercent);
            }
        }
    }
}

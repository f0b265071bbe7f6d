/*
 * Opens a color chooser for the decoration stroke color, with the alpha slider and hex entry
 * enabled. The picked color goes to a StrokeColorPickListener that reaches the fragment through
 * this listener.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.view.colorpicker.ColorChooserDialog;

class StrokeColorClickListener implements View.OnClickListener {
    final DecorateFragment fragment;

    StrokeColorClickListener(DecorateFragment decorateFragment) {
        this.fragment = decorateFragment;
    }

    public void onClick(View view) {
        // The starting color comes from the stored app setting, not from the current item.
        int color = AppHelper.getDecoStrokeColor(this.fragment.getActivity());
        ColorChooserDialog colorPickerDialog = new ColorChooserDialog(this.fragment.getActivity(), color);
        colorPickerDialog.setTitle(R.string.stroke);
        colorPickerDialog.setAlphaSliderVisible(true);
        colorPickerDialog.setHexValueEnabled(true);
        colorPickerDialog.setOnColorChangedListener(new StrokeColorPickListener(this));
        colorPickerDialog.show();
    }
}

/*
 * Opens a color chooser for the decoration text color, started from the stored text color and with
 * the alpha slider and hex entry enabled. The picked color goes to a TextColorPickListener.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.view.colorpicker.ColorChooserDialog;

class TextColorClickListener implements View.OnClickListener {
    final DecorateFragment fragment;

    TextColorClickListener(DecorateFragment decorateFragment) {
        this.fragment = decorateFragment;
    }

    public void onClick(View view) {
        // The dialog starts from the saved default, which may differ from the current item's own
        // color.
        int color = AppHelper.getDecoTextColor(this.fragment.getActivity());
        ColorChooserDialog colorPickerDialog = new ColorChooserDialog(this.fragment.getActivity(), color);
        colorPickerDialog.setTitle(R.string.textcolor);
        colorPickerDialog.setAlphaSliderVisible(true);
        colorPickerDialog.setHexValueEnabled(true);
        colorPickerDialog.setOnColorChangedListener(new TextColorPickListener(this));
        colorPickerDialog.show();
    }
}

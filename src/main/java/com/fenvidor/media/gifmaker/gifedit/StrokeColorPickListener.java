/*
 * Applies a color picked in the stroke dialog to the fragment's current item and updates the
 * on-screen view when it is an AutofitTextView. It also stores the color as the new default stroke
 * color.
 */
package com.fenvidor.media.gifmaker.gifedit;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;
import com.fenvidor.media.gifmaker.common.view.colorpicker.ColorChooserDialog;

class StrokeColorPickListener implements ColorChooserDialog.OnColorChangedListener {
    final StrokeColorClickListener clickListener;

    StrokeColorPickListener(StrokeColorClickListener strokeColorClickListener) {
        this.clickListener = strokeColorClickListener;
    }

    @Override
    public void onColorChanged(int color) {
        // The fragment must have a current item here, because the color is written to it before
        // any view check.
        this.clickListener.fragment.currentItem.strokeColor = color;
        if ((this.clickListener.fragment.currentItemView != null) && ((this.clickListener.fragment.currentItemView instanceof AutofitTextView)))
            ((AutofitTextView) this.clickListener.fragment.currentItemView).setStrokeColor(this.clickListener.fragment.currentItem.strokeColor);
        AppHelper.setDecoStrokeColor(this.clickListener.fragment.getActivity(), this.clickListener.fragment.currentItem.strokeColor);
    }
}

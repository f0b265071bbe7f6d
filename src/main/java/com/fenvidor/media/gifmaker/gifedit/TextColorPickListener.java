/*
 * Applies a color picked in the text color dialog. It logs the value, writes it to the fragment's
 * current item, updates the view when that is an AutofitTextView, and saves it as the default for
 * later dialogs.
 */
package com.fenvidor.media.gifmaker.gifedit;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.util.Logger;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;
import com.fenvidor.media.gifmaker.common.view.colorpicker.ColorChooserDialog;

class TextColorPickListener implements ColorChooserDialog.OnColorChangedListener {
    final TextColorClickListener clickListener;

    TextColorPickListener(TextColorClickListener textColorClickListener) {
        this.clickListener = textColorClickListener;
    }

    @Override
    public void onColorChanged(int color) {
        Logger.logInfo("DecorateFragment", " color %d", new Object[]{Integer.valueOf(color)});
        // The fragment must have a current item. The saved default is read back from that item, so
        // the item and the default end up with the same value.
        this.clickListener.fragment.currentItem.textColor = color;
        if ((this.clickListener.fragment.currentItemView != null) && ((this.clickListener.fragment.currentItemView instanceof AutofitTextView)))
            ((AutofitTextView) this.clickListener.fragment.currentItemView).setTextColor(this.clickListener.fragment.currentItem.textColor);
        AppHelper.setDecoTextColor(this.clickListener.fragment.getActivity(), this.clickListener.fragment.currentItem.textColor);
    }
}

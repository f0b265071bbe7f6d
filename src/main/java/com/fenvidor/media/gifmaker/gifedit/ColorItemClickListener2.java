/*
 * Sets the stroke color of the item being edited from a tapped color cell. It stores the color on
 * the item and, when the item's view is an AutofitTextView, applies it to the view at once.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;

import com.fenvidor.media.gifmaker.gifedit.colorpicker.ColorAdapter;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

class ColorItemClickListener2 implements AdapterView.OnItemClickListener {
    final DecorateFragment fragment;
    private final ColorAdapter colorAdapter;

    ColorItemClickListener2(final DecorateFragment decorateFragment, final ColorAdapter colorAdapter) {
        this.fragment = decorateFragment;
        this.colorAdapter = colorAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long lparam) {
        // With no current item the tap is ignored and no color is read.
        if (this.fragment.currentItem != null) {
            // The adapter's entry at the tapped position is an Integer color value.
            int intValue = ((Integer) this.colorAdapter.getItem(i)).intValue();
            this.fragment.currentItem.strokeColor = intValue;
            if (this.fragment.currentItemView != null && (this.fragment.currentItemView instanceof AutofitTextView)) {
                ((AutofitTextView) this.fragment.currentItemView).setStrokeColor(intValue);
            }
        }
    }
}

/*
 * Applies a color tapped in the color grid to the decoration item being edited. The color goes
 * onto the item model, onto its on-screen view when that view is an AutofitTextView, and into
 * AppHelper as the default decoration text color. Taps do nothing while the fragment has no
 * current item.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.gifedit.colorpicker.ColorAdapter;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

class ColorItemClickListener implements AdapterView.OnItemClickListener {

    private final ColorAdapter colorAdapter;

    final DecorateFragment fragment;

    ColorItemClickListener(DecorateFragment decorateFragment,
            ColorAdapter colorAdapter) {
        fragment = decorateFragment;
        this.colorAdapter = colorAdapter;
    }

    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		if (fragment.currentItem != null) {
			// The adapter item is cast to Integer, so the color adapter must return a boxed color
			// int for every position.
			int color = (Integer) colorAdapter.getItem(index);
			fragment.currentItem.textColor = color;
			if (fragment.currentItemView != null) {
				if (fragment.currentItemView instanceof AutofitTextView) {
					((AutofitTextView) fragment.currentItemView).setTextColor(color);
				}
			}
			AppHelper.setDecoTextColor(fragment.getActivity(), fragment.currentItem.textColor);
		}
	}
	
}

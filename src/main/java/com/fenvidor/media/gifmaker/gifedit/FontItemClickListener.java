/*
 * Handles taps in the font picker for the decoration item being edited. The last entry of
 * fontItems opens a dialog offering a store search for fonts. Any other entry highlights that
 * cell, sets the font name, path and typeface on the item and its text view, puts the font into
 * entry 0 of the list, and saves it as the default font.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

class FontItemClickListener implements AdapterView.OnItemClickListener {

    final DecorateFragment fragment;

    FontItemClickListener(DecorateFragment decorateFragment) {
        fragment = decorateFragment;
    }

    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		if (fragment.currentItem != null) {
			// The last position is reserved for the font store entry, so with n entries index n-1
			// never selects a font.
			if (index == fragment.fontItems.size() - 1) {// font market
				Spanned sp = Html.fromHtml(fragment.getActivity().getString(R.string.msg_find_fonts));
				AppHelper.showMessageDialog(fragment.getActivity(), sp, R.string.find_fonts, new FontMarketDialogListener(this));
			} else {
				fragment.fontAdapter.setSelectedIndex(index);
				fragment.currentItem.FontName = fragment.fontItems.get(index).name;
				fragment.currentItem.FontPath = fragment.fontItems.get(index).path;
				// The typeface is built from the path without checking that the file exists,
				// unlike the preview in FontAdapter.
				Typeface tf = Typeface.createFromFile(fragment.currentItem.FontPath);
				if (fragment.currentItemView != null) {
					if (fragment.currentItemView instanceof AutofitTextView) {
						((AutofitTextView) fragment.currentItemView).setTypeface(tf);
					}
				}
				fragment.selectedFont = new FontItem(fragment, fragment.currentItem.FontName, fragment.currentItem.FontPath);
				// Entry 0 is overwritten with the chosen font, so the first cell always shows the
				// most recent choice.
				fragment.fontItems.set(0, fragment.selectedFont);
				// Name and path are saved as one string joined by a semicolon.
				AppHelper.setDecoFontPath(fragment.getActivity(), fragment.currentItem.FontName + ";"
						+ fragment.currentItem.FontPath);
			}
		}
	}
	
}

/*
 * Checks the width field when focus leaves it and, when an aspect is chosen, fills in the matching
 * height. lastText keeps the width as it was when focus arrived and serves as a fallback for empty
 * or unreadable input.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.EditText;

class ResolutionFocusListener implements View.OnFocusChangeListener {
    final GifEditActivity activity;
    private final EditText widthEdit;
    private final int[] ratioWidths;
    private final int[] ratioHeights;
    private final EditText heightEdit;
    String lastText;

    ResolutionFocusListener(GifEditActivity gifEditActivity, EditText widthEdit, int[] ratioWidths, int[] ratioHeights, EditText heightEdit) {
    	this.activity =  gifEditActivity;
		this.widthEdit = widthEdit;
		this.ratioWidths = ratioWidths;
		this.ratioHeights = ratioHeights;
		this.heightEdit = heightEdit;
    	
    	this.lastText="";
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
        int w;
        int h;
        if (focused) {
            // The width field is read whatever view the focus change came from.
            this.lastText = this.widthEdit.getText().toString();
        } else {
            String txt = widthEdit.getText().toString();
            // An empty field gets the remembered text back; parsing "" then fails, and the catch
            // below parses lastText instead.
            if (txt == null || "".equals(txt)) {
                widthEdit.setText(lastText);
            }
            try {
                // A typed width is rounded down to even, e.g. 321 gives 320; a fallback value from
                // lastText is used as it is.
                w = (Integer.parseInt(txt) / 2) * 2;
            } catch (Exception e) {
                try {
                    w = Integer.parseInt(lastText);
                } catch (NumberFormatException e2) {
                    return;
                }
            }
            if (w > activity.gifInfo.getCroppedHeight()) {
                w = activity.gifInfo.getCroppedHeight();
            }
            if (activity.aspectPos != 0) {
                // Width 320, gifScale 1.0 and ratio 16:9 give 320 * 9 / 16 = 180, which is already
                // even; aspect 0 leaves the height field alone.
                h = (int) (w * activity.gifScale * ratioHeights[activity.aspectPos] / ratioWidths[activity.aspectPos]);
                h = (h / 2) * 2;
                heightEdit.setText(String.valueOf(h));
            }
        }
    }
}

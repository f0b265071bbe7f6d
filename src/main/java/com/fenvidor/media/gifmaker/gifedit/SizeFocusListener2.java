/*
 * Checks the width field when it loses focus and derives the height from the chosen aspect.
 * Gaining focus saves the current text, which is restored if the field is left empty and used as
 * the fallback when the entry does not parse.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.EditText;

class SizeFocusListener2 implements View.OnFocusChangeListener {
    final GifEditActivity activity;
    String lastText = "";
    private final EditText edtWidth;
    private final int[] ratioWidths;
    private final int[] ratioHeights;
    private final EditText edtHeight;

    SizeFocusListener2(GifEditActivity activity, EditText edtWidth, int[] ratioWidths, int[] ratioHeights, EditText edtHeight) {
        this.activity = activity;
        this.edtWidth = edtWidth;
        this.ratioWidths = ratioWidths;
        this.ratioHeights = ratioHeights;
        this.edtHeight = edtHeight;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.lastText = this.edtWidth.getText().toString();
            return;
        }
        String strText = this.edtWidth.getText().toString();
        if (strText == null || "".equals(strText)) {
            this.edtWidth.setText(this.lastText);
            return;
        }
        int newWidth;
        try {
            // Rounds down to even, then caps the value at the cropped width: 1001 gives 1000, and
            // a crop 800 wide caps it to 800.
            newWidth = (Integer.parseInt(strText) / 2) * 2;
        } catch (Exception e) {
            newWidth = Integer.parseInt(this.lastText);
        }
        if (newWidth > this.activity.gifInfo.getCroppedWidth()) {
            newWidth = this.activity.gifInfo.getCroppedWidth();
        }
        // aspectPos 0 leaves the height field as it is.
        if (this.activity.aspectPos != 0) {
            // Height is width x gifScale x table ratio, rounded down to even. Width 250 at scale 1
            // with 4:3 gives 187, then 186.
            int newHeight = ((int) (newWidth * this.activity.gifScale * this.ratioHeights[this.activity.aspectPos] / this.ratioWidths[this.activity.aspectPos])) / 2 * 2;
            this.edtHeight.setText(String.valueOf(newHeight));
        }
    }
}

package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.EditText;

/**
 * On focus loss, checks the width field and derives an even height for the chosen aspect.
 */
class SizeFocusListener2 implements View.OnFocusChangeListener {
    final GifEditActivity activity;
    String tmp = "";
    private final EditText edtInputPercent;
    private final int[] nWidth;
    private final int[] nHeight;
    private final EditText edtHeight;

    SizeFocusListener2(GifEditActivity activity, EditText edtInputPercent, int[] nWidth, int[] nHeight, EditText edtHeight) {
        this.activity = activity;
        this.edtInputPercent = edtInputPercent;
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.edtHeight = edtHeight;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Keeps the value from focus gain so that empty input can be restored.
            this.tmp = this.edtInputPercent.getText().toString();
            return;
        }
        String strText = this.edtInputPercent.getText().toString();
        if (strText == null || "".equals(strText)) {
            this.edtInputPercent.setText(this.tmp);
            return;
        }
        int newWidth;
        try {
            // Rounds down to even. Unparsable text falls back to the saved value.
            newWidth = (Integer.parseInt(strText) / 2) * 2;
        } catch (Exception e) {
            newWidth = Integer.parseInt(this.tmp);
        }
        // Width is capped at the cropped width.
        if (newWidth > this.activity.gifInfo.getCroppedWidth()) {
            newWidth = this.activity.gifInfo.getCroppedWidth();
        }
        // Aspect position 0 leaves the height as typed.
        if (this.activity.aspectPos != 0) {
            // Height is width x gifScale x table ratio, rounded down to even. Width 250 at scale 1
            // with 4:3 gives 187, then 186.
            int newHeight = ((int) (newWidth * this.activity.gifScale * this.nHeight[this.activity.aspectPos] / this.nWidth[this.activity.aspectPos])) / 2 * 2;
            this.edtHeight.setText(String.valueOf(newHeight));
        }
    }
}

/*
 * Same focus handling as ScaledSizeFocusListener, but the height comes from the width with integer
 * math and no display scale. It also keeps going after refilling an empty field.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.EditText;

class SizeFocusListener implements View.OnFocusChangeListener {

    final GifCropFragment fragment;
    String lastText;
    private final EditText widthEdit;
    private final int[] widths;
    private final int[] heights;
    private final EditText heightEdit;

    SizeFocusListener(GifCropFragment fragment, EditText width, int[] w, int[] h, EditText height) {
        this.fragment = fragment;
        this.widthEdit = width;
        this.widths = w;
        this.heights = h;
        this.heightEdit = height;
        this.lastText = "";
    }

    @Override
    public void onFocusChange(View v, boolean b) {
        if (b) {
            lastText = widthEdit.getText().toString();
        } else {
            String text = widthEdit.getText().toString();
            if (text == null || "".equals(text)) {
                // No return follows, so parsing the empty text then fails and the width comes from
                // lastText.
                widthEdit.setText(lastText);
            }

            int width = 0;
            try {
                width = Integer.parseInt(text);
                width = width / 2 * 2;
            } catch (Exception e) {
                // lastText must parse as a number here, since this second parse has no catch;
                // otherwise the height is not set.
                width = Integer.parseInt(lastText);
            }

            int height = 0;
            if (fragment.aspectIndex != 0) {
                // Integer math, e.g. width 300, widths 4, heights 3 gives 225.
                height = width * heights[fragment.aspectIndex] / widths[fragment.aspectIndex];
                // round down to an even number
                height = (height / 2) * 2;
                heightEdit.setText(String.valueOf(height));
            }
        }
    }

}

/*
 * Keeps the height field in step with the width field while an aspect ratio is chosen. On focus
 * gain it saves the width text. On focus loss it parses the width and rounds it down to even; when
 * fragment.aspectIndex is not 0, it then writes the matching height, scaled by
 * fragment.displayScale. The rounded width is used only for the height and is never written back
 * to the width field.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class ScaledSizeFocusListener implements View.OnFocusChangeListener {

    final GifCropFragment fragment;
    String lastText;
    private final EditText widthEdit;
    private final int[] widths;
    private final int[] heights;
    private final EditText heightEdit;

    ScaledSizeFocusListener(GifCropFragment fragment, EditText width, int[] w, int[] h, EditText
            height) {
        this.fragment = fragment;
        this.widthEdit = width;
        this.widths = w;
        this.heights = h;
        this.heightEdit = height;
        this.lastText = "";

    }

    @Override
    public void onFocusChange(View view, boolean b) {

        // The view argument is ignored; both branches read widthEdit.
        if (b) {
            lastText = widthEdit.getText().toString();
        } else {
            String text = widthEdit.getText().toString();
            if (text != null && !"".equals(text)) {
                int width = 0;
                try {
                    width = Integer.parseInt(text);
                    width = width / 2 * 2;
                } catch (Exception e) {
                    // Falls back to the saved text; if that is not a number either, it is restored as is.
                    try {
                        // The saved fallback is used unrounded, unlike a typed width.
                        width = Integer.parseInt(lastText);
                    } catch (NumberFormatException e2) {
                        widthEdit.setText(lastText);
                        return;
                    }
                }

                int height = 0;
                if (fragment.aspectIndex != 0) {
                    // E.g. width 301 becomes 300; with displayScale 1, widths 4 and heights 3,
                    // height is 300*3/4 = 225.
                    height = (int) (width * fragment.displayScale * heights[fragment.aspectIndex] / widths[fragment.aspectIndex]);
                    // round down to an even number
                    height = (height / 2) * 2;
                    heightEdit.setText(String.valueOf(height), TextView.BufferType.NORMAL);
                }
            } else {
                // An empty field is refilled with the saved text and the height is left alone.
                widthEdit.setText(lastText);
            }
        }
    }

}

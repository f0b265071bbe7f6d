/*
 * Responds to the aspect spinner by storing the chosen index on the fragment. For any index but 0,
 * it fills the width and height fields with the largest even size of that ratio that fits the
 * frame's display size, multiplied by fragment.displayScale. widths and heights are read at the
 * spinner position, so they must line up with its entries.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

class AspectRatioListener implements AdapterView.OnItemSelectedListener {

    final GifCropFragment fragment;
    private final int[] widths;
    private final int[] heights;
    private final EditText widthEdit;
    private final EditText heightEdit;

    AspectRatioListener(GifCropFragment fragment, int[] w, int[] h, EditText width, EditText height) {
        this.fragment = fragment;
        this.widths = w;
        this.heights = h;
        this.widthEdit = width;
        this.heightEdit = height;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View position, int pos, long arg3) {

        // Stored even for index 0, which the size focus listeners treat as no ratio and then leave
        // the height alone.
        fragment.aspectIndex = pos;
        if (pos != 0) {
            int maxWidth = fragment.gifInfo.getDisplayWidth();
            int maxHeight = fragment.gifInfo.getDisplayHeight();

            // E.g. 1:1 on a 480x800 display: full height needs width 800, which is too wide, while
            // full width needs height 480, which fits, so the first branch gives 480x480 before
            // scaling.
            float widthBasedOnMaxHeight = widths[pos] * maxHeight / heights[pos];
            float heightBasedOnMaxWidth = heights[pos] * maxWidth / widths[pos];

            if (widthBasedOnMaxHeight <= maxWidth
                    || heightBasedOnMaxWidth <= maxHeight) {
                int newWidth = 0;
                int newHeight = 0;

                if (widthBasedOnMaxHeight > maxWidth) {
                    newWidth = (int) (maxWidth * fragment.displayScale);
                    newHeight = (int) (fragment.displayScale * heightBasedOnMaxWidth);
                } else {
                    newWidth = (int) (widthBasedOnMaxHeight * fragment.displayScale);
                    newHeight = (int) (maxHeight * fragment.displayScale);
                }

                // round both sizes down to even numbers
                newWidth = (newWidth / 2) * 2;
                newHeight = (newHeight / 2) * 2;
                widthEdit.setText(String.valueOf(newWidth));
                heightEdit.setText(String.valueOf(newHeight));
            } else {
                // Neither fitted size lies inside the display bounds, so the fields keep their old
                // values.
                Toast.makeText(fragment.context, "You cannot apply this aspect!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}

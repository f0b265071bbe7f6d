/*
 * Turns user moves of the scale seek into a scale factor and fits a width and height to the
 * display size for the current aspect, writing them, rounded down to even, into the size fields.
 * Programmatic changes are ignored through the fromUser check.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

class ScaleSeekListener implements SeekBar.OnSeekBarChangeListener {
    final GifCropFragment fragment;
    private final SeekBar scaleSeek;
    private final int[] nWidth;
    private final int[] nHeight;
    private final EditText tvWidth;
    private final EditText tvHeight;

    ScaleSeekListener(GifCropFragment fragment, SeekBar seekScale, int[] widths, int[] heights, EditText edit_width, EditText edit_height) {
        this.fragment = fragment;
        this.scaleSeek = seekScale;
        this.nWidth = widths;
        this.nHeight = heights;
        this.tvWidth = edit_width;
        this.tvHeight = edit_height;
    }

    @Override
    public void onStopTrackingTouch(SeekBar spinBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar spinBar) {
    }

    @Override
    public void onProgressChanged(SeekBar spinBar, int val, boolean fromUser) {
        if (fromUser) {
            // The factor is progress over max: 50 of 100 gives 0.5.
            this.fragment.scaleFactor = ((float) val) / ((float) this.scaleSeek.getMax());
            int dw = this.fragment.gifInfo.getDisplayWidth();
            int dh = this.fragment.gifInfo.getDisplayHeight();
            float iw;
            float ih;
            if (this.fragment.aspectIndex == 0) {
                iw = (float) dw;
                ih = (float) dh;
            } else {
                float fRatio = ((float) this.nWidth[this.fragment.aspectIndex]) / ((float) this.nHeight[this.fragment.aspectIndex]);
                // Aspect fit on a 400 x 300 display at 16:9: iw is about 533 and ih is 225.
                iw = ((float) dh) * fRatio;
                ih = ((float) dw) / fRatio;
            }
            if (iw > ((float) dw) && ih > ((float) dh)) {
                Toast.makeText(this.fragment.context, "You cannot apply this aspect!", Toast.LENGTH_SHORT).show();
            } else {
                int newWidth;
                int newHeight;
                // An aspect wider than the display pins the width: the 16:9 case at factor 1 gives
                // 400 x 225, written as 400 x 224. Otherwise the height is pinned to the display
                // height.
                if (iw > ((float) dw)) {
                    newWidth = (int) (((float) dw) * this.fragment.scaleFactor);
                    newHeight = (int) (ih * this.fragment.scaleFactor);
                } else {
                    newWidth = (int) (this.fragment.scaleFactor * iw);
                    newHeight = (int) (((float) dh) * this.fragment.scaleFactor);
                }
                // sizes are kept even
                this.tvWidth.setText(String.valueOf((newWidth / 2) * 2));
                this.tvHeight.setText(String.valueOf((newHeight / 2) * 2));
            }
        }
    }
}

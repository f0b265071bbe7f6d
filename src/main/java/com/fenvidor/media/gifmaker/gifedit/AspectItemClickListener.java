/*
 * Handles a tap on an aspect grid item: the tapped entry of the ratio table becomes the fragment's
 * scale factor and seek position, and a width and height fitted to the display size are written
 * into the two size fields. The aspect used for fitting is the fragment's current aspectIndex, not
 * the tapped index. Any exception is swallowed.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.R;

class AspectItemClickListener implements AdapterView.OnItemClickListener {
    final GifCropFragment fragment;
    private final GridView gAspects;
    private final float[] fRatio;
    private final SeekBar scaleSeek;
    private final int[] nWidth;
    private final int[] nHeight;
    private final EditText tvWidth;
    private final EditText tvHeight;

    AspectItemClickListener(GifCropFragment fragment, GridView gAspects, float[] fRatio, SeekBar seekScale, int[] widths, int[] heights, EditText edit_width, EditText edit_height) {
        this.fragment = fragment;
        this.gAspects = gAspects;
        this.fRatio = fRatio;
        this.scaleSeek = seekScale;
        this.nWidth = widths;
        this.nHeight = heights;
        this.tvWidth = edit_width;
        this.tvHeight = edit_height;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        try {
            this.gAspects.setSelection(index);
            this.fragment.scaleFactor = this.fRatio[index];
            SeekBar seekBar = this.scaleSeek;
            // The seek position follows the factor: 0.75 with a max of 100 gives 75.
            seekBar.setProgress((int) (this.fragment.scaleFactor * ((float) this.scaleSeek.getMax())));
            int dw = this.fragment.gifInfo.getDisplayWidth();
            int dh = this.fragment.gifInfo.getDisplayHeight();
            float iw;
            float ih;
            if (this.fragment.aspectIndex == 0) {
                iw = (float) dw;
                ih = (float) dh;
            } else {
                float ratio = ((float) this.nWidth[this.fragment.aspectIndex]) / ((float) this.nHeight[this.fragment.aspectIndex]);
                // Integer division truncates before the cast: for 4:3 on a 400 x 300 display, iw
                // is 4*300/3 = 400 and ih is 3*400/4 = 300.
                iw = (float) ((this.nWidth[this.fragment.aspectIndex] * dh) / this.nHeight[this.fragment.aspectIndex]);
                ih = (float) ((this.nHeight[this.fragment.aspectIndex] * dw) / this.nWidth[this.fragment.aspectIndex]);
            }
            if (iw > ((float) dw) && ih > ((float) dh)) {
                Toast.makeText(this.fragment.context, R.string.WARNING_INVALID, Toast.LENGTH_SHORT).show();
            } else {
                int newWidth;
                int newHeight;
                // When the aspect is wider than the display, the width is pinned to the display
                // width; otherwise the height is pinned to the display height. With 400 x 300, 4:3
                // and factor 0.75 the else branch gives 300 x 225, written as 300 x 224.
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
        } catch (Exception e) {
        }
    }
}

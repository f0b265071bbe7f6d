/*
 * Recomputes the output width and height as the user drags the scale seek bar. The progress
 * becomes gifScale. The current aspect is fitted inside the cropped size as in
 * ScaleGridClickListener, and both values are rounded down to even numbers and written to the edit
 * fields.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

class ScaleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GifEditActivity activity;
    private final SeekBar bar;
    private final int[] ratioWidths;
    private final int[] ratioHeights;
    private final EditText widthEdit;
    private final EditText heightEdit;

    ScaleSeekBarListener(GifEditActivity gifEditActivity, SeekBar seekBar, int[] ratioWidths, int[] ratioHeights, EditText widthEdit, EditText heightEdit) {
    	this.activity =  gifEditActivity;
		this.bar = seekBar;
		this.ratioWidths = ratioWidths;
		this.ratioHeights = ratioHeights;
		this.widthEdit = widthEdit;
		this.heightEdit = heightEdit;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves made by the user count; setProgress calls made from code arrive with fromUser
        // false and are ignored.
        if (fromUser) {
            int sw = activity.gifInfo.getCroppedWidth();
            int sh = activity.gifInfo.getCroppedHeight();
            // Progress 50 on a bar with max 100 gives a scale of 0.5.
            activity.gifScale = (float) progress / bar.getMax();
            // These plain scaled sizes are what get written when the aspect cannot be applied,
            // because that branch only shows a toast and does not reassign w and h.
            int w = (int) (sw * activity.gifScale);
            int h = (int) (sh * activity.gifScale);
            float ww;
            float hh;
            if (activity.aspectPos == 0) {
                ww = sw;
                hh = sh;
            } else {
                ww = sh * ((float) ratioWidths[activity.aspectPos] / ratioHeights[activity.aspectPos]);
                hh = sw / ((float) ratioWidths[activity.aspectPos] / ratioHeights[activity.aspectPos]);
            }
            if (ww > sw && hh > sh) {
                Toast.makeText(activity, "You cannot apply this aspect!", Toast.LENGTH_SHORT).show();
            } else if (ww > sw) {
                w = (int) (sw * activity.gifScale);
                h = (int) (hh * activity.gifScale);
            } else {
                w = (int) (ww * activity.gifScale);
                h = (int) (sh * activity.gifScale);
            }
            int ww2 = (w / 2) * 2;
            int hh2 = (h / 2) * 2;
            widthEdit.setText(String.valueOf(ww2));
            heightEdit.setText(String.valueOf(hh2));
        }
    }
}

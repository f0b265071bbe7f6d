/*
 * Picks a preset scale from the grid, stores it in gifScale and moves the seek bar to match. It
 * then recomputes the output width and height for the current aspect. The aspect is fitted inside
 * the cropped size as in AspectSpinnerListener, but here with float division. Both results are
 * rounded down to even numbers before they go into the edit fields.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.R;

class ScaleGridClickListener implements AdapterView.OnItemClickListener {
    final GifEditActivity activity;
    private final GridView grid;
    private final float[] scales;
    private final SeekBar bar;
    private final int[] ratioWidths;
    private final int[] ratioHeights;
    private final EditText widthEdit;
    private final EditText heightEdit;

    ScaleGridClickListener(GifEditActivity gifEditActivity, GridView gridView, float[] scales, SeekBar seekBar, int[] ratioWidths, int[] ratioHeights, EditText widthEdit, EditText heightEdit) {
    	this.activity =  gifEditActivity;
		this.grid = gridView;
		this.scales = scales;
		this.bar = seekBar;
		this.ratioWidths = ratioWidths;
		this.ratioHeights = ratioHeights;
		this.widthEdit = widthEdit;
		this.heightEdit = heightEdit;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
        try {
            grid.setSelection(row);
            activity.gifScale = scales[row];
            // Calling setProgress from code reports fromUser false, so a seek bar listener that
            // acts only on user moves, like ScaleSeekBarListener, does not recompute the size
            // again.
            bar.setProgress((int) (activity.gifScale * bar.getMax()));
            int sw = activity.gifInfo.getCroppedWidth();
            int sh = activity.gifInfo.getCroppedHeight();
            float ww;
            float hh;
            // Aspect 0 uses the crop size itself, which always lands in the last branch and gives
            // the plain scaled crop.
            if (activity.aspectPos == 0) {
                ww = sw;
                hh = sh;
            } else {
                // ww is the width that matches the full height at the ratio, and hh is the height
                // that matches the full width; for 16:9 on 640x480, ww is about 853 and hh is 360.
                ww = sh * ((float) ratioWidths[activity.aspectPos] / ratioHeights[activity.aspectPos]);
                hh = sw / ((float) ratioWidths[activity.aspectPos] / ratioHeights[activity.aspectPos]);
            }
            int w;
            int h;
            int ww2;
            int hh2;
            if (ww > sw && hh > sh) {
                // When both sides exceed the crop, only a toast appears and the fields stay
                // unchanged.
                Toast.makeText(activity, R.string.WARNING_INVALID, Toast.LENGTH_SHORT).show();
            } else if (ww > sw) {
                // In the 16:9 example, ww exceeds 640, so the width stays 640 and the height 360;
                // scale 0.5 then gives 320 by 180.
                w = (int) (sw * activity.gifScale);
                h = (int) (hh * activity.gifScale);
                ww2 = (w / 2) * 2;
                hh2 = (h / 2) * 2;
                widthEdit.setText(String.valueOf(ww2));
                heightEdit.setText(String.valueOf(hh2));
            } else {
                w = (int) (ww * activity.gifScale);
                h = (int) (sh * activity.gifScale);
                ww2 = (w / 2) * 2;
                hh2 = (h / 2) * 2;
                widthEdit.setText(String.valueOf(ww2));
                heightEdit.setText(String.valueOf(hh2));
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Puts the crop settings back to the values captured when this listener was built: crop rectangle,
 * aspect position, rescale factor, seek bar position and the width and height fields. It then
 * closes the slide panel. Each value goes both into the activity or its gifInfo and into the
 * widget that shows it, so what is displayed matches the state.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

class CropRestoreListener implements View.OnClickListener {
    final GifEditActivity activity;
    private final RectF savedRect;
    private final int savedAspect;
    private final Spinner spinner;
    private final float savedScale;
    private final SeekBar bar;
    private final EditText widthEdit;
    private final int savedWidth;
    private final EditText heightEdit;
    private final int savedHeight;

    CropRestoreListener(GifEditActivity gifEditActivity, RectF savedRect, int savedAspect, Spinner spinner, float savedScale, SeekBar seekBar, EditText widthEdit, int savedWidth, EditText heightEdit, int savedHeight) {
    	this.activity = gifEditActivity;
		this.savedRect = savedRect;
		this.savedAspect = savedAspect;
		this.spinner = spinner;
		this.savedScale = savedScale;
		this.bar = seekBar;
		this.widthEdit = widthEdit;
		this.savedWidth = savedWidth;
		this.heightEdit = heightEdit;
		this.savedHeight = savedHeight;
    }

    @Override
    public void onClick(View view) {
        try {
            if (this.savedRect != null) {
                // set copies the saved coordinates into the rectangle gifInfo already holds, so
                // later edits to mCropRect leave savedRect unchanged; this requires mCropRect to
                // be non-null.
                activity.gifInfo.mCropRect.set(this.savedRect);
            } else {
                // A null snapshot means no crop was set, and clearing the field restores that
                // state.
                activity.gifInfo.mCropRect = null;
            }
            activity.aspectPos = this.savedAspect;
            this.spinner.setSelection(activity.aspectPos);
            activity.gifInfo.rescaleFactor = this.savedScale;
            // The bar counts from 0 to its max, so a scale of 0.5 on a bar with max 100 gives
            // progress 50.
            this.bar.setProgress((int) (this.savedScale * this.bar.getMax()));
            this.widthEdit.setText(String.valueOf(this.savedWidth));
            this.heightEdit.setText(String.valueOf(this.savedHeight));
            activity.hideSlidePanel();
        } catch (Exception e) {
        }
    }
}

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

    ScaleGridClickListener(GifEditActivity gifEditActivity, GridView gridView, float[] fArr, SeekBar seekBar, int[] iArr, int[] iArr2, EditText editText, EditText editText2) {
    	this.activity =  gifEditActivity;
		this.grid = gridView;
		this.scales = fArr;
		this.bar = seekBar;
		this.ratioWidths = iArr;
		this.ratioHeights = iArr2;
		this.widthEdit = editText;
		this.heightEdit = editText2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
        try {
            grid.setSelection(row);
            activity.gifScale = scales[row];
            bar.setProgress((int) (activity.gifScale * ((float) bar.getMax())));
            int sw = activity.gifInfo.getCroppedWidth();
            int sh = activity.gifInfo.getCroppedHeight();
            float ww;
            float hh;
            if (activity.aspectPos == 0) {
                ww = (float) sw;
                hh = (float) sh;
            } else {
                ww = ((float) sh) * (((float) ratioWidths[activity.aspectPos]) / ((float) ratioHeights[activity.aspectPos]));
                hh = ((float) sw) / (((float) ratioWidths[activity.aspectPos]) / ((float) ratioHeights[activity.aspectPos]));
            }
            int w;
            int h;
            int ww2;
            int hh2;
            if (ww > ((float) sw) && hh > ((float) sh)) {
                Toast.makeText(activity, R.string.WARNING_INVALID, Toast.LENGTH_SHORT).show();
            } else if (ww > ((float) sw)) {
                w = (int) (((float) sw) * activity.gifScale);
                h = (int) (hh * activity.gifScale);
                ww2 = (w / 2) * 2;
                hh2 = (h / 2) * 2;
                widthEdit.setText(String.valueOf(ww2));
                heightEdit.setText(String.valueOf(hh2));
            } else {
                w = (int) (ww * activity.gifScale);
                h = (int) (((float) sh) * activity.gifScale);
                ww2 = (w / 2) * 2;
                hh2 = (h / 2) * 2;
                widthEdit.setText(String.valueOf(ww2));
                heightEdit.setText(String.valueOf(hh2));
            }
        } catch (Exception e) {
        }
    }
}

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

    ScaleSeekBarListener(GifEditActivity gifEditActivity, SeekBar seekBar, int[] iArr, int[] iArr2, EditText editText, EditText editText2) {
    	this.activity =  gifEditActivity;
		this.bar = seekBar;
		this.ratioWidths = iArr;
		this.ratioHeights = iArr2;
		this.widthEdit = editText;
		this.heightEdit = editText2;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int sw = activity.gifInfo.getCroppedWidth();
            int sh = activity.gifInfo.getCroppedHeight();
            activity.gifScale = ((float) progress) / ((float) bar.getMax());
            int w = (int) (((float) sw) * activity.gifScale);
            int h = (int) (((float) sh) * activity.gifScale);
            float ww;
            float hh;
            if (activity.aspectPos == 0) {
                ww = (float) sw;
                hh = (float) sh;
            } else {
                ww = ((float) sh) * (((float) ratioWidths[activity.aspectPos]) / ((float) ratioHeights[activity.aspectPos]));
                hh = ((float) sw) / (((float) ratioWidths[activity.aspectPos]) / ((float) ratioHeights[activity.aspectPos]));
            }
            if (ww > ((float) sw) && hh > ((float) sh)) {
                Toast.makeText(activity, "You cannot apply this aspect!", Toast.LENGTH_SHORT).show();
            } else if (ww > ((float) sw)) {
                w = (int) (((float) sw) * activity.gifScale);
                h = (int) (hh * activity.gifScale);
            } else {
                w = (int) (ww * activity.gifScale);
                h = (int) (((float) sh) * activity.gifScale);
            }
            int ww2 = (w / 2) * 2;
            int hh2 = (h / 2) * 2;
            widthEdit.setText(String.valueOf(ww2));
            heightEdit.setText(String.valueOf(hh2));
        }
    }
}

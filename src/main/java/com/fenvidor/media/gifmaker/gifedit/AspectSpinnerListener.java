/*
 * Turns a choice in the aspect spinner into output width and height values. The chosen position is
 * stored in the activity's aspectPos, which the other resolution listeners also read. The ratio
 * tables give the width and height parts of each aspect. The result is fitted inside the cropped
 * size, scaled by gifScale and written to the two edit fields.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

class AspectSpinnerListener implements AdapterView.OnItemSelectedListener {
    final GifEditActivity activity;
    private final int[] ratioWidths;
    private final int[] ratioHeights;
    private final EditText widthEdit;
    private final EditText heightEdit;

    AspectSpinnerListener(GifEditActivity gifEditActivity, int[] ratioWidths, int[] ratioHeights, EditText widthEdit, EditText heightEdit) {
    	this.activity = gifEditActivity;
		this.ratioWidths = ratioWidths;
		this.ratioHeights = ratioHeights;
		this.widthEdit = widthEdit;
		this.heightEdit = heightEdit;
		
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        activity.aspectPos = pos;
        // Position 0 still sets aspectPos to 0 but leaves both fields as they are.
        if (activity.aspectPos != 0) {
            int cw = activity.gifInfo.getCroppedWidth();
            int ch = activity.gifInfo.getCroppedHeight();
            // w1 is the width that matches the full cropped height at the chosen ratio, and h1 is
            // the height that matches the full width; ratio 1:1 on a 640x360 crop gives w1 360 and
            // h1 640, so the last branch keeps the full height.
            float w1 = ratioWidths[activity.aspectPos] * ch / ratioHeights[activity.aspectPos];
            float h1 = ratioHeights[activity.aspectPos] * cw / ratioWidths[activity.aspectPos];
            int w2;
            int h2;
            if (w1 > cw && h1 > ch) {
                // When both sides would overflow, only a toast is shown and the fields keep their
                // old text.
                Toast.makeText(activity, "You cannot apply this aspect!", Toast.LENGTH_SHORT).show();
            } else if (w1 > cw) {
                w2 = (int) (cw * activity.gifScale);
                h2 = (int) (h1 * activity.gifScale);
                // Halving and then doubling rounds down to an even number, e.g. 181 becomes 180.
                w2 = (w2 / 2) * 2;
                h2 = (h2 / 2) * 2;
                widthEdit.setText(String.valueOf(w2));
                heightEdit.setText(String.valueOf(h2));
            } else {
                // With gifScale 0.5, the 1:1 example on 640x360 gives 180 by 180.
                w2 = (int) (w1 * activity.gifScale);
                h2 = (int) (ch * activity.gifScale);
                w2 = (w2 / 2) * 2;
                h2 = (h2 / 2) * 2;
                widthEdit.setText(String.valueOf(w2));
                heightEdit.setText(String.valueOf(h2));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}

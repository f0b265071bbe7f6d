/*
 * Reads the width and height typed into the fragment's resolution fields, rounds each down to
 * even, stores the positive ones as the crop size, refreshes the size label and asks the fragment
 * to redraw the crop. Panels close first, so they close even when parsing fails and the exception
 * is swallowed.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvidor.media.gifmaker.R;

class ApplySizeClickListener implements View.OnClickListener {
    final GifCropFragment fragment;

    ApplySizeClickListener(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.hidePanels();
        try {
            EditText et = (EditText) this.fragment.rootView.findViewById(R.id.edit_width);
            EditText et2 = (EditText) this.fragment.rootView.findViewById(R.id.edit_height);
            // Non-numeric input throws before sizeChanged is set.
            int nWidth = Integer.parseInt(et.getText().toString());
            int nHeight = Integer.parseInt(et2.getText().toString());
            this.fragment.sizeChanged = true;
            // Rounding down to even: 301 gives 300, while an input of 1 gives 0, which the checks
            // below reject, so the previous size stays.
            int cWidth = (nWidth / 2) * 2;
            int cHeight = (nHeight / 2) * 2;
            if (cWidth > 0) {
                this.fragment.cropWidth = cWidth;
            }
            if (cHeight > 0) {
                this.fragment.cropHeight = cHeight;
            }
            this.fragment.sizeText.setText(new StringBuilder(String.valueOf(this.fragment.cropWidth)).append(" x ").append(this.fragment.cropHeight).append("px").toString());
            this.fragment.updateCrop((Bundle) null);
        } catch (Exception e) {
        }
    }
}

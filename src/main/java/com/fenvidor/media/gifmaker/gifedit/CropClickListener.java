/*
 * On click, closes the fragment's options, sets the crop rectangle to the whole original frame
 * (0,0 to the original width and height) and asks the fragment to perform "crop". Any exception is
 * swallowed.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.RectF;
import android.view.View;

class CropClickListener implements View.OnClickListener {

    final GifCropFragment fragment;

    CropClickListener(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeOptions();
        try {
            fragment.gifInfo.mCropRect = new RectF(0, 0, fragment.gifInfo.getOrgWidth(),
                    fragment.gifInfo.getOrgHeight());
            fragment.performAction("crop", null);
        } catch (Exception e) {
        }
    }

}

/*
 * Opens the fragment's time picker for the range bar's upper bound, passing true and the currently
 * selected maximum as the starting value.
 */
package com.fenvidor.media.gifmaker.video;

import android.view.View;

class MaxThumbClickListener implements View.OnClickListener {

    final VideoFragment fragment;

    MaxThumbClickListener(VideoFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int value = (Integer) fragment.rangeBar.getSelectedMaxValue();
        fragment.showTimePicker(true, value);
    }
}

/*
 * Opens the fragment's time picker for the range bar's lower bound, passing false and the
 * currently selected minimum as the starting value.
 */
package com.fenvidor.media.gifmaker.video;

import android.view.View;

class MinThumbClickListener implements View.OnClickListener {

    final VideoFragment fragment;

    MinThumbClickListener(VideoFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int value = (Integer) fragment.rangeBar.getSelectedMinValue();
        fragment.showTimePicker(false, value);
    }
}

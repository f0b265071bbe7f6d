/*
 * When the system UI becomes visible again, selects a spinner entry by total video length in
 * milliseconds: index 0 above 30 minutes, index 2 under one minute, and index 1 otherwise.
 */
package com.fenvidor.media.gifmaker.video;

import android.view.View;
import android.widget.Spinner;

class RangeSpinnerSyncListener implements View.OnSystemUiVisibilityChangeListener {

    final VideoFragment fragment;
    private final Spinner spinner;

    RangeSpinnerSyncListener(VideoFragment fragment, Spinner spinner) {
        this.fragment = fragment;
        this.spinner = spinner;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this matches only when no system UI flags are set.
        if(visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            int maxValue = (Integer) fragment.rangeBar.getAbsoluteMaxValue();
            if( maxValue > 30 * 60 * 1000 )
                spinner.setSelection(0);
            else if( maxValue < 60 * 1000 )
                spinner.setSelection(2);
            else
                spinner.setSelection(1);
        }
    }
}

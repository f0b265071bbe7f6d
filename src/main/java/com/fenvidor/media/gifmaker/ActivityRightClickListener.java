/*
 * Click listener that forwards any click on its view to the held activity's onRightClicked,
 * ignoring which view was clicked.
 */
package com.fenvidor.media.gifmaker;

import android.view.View;

class ActivityRightClickListener implements View.OnClickListener {
    final BaseActivity activity;

    ActivityRightClickListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onClick(View v) {
        activity.onRightClicked();
    }
}

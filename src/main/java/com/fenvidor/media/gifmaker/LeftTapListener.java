package com.fenvidor.media.gifmaker;

import android.view.View;

/** Forwards clicks to the activity's left button handler. **/
class LeftTapListener implements View.OnClickListener {

    final BaseActivity activity;
    
    LeftTapListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Behaves the same as LeftClickListener: the clicked view is ignored entirely.
     */
    @Override
    public void onClick(View view) {
        activity.onLeftClicked();
    }
    
}

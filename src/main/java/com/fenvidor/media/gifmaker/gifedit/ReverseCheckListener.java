/*
 * Flips the GIF's playback direction between 1 and -1 and passes the new value to the worker.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.CompoundButton;

class ReverseCheckListener implements CompoundButton.OnCheckedChangeListener {
    final GifEditActivity activity;

    ReverseCheckListener(GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The checked argument is ignored; any value other than 1, for example 0, becomes 1.
        this.activity.gifInfo.bReverse = this.activity.gifInfo.bReverse == 1 ? -1 : 1;
        this.activity.worker.setDirection(this.activity.gifInfo.bReverse);
    }
}

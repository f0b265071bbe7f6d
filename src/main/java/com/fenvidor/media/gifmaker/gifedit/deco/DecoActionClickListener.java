/*
 * Handles a tap on the action control: the side panels are hidden when they are showing, and the
 * frame worker is stopped either way.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.View;

class DecoActionClickListener implements View.OnClickListener {
    final PhotoDecoActivity activity;

    DecoActionClickListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(this.activity.panelsVisible) {
            this.activity.hidePanels();
        }

        this.activity.frameWorker.stop();
    }
}

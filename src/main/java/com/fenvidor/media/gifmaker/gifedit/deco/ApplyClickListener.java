/*
 * Button handler that first hides the activity's panels when they are showing, then starts the
 * activity's gifWorker.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    final PhotoDecoMultiActivity activity;

    ApplyClickListener(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.panelsShown) {
            activity.hidePanels();
        }
        activity.gifWorker.start();
    }
}

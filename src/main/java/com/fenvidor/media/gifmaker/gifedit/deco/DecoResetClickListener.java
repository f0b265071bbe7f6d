/*
 * Undoes a placed decoration: its transform returns to identity, the decoration and both handles
 * are hidden, and the frame list is shown again.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.View;

class DecoResetClickListener implements View.OnClickListener {
    final PhotoDecoActivity activity;

    DecoResetClickListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.movieView.setTranslationX(0.0F);
        this.activity.movieView.setTranslationY(0.0F);
        this.activity.movieView.setScaleX(1.0F);
        this.activity.movieView.setScaleY(1.0F);
        this.activity.movieView.setRotation(0.0F);
        this.activity.movieView.setVisibility(View.GONE);
        this.activity.directorView.setVisibility(View.GONE);
        this.activity.removalView.setVisibility(View.GONE);
        this.activity.frameList.setVisibility(View.VISIBLE);
        // Mode and menu reset together: decoUri and fromWork are cleared, and
        // invalidateOptionsMenu rebuilds the menu for the None mode.
        this.activity.mode = DecoMode.None;
        this.activity.gifInfo.decoUri = null;
        this.activity.fromWork = false;
        this.activity.invalidateOptionsMenu();
    }
}

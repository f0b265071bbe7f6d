/*
 * Clears the current decoration. The sticker's translation, scale and rotation go back to identity
 * before it and both handles are hidden. The frame list is shown again, mode becomes None, decoUri
 * and hasWork are cleared, and the options menu is rebuilt to match.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.View;

class ResetDecoClickListener implements View.OnClickListener {
    final PhotoDecoMultiActivity activity;

    ResetDecoClickListener(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.gifMovieView.setTranslationX(0.0F);
        this.activity.gifMovieView.setTranslationY(0.0F);
        this.activity.gifMovieView.setScaleX(1.0F);
        this.activity.gifMovieView.setScaleY(1.0F);
        this.activity.gifMovieView.setRotation(0.0F);
        this.activity.gifMovieView.setVisibility(View.GONE);
        this.activity.rotateHandle.setVisibility(View.GONE);
        this.activity.removalHandle.setVisibility(View.GONE);
        this.activity.frameList.setVisibility(View.VISIBLE);
        this.activity.mode = MultiDecoMode.None;
        this.activity.gifInfo.decoUri = null;
        this.activity.hasWork = false;
        this.activity.invalidateOptionsMenu();
    }
}

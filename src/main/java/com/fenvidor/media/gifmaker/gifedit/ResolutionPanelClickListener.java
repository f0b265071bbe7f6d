/*
 * Opens the resolution panel with a slide-in animation and makes it the activity's current panel.
 * It brings the panel above its siblings before setupScalePanel fills it, and nothing opens when
 * hideSlidePanel returns true.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.fenvidor.media.gifmaker.R;

class ResolutionPanelClickListener implements View.OnClickListener {

    final GifEditActivity activity;

    ResolutionPanelClickListener(final GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!this.activity.hideSlidePanel()) {
            ViewGroup viewGroup = (ViewGroup) this.activity.findViewById(R.id.panel_resolution);
            viewGroup.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_down));
            viewGroup.setVisibility(View.VISIBLE);
            this.activity.panel = viewGroup;
            viewGroup.bringToFront();
            this.activity.setupScalePanel();
        }
    }
}

/*
 * Toggles the resolution panel: if any panel is shown it hides them all and stops. Otherwise it
 * marks a panel as shown, raises and animates the resolution panel into view, and notifies the
 * fragment through onPanelShown.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.fenvidor.media.gifmaker.R;

class ResolutionPanelToggleListener implements View.OnClickListener {
    final GifCropFragment fragment;

    ResolutionPanelToggleListener(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ViewGroup panel_resolution = (ViewGroup) this.fragment.rootView.findViewById(R.id.panel_resolution);
        if (this.fragment.panelShown) {
            this.fragment.hidePanels();
            return;
        }
        this.fragment.panelShown = true;
        panel_resolution.bringToFront();
        // The animation is loaded from a literal resource id.
        panel_resolution.setAnimation(AnimationUtils.loadAnimation(this.fragment.context, 17432576));
        panel_resolution.setVisibility(View.VISIBLE);
        this.fragment.onPanelShown();
    }
}

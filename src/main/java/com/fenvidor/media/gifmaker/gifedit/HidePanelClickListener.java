/*
 * On tap, unchecks the sticker header and hides both the panel given at construction and the
 * fragment's header panel.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class HidePanelClickListener implements View.OnClickListener {
    final DecorateFragment fragment;
    private final View panelView;

    HidePanelClickListener(DecorateFragment fragment, View panel) {
        this.fragment = fragment;
        panelView = panel;
    }

    @Override
    public void onClick(View v) {
        fragment.headerSticker.setChecked(false);
        panelView.setVisibility(View.GONE);
        fragment.panelHeader.setVisibility(View.GONE);
    }
}

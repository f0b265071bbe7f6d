/*
 * On tap, unchecks the text and sticker headers and flips the picture-frame header's checked
 * state. It then hides the first two panels given at construction and passes the third to the
 * fragment's hideFramesPanel.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.LinearLayout;

class ShowPanelClickListener implements View.OnClickListener {
    final DecorateFragment fragment;
    private final LinearLayout firstPanel;
    private final LinearLayout secondPanel;
    private final LinearLayout thirdPanel;

    ShowPanelClickListener(DecorateFragment fragment, LinearLayout a, LinearLayout b, LinearLayout c) {
        this.fragment = fragment;
        firstPanel = a;
        secondPanel = b;
        thirdPanel = c;
    }

    @Override
    public void onClick(View v) {
        fragment.headerText.setChecked(false);
        fragment.headerSticker.setChecked(false);
        // Flips the current state instead of setting it, so repeated taps alternate between
        // checked and unchecked.
        fragment.headerPicFrame.setChecked(!fragment.headerPicFrame.isChecked());

        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);

        fragment.hideFramesPanel(thirdPanel);
    }
}

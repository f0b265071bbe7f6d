/*
 * On tap, unchecks the text header, flips the sticker header, hides the first two panels and calls
 * toggleStickerPanel on the third.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.LinearLayout;

class TogglePanelClickListener implements View.OnClickListener {
    final DecorateFragment fragment;
    private final LinearLayout firstPanel;
    private final LinearLayout secondPanel;
    private final LinearLayout thirdPanel;

    TogglePanelClickListener(DecorateFragment fragment, LinearLayout a, LinearLayout b, LinearLayout c) {
        this.fragment = fragment;
        firstPanel = a;
        secondPanel = b;
        thirdPanel = c;
    }

    @Override
    public void onClick(View v) {
        fragment.headerText.setChecked(false);
        fragment.headerSticker.setChecked(!fragment.headerSticker.isChecked());

        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);

        // Unlike the item-tap path in StickerItemClickListener, no view or item is passed here,
        // only nulls.
        fragment.toggleStickerPanel(thirdPanel, null, null);
    }
}

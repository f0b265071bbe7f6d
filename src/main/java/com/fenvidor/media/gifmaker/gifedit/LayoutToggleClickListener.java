/*
 * Opens or closes the text panel. The click flips the fragment's header text toggle, unchecks the
 * sticker toggle, hides the first two layouts and passes the third to toggleTextPanel with null
 * extra arguments.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.LinearLayout;

class LayoutToggleClickListener implements View.OnClickListener {
    final DecorateFragment fragment;
    private final LinearLayout firstLayout;
    private final LinearLayout secondLayout;
    private final LinearLayout thirdLayout;

    LayoutToggleClickListener(DecorateFragment decorateFragment, LinearLayout layout1, LinearLayout layout2, LinearLayout layout3) {
        this.fragment = decorateFragment;
        this.firstLayout = layout1;
        this.secondLayout = layout2;
        this.thirdLayout = layout3;
    }

    public void onClick(View view) {
        // The toggle is flipped rather than set, so repeated clicks alternate it, while the
        // sticker toggle is cleared every time.
        this.fragment.headerText.setChecked(!this.fragment.headerText.isChecked());
        this.fragment.headerSticker.setChecked(false);
        this.firstLayout.setVisibility(View.GONE);
        this.secondLayout.setVisibility(View.GONE);
        this.fragment.toggleTextPanel(this.thirdLayout, null, null);
    }
}

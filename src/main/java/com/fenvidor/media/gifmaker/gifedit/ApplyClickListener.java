/*
 * Click listener whose only effect is to call toggleEditMode on the fragment's sticker adapter.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    final DecorateFragment fragment;

    ApplyClickListener(DecorateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.stickerAdapter.toggleEditMode();
    }
}

/*
 * Forwards a tap in the sticker grid to the fragment's sticker adapter, which selects the sticker
 * at the tapped position. The view and id are unused.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;

class GalleryPageClickListener implements AdapterView.OnItemClickListener {
    final DecorateFragment fragment;

    GalleryPageClickListener(DecorateFragment decorateFragment) {
        this.fragment = decorateFragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        this.fragment.stickerAdapter.selectSticker(position);
    }
}

/*
 * Forwards a sticker tap to the overlay layout: the sticker's id tag is copied onto the overlay
 * and the overlay's own click handler runs.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import android.view.View;

class StickerClickListener implements View.OnClickListener {
    final GifPlayer gifPlayer;

    StickerClickListener(GifPlayer gifPlayer) {
        this.gifPlayer = gifPlayer;
    }

    @Override
    public void onClick(View v) {
        int  itemId =(int) v.getTag();
        gifPlayer.overlayLayout.setTag(itemId);
        gifPlayer.overlayLayout.performClick();
    }
}

/*
 * Forwards a text item tap by copying its id tag onto the overlay layout and clicking it; the int
 * cast needs the Integer tag createItemView sets.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import android.view.View;

class TextItemClickListener implements View.OnClickListener{

    final GifPlayer gifPlayer;
    TextItemClickListener(GifPlayer gifPlayer) {
        this.gifPlayer = gifPlayer;
    }

    @Override
    public void onClick(View v) {
        int  itemId = (int)v.getTag();
        gifPlayer.overlayLayout.setTag(itemId);
        gifPlayer.overlayLayout.performClick();
    }
}

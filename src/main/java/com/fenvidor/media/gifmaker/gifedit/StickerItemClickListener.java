/*
 * Handles taps on a sticker item view. A tap on a view that is not current makes it current, sets
 * currentItem from the view's tag and posts the fragment's itemRefresher on it. A repeat tap on
 * the current view flips the sticker header and calls toggleStickerPanel with the sticker panel,
 * the view and currentItem.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifTextItem;

class StickerItemClickListener implements View.OnClickListener {
    final DecorateFragment fragment;

    StickerItemClickListener(DecorateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        // Views are compared with equals, so a tap with no current view, or on any other view,
        // counts as a new selection.
        if (fragment.currentItemView == null || !(view.equals(fragment.currentItemView))) {
            fragment.currentItemView = view;

            // The tag must be an Integer item id. An id with no item still changes currentItemView
            // but leaves currentItem as it was.
            int id = (Integer) view.getTag();
            GifTextItem item = fragment.findTextItem(id);

            if (item != null) {
            	if(fragment.currentItemView != null) {
                // lastPos is recorded as the current frame, the start point that
                // MoveItemClickListener steps from.
                fragment.lastPos = fragment.currentFrameIndex;
                fragment.currentItem = item;
                fragment.currentItemView.post(fragment.itemRefresher);
            	}
            }
        } else {
            int id = (Integer) view.getTag();
            GifTextItem item = fragment.findTextItem(id);
            if (item != null) {
                fragment.headerSticker.setChecked(!fragment.headerSticker.isChecked());
                View stickerPanel = fragment.panelHeader.findViewById(
                        R.id.panel_sticker);
                fragment.toggleStickerPanel(stickerPanel, view,
                		fragment.currentItem);
            }
        }
    }
}

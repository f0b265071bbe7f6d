/*
 * Handles taps on a text item view the same way sticker taps are handled. The difference is the
 * repeat tap on the current view: it flips the text header and calls toggleTextPanel with the
 * autofit panel and the item found from the tag, not with fragment.currentItem.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifTextItem;

class TextItemClickListener implements View.OnClickListener {
    final DecorateFragment fragment;

    TextItemClickListener(DecorateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        // A tap with no current view, or on another view, selects this view and records the
        // current frame in lastPos before posting itemRefresher.
        if (fragment.currentItemView == null
                || !(view.equals(fragment.currentItemView))) {
            fragment.currentItemView = view;

              int id = (Integer) view.getTag();
              GifTextItem item = fragment.findTextItem(id);

            if (item != null) {
                if(fragment.currentItemView != null) {
                
                fragment.lastPos = fragment.currentFrameIndex;
                fragment.currentItem = item;
                fragment.currentItemView.post(fragment.itemRefresher);
                }
            }
        } else {
            // The tag is looked up again, so on a repeat tap a view whose id has no item does
            // nothing.
            int id = (Integer) view.getTag();
            GifTextItem item = fragment.findTextItem(id);
            if (item != null) {
                fragment.headerText.setChecked(!fragment.headerText.isChecked());
                View autofitPanel = fragment.panelHeader.findViewById(
                        R.id.panel_autofit);
                fragment.toggleTextPanel(autofitPanel, view,
                        item);
            }
        }
    }
}

/*
 * Extends a selection on a long press. In select mode with an anchor set, it selects every item
 * between the anchor and the pressed position, then makes the pressed position the new anchor.
 */
package com.fenvidor.media.gifmaker.album;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;

class AlbumItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AlbumFragment fragment;
    AlbumItemLongClickListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // A negative selectedPosition means no anchor, so the press is left unconsumed.
        if (AlbumFragment.isSelectMode() && fragment.selectedPosition >= 0) {
            SparseBooleanArray selected = fragment.listView.getCheckedItemPositions();
            // The loop steps one item at a time toward the press and skips the anchor itself. For
            // example, anchor 2 and press 5 visit 3, 4 and 5, selecting those not yet checked.
            int step = position > fragment.selectedPosition ? 1 : -1;
            for (int i = fragment.selectedPosition; i != position;) {
                i = i + step;
                if (!selected.get(i)) {
                    AlbumFragment.selectItem(fragment.items.get(i));
                }
            }
            fragment.selectedPosition = position;
            return true;
        }
        return false;
    }

}

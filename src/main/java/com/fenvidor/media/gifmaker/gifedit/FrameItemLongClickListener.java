/*
 * Extends an existing frame selection up to the long-pressed position while the strip is in
 * selection mode.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;

class FrameItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final GifEditActivity activity;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View itemview, int position, long id) {
        if (activity.frameList.isSelected() && activity.frameAdapter.hasSelection()) {
            activity.frameAdapter.selectRangeTo(position);
        }
        // Returning true marks the long press as handled, so the list does not also deliver an
        // item click for it.
        return true;
    }
	
	FrameItemLongClickListener(GifEditActivity gifEditActivity) {
      this.activity = gifEditActivity;
	}
}

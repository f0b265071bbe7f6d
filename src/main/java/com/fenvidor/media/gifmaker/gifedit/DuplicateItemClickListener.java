/*
 * On tap, when an item is selected, calls copyItemAcrossFrames with the current frame index as
 * both frame arguments. It then builds a fresh view for the current item, refreshes and calls
 * hideActionBar.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class DuplicateItemClickListener implements View.OnClickListener {
    final DecorateFragment fragment;

    DuplicateItemClickListener(DecorateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.currentItem != null) {
            fragment.copyItemAcrossFrames(fragment.currentFrameIndex, fragment.currentFrameIndex,
            		fragment.currentItem);
            
            // The return value of copyItemAcrossFrames is not kept, so the view is built for the
            // same currentItem object.
            fragment.currentItemView = fragment.createItemView(fragment.currentItem);
            fragment.refreshItemView(false);
            fragment.hideActionBar();
        }
    }
}

/*
 * On tap, when an item is selected, passes it to copyItemAcrossFrames with a target frame one step
 * from lastPos and the current frame as the second index. It then keeps the returned item, builds
 * its view, refreshes and calls hideActionBar.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class MoveItemClickListener implements View.OnClickListener {
    final DecorateFragment fragment;

    MoveItemClickListener(DecorateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.currentItem != null) {
            // The target steps one frame from lastPos toward currentFrameIndex: with lastPos 5,
            // current 2 gives 4, current 8 gives 6, and current 5 stays 5.
            int target = fragment.currentFrameIndex < fragment.lastPos ? fragment.lastPos - 1
                    : fragment.currentFrameIndex == fragment.lastPos ? fragment.lastPos
                            : fragment.lastPos + 1;
            // The returned item replaces currentItem before its view is created.
            fragment.currentItem = fragment.copyItemAcrossFrames(target, fragment.currentFrameIndex,
            		fragment.currentItem);
            fragment.currentItemView = fragment.createItemView(fragment.currentItem);
            fragment.refreshItemView(false);
            fragment.hideActionBar();
        }
    }
}

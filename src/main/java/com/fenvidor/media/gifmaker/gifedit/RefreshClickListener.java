/*
 * Removes the current item from the current frame and hides the item controls. It then has the
 * frame adapter redraw that frame and refresh the list.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final SelectionOverlayUpdater holder;

    RefreshClickListener(SelectionOverlayUpdater holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.fragment.removeItemFromFrame(holder.fragment.currentFrameIndex, holder.fragment.currentItem);
        holder.fragment.hideItemControls();
        holder.fragment.frameAdapter.refreshFrame(holder.fragment.currentFrameIndex);
        holder.fragment.frameAdapter.notifyDataSetChanged();
    }
}

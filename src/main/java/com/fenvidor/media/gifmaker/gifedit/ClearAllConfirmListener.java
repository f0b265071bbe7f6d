/*
 * Confirmation handler for clearing all items. It reaches the fragment through two holder levels,
 * removes the current item, empties the frame adapter and resets the selection state.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;

class ClearAllConfirmListener implements DialogInterface.OnClickListener {
    final ClearAllLongClickListener holder;

    ClearAllConfirmListener(ClearAllLongClickListener outOne) {
        this.holder = outOne;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // The current item is removed before the adapter is cleared. Afterwards currentItem is
        // nulled and lastPos set to -1, so nothing still points at a cleared item.
        holder.holder.fragment.removeItem(holder.holder.fragment.currentItem);
        holder.holder.fragment.hideItemControls();
        holder.holder.fragment.frameAdapter.clearItems();
        holder.holder.fragment.frameAdapter.setSelectedPosition(-1);
        holder.holder.fragment.frameAdapter.notifyDataSetChanged();
        holder.holder.fragment.currentItem = null;
        holder.holder.fragment.lastPos = -1;

    }
}

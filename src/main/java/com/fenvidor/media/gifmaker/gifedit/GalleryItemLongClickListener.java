/*
 * Handles a long press on a gallery frame with the same current-frame, redraw and show-items steps
 * as a tap. Then, if an item is active and the frame is not selected, it copies that item onto the
 * pressed frame and rebuilds its view. It always returns true, so the press is consumed.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;

import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;

class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DecorateFragment fragment;
    private final GifEditActivity activity;

    GalleryItemLongClickListener(DecorateFragment decorateFragment, GifEditActivity gifeditActivity) {
        this.fragment = decorateFragment;
        this.activity = gifeditActivity;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        this.fragment.currentFrameIndex = position;
        this.fragment.frameAdapter.setCurrentPosition(position);
        this.fragment.frameAdapter.notifyDataSetChanged();
        this.activity.getWorker().showFrame(position, false);
        GifFrame frame = (GifFrame) this.fragment.frames.get(position);
        this.fragment.showItems(position, frame.mGroupItems);
        if ((this.fragment.currentItem != null) && (!this.fragment.frameAdapter.isFrameSelected(position))) {
            int anchorIndex;
            // The anchor frame is worked out from the fragment's lastPos: one before it when the
            // pressed frame lies earlier, lastPos itself when equal, and one after it when later.
            // For example, with lastPos 5, a press at 2 gives 4 and a press at 8 gives 6.
            if (this.fragment.currentFrameIndex < this.fragment.lastPos)
                anchorIndex = this.fragment.lastPos - 1;
            else if (this.fragment.currentFrameIndex == this.fragment.lastPos)
                anchorIndex = this.fragment.lastPos;
            else
                anchorIndex = 1 + this.fragment.lastPos;
            this.fragment.currentItem = this.fragment.copyItemAcrossFrames(anchorIndex, this.fragment.currentFrameIndex, this.fragment.currentItem);
            this.fragment.currentItemView = this.fragment.createItemView(this.fragment.currentItem);
            this.fragment.refreshItemView(false);
            this.fragment.hideActionBar();
        } else {
            this.fragment.hideActionBar();
        }
        return true;
    }
}

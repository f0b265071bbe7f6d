/*
 * Handles a tap on a gallery frame. It records the position as the fragment's current frame, marks
 * and redraws it in the frame adapter, asks the activity's worker to show that frame and shows the
 * frame's group items. It then shows or hides the action bar.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;

import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final DecorateFragment fragment;
    private final GifEditActivity activity;

    GalleryItemClickListener(DecorateFragment decorateFragment, GifEditActivity gifeditActivity) {
        this.fragment = decorateFragment;
        this.activity = gifeditActivity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        this.fragment.currentFrameIndex = position;
        this.fragment.frameAdapter.setCurrentPosition(position);
        this.fragment.frameAdapter.notifyDataSetChanged();
        this.activity.getWorker().showFrame(position, false);
        GifFrame frame = (GifFrame) this.fragment.frames.get(position);
        this.fragment.showItems(position, frame.mGroupItems);
        // The action bar is shown only when an item is active and the tapped frame is not selected
        // in the adapter. Every other case hides it.
        if ((this.fragment.currentItem != null) && (!this.fragment.frameAdapter.isFrameSelected(position))) {
            this.fragment.showActionBar();
            return;
        }
        this.fragment.hideActionBar();
    }
}

/*
 * Handles the remove popup menu over the adapter's checked frames. Item 0 sets each checked
 * frame's bRemoval to 0, item 1 sets it to 1, and item 2 deletes those frames from the fragment's
 * list. Each of these three items then ends selection mode.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;

import java.util.List;

class FrameRemoveMenuListener implements PopupMenu.OnMenuItemClickListener {
    final GifFrameFragment fragment;

    FrameRemoveMenuListener(GifFrameFragment gifFrameFragment) {
        this.fragment = gifFrameFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Fetched once before the switch, so the list reflects the checks at the moment the menu
        // item is clicked.
        List<GifFrame> checkedFrames = this.fragment.adapter.getCheckedFrames();
        int size;
        GifFrame gifFrame;
        switch (menuItem.getItemId()) {
            case 0:
                // Walks from the last checked frame to the first and skips null entries.
                for (size = checkedFrames.size(); size > 0; size--) {
                    gifFrame = checkedFrames.get(size - 1);
                    if (gifFrame != null) {
                        gifFrame.bRemoval = 0;
                    }
                }
                this.fragment.adapter.finishSelection();
                break;
            case 1:
                for (size = checkedFrames.size(); size > 0; size--) {
                    gifFrame = checkedFrames.get(size - 1);
                    if (gifFrame != null) {
                        gifFrame.bRemoval = 1;
                    }
                }
                this.fragment.adapter.finishSelection();
                break;
            case 2:
                for (size = checkedFrames.size(); size > 0; size--) {
                    gifFrame = checkedFrames.get(size - 1);
                    if (gifFrame != null) {
                        // remove(Object) drops the first list entry equal to the checked frame.
                        this.fragment.frames.remove(gifFrame);
                    }
                }
                this.fragment.adapter.finishSelection();
                break;
        }
        // Unknown ids change nothing and end no selection, but still consume the click.
        return true;
    }
}

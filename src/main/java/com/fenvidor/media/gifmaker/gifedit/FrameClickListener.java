/*
 * Handles a row's remove button by flipping the frame's bRemoval flag between 1 and 0 and
 * repainting that row's checkbox background at once, without making the adapter rebind. Marking
 * always shows the dark removal background. Unmarking restores the background getView draws for an
 * unmarked frame: the highlight border at the selected position, the checked shape for a selected
 * frame, and transparent otherwise.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;

final class FrameClickListener implements View.OnClickListener {
    private final GifFrame frame;
    private final int position;
    private final FrameViewHolder2 holder;
    final FrameAdapter2 adapter;

    FrameClickListener(final FrameAdapter2 adapter2, GifFrame frame, int position, FrameViewHolder2 holder) {
        this.adapter = adapter2;
        this.frame = frame;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (frame.bRemoval == 1) {
            frame.bRemoval = 0;
            if (adapter.getSelectedPosition() == position) {
                holder.checkBox.setBackgroundResource(R.drawable.shape_border_highlight);
            } else if (adapter.getSelectedFrames().contains(frame)) {
                holder.checkBox.setBackgroundResource(R.drawable.shape_list_checked);
            } else {
                holder.checkBox.setBackgroundResource(R.color.transparent);
            }
        } else {
            frame.bRemoval = 1;
            holder.checkBox.setBackgroundResource(R.color.transparent_black_dark);
        }
    }
}

/*
 * Long-press handler for frame cells. In selection mode, long-pressing an unchecked frame starts
 * selection there. Otherwise it starts a drag whose clip text is the position and whose local
 * state is the pressed view, both read by FrameDragListener.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.ClipData;
import android.view.View;
import android.widget.AdapterView;

class FrameItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
    final GifFrameFragment fragment;

    FrameItemLongClickListener2(final GifFrameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (this.fragment.adapter.isSelectionMode() && !this.fragment.adapter.isChecked(i)) {
            this.fragment.adapter.startSelection(i);
        } else if (i > -1) {
            // Start dragging the frame, carrying its position as plain text
            ClipData.Item item = new ClipData.Item("" + i);
            String[] mimeTypes = {"text/plain"};
            view.startDrag(new ClipData(item.getText(), mimeTypes, item), new View.DragShadowBuilder(view), view, 0);
        }
        // Always true, so the long press is consumed even when nothing starts.
        return true;
    }
}

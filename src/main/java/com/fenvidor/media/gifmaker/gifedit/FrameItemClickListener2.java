/*
 * Tap handler for the frame grid that uses the grid's selected flag as a mode. While the flag is
 * set, taps toggle a frame's check. While the move or copy button has cleared it, a tap pastes at
 * that position and sets the flag again.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

class FrameItemClickListener2 implements AdapterView.OnItemClickListener {
    final GifFrameFragment fragment;
    private final GridView gridView;

    FrameItemClickListener2(final GifFrameFragment fragment, final GridView gridView) {
        this.fragment = fragment;
        this.gridView = gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (this.gridView.isSelected()) {
            boolean checked = this.fragment.adapter.toggleChecked(i);
            // The grid's checked state mirrors the adapter's toggle result, and invalidateViews
            // redraws every cell.
            this.gridView.setItemChecked(i, checked);
            this.gridView.invalidateViews();
            return;
        }
        this.fragment.pasteAt(i);
        this.gridView.setSelected(true);
    }
}

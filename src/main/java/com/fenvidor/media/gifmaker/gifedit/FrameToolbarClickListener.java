/*
 * Dispatches the frame toolbar buttons by view id: add shows the add menu, hide closes the edit
 * panel, capture grabs a frame, and move and copy arm a paste. Move and copy act only in selection
 * mode. Each clears the grid's selected flag so the next grid tap pastes through
 * FrameItemClickListener2, checks its own toggle and unchecks the other.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.R;

class FrameToolbarClickListener implements View.OnClickListener {
    final GifFrameFragment fragment;
    private final GridView gridView;

    FrameToolbarClickListener(final GifFrameFragment fragment, final GridView gridView) {
        this.fragment = fragment;
        this.gridView = gridView;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.text_add) {
            this.fragment.showAddMenu(view);
        } else if (id == R.id.text_move) {
            // Outside selection mode the move button does nothing.
            if (this.fragment.adapter.isSelectionMode()) {
                this.gridView.setSelected(false);
                ((CheckedTextView) this.fragment.rootView.findViewById(R.id.text_move)).setChecked(true);
                ((CheckedTextView) this.fragment.rootView.findViewById(R.id.text_copy)).setChecked(false);
                Toast.makeText(this.fragment.activity, "Please click a location to paste", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.text_copy) {
            if (this.fragment.adapter.isSelectionMode()) {
                // Mirrors the move branch with the toggles reversed, so after either button
                // exactly one of the two is checked.
                this.gridView.setSelected(false);
                ((CheckedTextView) this.fragment.rootView.findViewById(R.id.text_move)).setChecked(false);
                ((CheckedTextView) this.fragment.rootView.findViewById(R.id.text_copy)).setChecked(true);
                Toast.makeText(this.fragment.activity, "Please click a location to paste", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.text_hide) {
            this.fragment.hideEditPanel();
        } else if (id == R.id.text_capture) {
            this.fragment.captureFrame();
        }
    }
}

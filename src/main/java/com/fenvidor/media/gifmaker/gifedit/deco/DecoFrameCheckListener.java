/*
 * Writes a row checkbox state into the bRemoval flag of the frame at that row, as 1 when checked
 * and 0 otherwise.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.widget.CompoundButton;

import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;

class DecoFrameCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DecoAdapter outer;
    private final int index;

    DecoFrameCheckListener(DecoAdapter adapter, int index) {
        this.outer = adapter;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // An index past the end of the current list is ignored.
        if(this.index < this.outer.frames.size()) {
            ((GifFrame)this.outer.frames.get(this.index)).bRemoval = isChecked ? 1:0;
        }

    }
}

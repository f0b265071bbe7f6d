/*
 * Frame list click handler. Position 0 selects the album cell and opens the album; any other
 * position selects that frame and passes its URI to the activity.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.View;
import android.widget.AdapterView;

import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;

class FrameItemClickListener implements AdapterView.OnItemClickListener {
    final PhotoDecoMultiActivity activity;

    FrameItemClickListener(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            this.activity.frameAdapter.selectFrame(0);
            this.activity.openAlbum();
        } else {
            GifFrame frame = (GifFrame) this.activity.frameAdapter.getItem(position);
            // A null frame, shown as a progress bar, is ignored: the selection does not change and
            // no analytics event is sent.
            if (frame == null) {
                return;
            }
            this.activity.frameAdapter.selectFrame(position);
            this.activity.onFrameSelected(frame.mFrameUri);
        }
        // Sent for the album cell and for every non-null frame.
        AnalyticsTracker.sendEventWithValue("DecoActivity", "Click", "deco_position", position);
    }
}

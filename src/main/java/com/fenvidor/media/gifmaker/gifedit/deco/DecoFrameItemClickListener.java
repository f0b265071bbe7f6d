/*
 * Routes taps in the decoration list: position 0 opens the album, an entry without a URI starts
 * the pack download with DecoFrameDownloadCallback, and any other entry is selected and passed to
 * loadMovie.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.View;
import android.widget.AdapterView;

import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.download.DownloadHelper;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;

class DecoFrameItemClickListener implements AdapterView.OnItemClickListener {
    final PhotoDecoActivity activity;

    DecoFrameItemClickListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0) {
            this.activity.frameAdapter.selectFrame(0);
            this.activity.pickFromAlbum();
        } else {
            GifFrame frame = (GifFrame)this.activity.frameAdapter.getItem(position);
            // A null item ends handling with no event sent.
            if(frame == null) {
                return;
            }

            // The download branch returns early, so it sends its own event and skips the click
            // event below.
            if(frame.mFrameUri == null) {
                DownloadHelper.download(this.activity, "https://downloads.example/files/gifcon_1.zip", new DecoFrameDownloadCallback(this));
                AnalyticsTracker.sendEvent("DecoActivity", "Download", " GifCon");
                return;
            }

            this.activity.frameAdapter.selectFrame(position);
            this.activity.loadMovie(frame.mFrameUri);
        }

        AnalyticsTracker.sendEventWithValue("DecoActivity", "Click", "deco_position", position);
    }
}

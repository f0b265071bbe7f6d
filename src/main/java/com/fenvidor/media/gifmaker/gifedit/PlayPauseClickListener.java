/*
 * Play/pause button for the viewer that switches between stopPlayback and startPlayback based on
 * the activity's playing flag.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    final GifViewerActivity activity;

    PlayPauseClickListener(GifViewerActivity gifViewerActivity) {
        activity = gifViewerActivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.playing) {
            activity.stopPlayback();
        } else {
            activity.startPlayback();
        }
    }
}

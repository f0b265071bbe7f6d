/*
 * Play/pause button that also swaps its icon: stopping shows ic_menu_over_video and starting shows
 * ic_menu_stop. The icon is set before the playback state changes, and the early return keeps the
 * two branches apart.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

import com.fenvidor.media.gifmaker.R;

class PlayPauseIconClickListener implements View.OnClickListener {
    final GifViewerActivity activity;

    PlayPauseIconClickListener(final GifViewerActivity gifViewerActivity) {
        this.activity = gifViewerActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.playing) {
            this.activity.playButton.setImageResource(R.drawable.ic_menu_over_video);
            this.activity.stopPlayback();
            return;
        }
        this.activity.playButton.setImageResource(R.drawable.ic_menu_stop);
        this.activity.startPlayback();
    }
}

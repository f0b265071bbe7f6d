/*
 * Reacts to range bar changes by moving the player and updating the matching time label for each
 * of the current, minimum and maximum values that is set, then refreshes the fragment's size
 * labels.
 */
package com.fenvidor.media.gifmaker.video;

import android.view.View;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

class RangeTimeUpdater implements OnRangeSeekBarChangeListener<Integer> {

    final VideoFragment fragment;
    private final View view;

    RangeTimeUpdater(VideoFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void updateRangeTimes(Integer minTime, Integer currTime, Integer maxTime) {
        fragment.hideControls();
        // A null or negative time (the bar's mark for a thumb that did not move) leaves both the
        // player position and that label untouched.
        if (currTime != null && currTime >= 0) {
            // Seeks run in the order current, minimum, maximum, so when several values are set the
            // player ends at the last of them.
            fragment.host.seekTo(currTime);
            TextView timeText = (TextView) view.findViewById(R.id.range_curr_time);
            timeText.setText(fragment.formatTime(currTime));
        }
        if (minTime != null && minTime >= 0) {
            fragment.host.seekTo(minTime);
            TextView timeText = (TextView) view.findViewById(R.id.range_min_time);
            timeText.setText(fragment.formatTime(minTime));
        }
        if (maxTime != null && maxTime >= 0) {
            fragment.host.seekTo(maxTime);
            TextView timeText = (TextView) view.findViewById(R.id.range_max_time);
            timeText.setText(fragment.formatTime(maxTime));
        }
        // Size labels are refreshed on every call, even when no time was applied.
        fragment.updateSizeLabels(view);
    }
}

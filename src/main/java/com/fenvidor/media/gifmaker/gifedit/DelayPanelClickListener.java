/*
 * Opens the delay panel with a slide-in animation and makes it the activity's current panel. It
 * sets the panel's seek bar from the GIF's frame delay before handing off to setupDelayPanel.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import com.fenvidor.media.gifmaker.R;

class DelayPanelClickListener implements View.OnClickListener {
    final GifEditActivity activity;

    DelayPanelClickListener(final GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The panel opens only when hideSlidePanel returns false.
        if (!this.activity.hideSlidePanel()) {
            ViewGroup viewGroup = (ViewGroup) this.activity.findViewById(R.id.panel_delay_gif);
            viewGroup.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_down));
            viewGroup.setVisibility(View.VISIBLE);
            // The seek bar then gets the delay in seconds scaled by delayFactor; for example,
            // gifDelay 150 with factor 1 gives 0.15 s and progress 15.
            this.activity.panel = viewGroup;
            ((SeekBar) viewGroup.findViewById(R.id.seek_delay)).setProgress(toSeekValue((((float) this.activity.gifInfo.gifDelay) / 1000.0f) * this.activity.gifInfo.delayFactor));
            this.activity.setupDelayPanel();
        }
    }

    // Maps a delay in seconds onto the non-linear seek bar scale
    private int toSeekValue(float delay) {
        // Worked values: up to 0.05 s gives 5, 0.5 s gives 50, 1.5 s gives 105, 4 s gives 114, and
        // anything above 7 s caps at 120.
        if (((double) delay) <= 0.05d) {
            return 5;
        }
        if (delay <= 1.0f) {
            return (int) (delay * 100.0f);
        }
        if (delay <= 2.0f) {
            return (int) (((delay - 1.0f) * 10.0f) + 100.0f);
        }
        if (delay <= 7.0f) {
            return (int) (((delay - 2.0f) * 2.0f) + 110.0f);
        }
        return 120;
    }
}

/*
 * Toggles the fragment's make-video panel: a click while it shows hides it, and otherwise the
 * panel is refilled from the fragment's current state and then shown. The refill reads the range
 * bar's selected start and end times and the chosen scale factor and frame rate. It then writes
 * the size, time, frame count and fps text, and asks the fragment for a size estimate.
 */
package com.fenvidor.media.gifmaker.video;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

class InfoPanelToggleListener implements View.OnClickListener {

    final VideoFragment fragment;

    private final Spinner sizeSpinner;
    private final TextView sizeText;
    private final TextView frameCountText;
    private final TextView fpsText;
    private final SeekBar fpsSeekBar;
    private final View previewView;

    InfoPanelToggleListener(VideoFragment fragment, Spinner sizeSpinner, TextView sizeText, TextView frameCountText,
                            TextView fpsText, SeekBar fpsSeekBar, View previewView){
        this.fragment = fragment;
        this.sizeSpinner = sizeSpinner;
        this.sizeText = sizeText;
        this.frameCountText = frameCountText;
        this.fpsText = fpsText;
        this.fpsSeekBar = fpsSeekBar;
        this.previewView = previewView;
    }

    @Override
    public void onClick(View view) {

        if (fragment.panelMakeVideo.getVisibility() == View.VISIBLE) {
            fragment.panelMakeVideo.setVisibility(View.GONE);
        } else {
            fragment.hideControls();
            TextView tStart = (TextView) fragment.panelMakeVideo.findViewById(R.id.text_start);
            TextView tEnd = (TextView) fragment.panelMakeVideo.findViewById(R.id.text_end);

            int startTime = (Integer) fragment.rangeBar.getSelectedMinValue();
            int endTime = (Integer) fragment.rangeBar.getSelectedMaxValue();

            // Output size is the source size times the chosen factor, truncated: a 640 x 360
            // source at factor 0.5 gives 320 x 180 px.
            float sizeFactor = fragment.scaleFactors[fragment.scaleIndex];
            int w = (int) (fragment.width * sizeFactor);
            int h = (int) (fragment.height * sizeFactor);

            sizeSpinner.setSelection(fragment.scaleIndex);
            sizeText.setText(String.format("  %d x %d px", w, h));
            tStart.setText( fragment.formatTime(startTime) );
            tEnd.setText( fragment.formatTime(endTime) );

            int frames = fragment.countFrames(startTime, endTime, fragment.fps);
            frameCountText.setText(Integer.toString(frames));
            // Seconds per frame uses integer division first, so fps 10 gives 100/10 = 10 and then
            // 0.10 sec, while fps 3 gives 33 and then 0.33 sec.
            fpsText.setText(String.format("%2d fps (%.2f sec)", fragment.fps, 100/fragment.fps/100f));
            // The seek bar runs opposite to fps: fps 10 sets progress 10 and fps 15 sets progress
            // 5.
            fpsSeekBar.setProgress(20 - fragment.fps);

            fragment.updateSizeEstimate(previewView, fragment.scaleIndex, fragment.fps);
            fragment.panelMakeVideo.setVisibility(View.VISIBLE);
        }
    }
}

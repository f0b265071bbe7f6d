/*
 * Lets a seek bar nudge one of the range bar's three values by fixed steps. Touch start picks the
 * step size from the unit spinner and records the pressed thumb and its value. Each user progress
 * change sets that thumb to the recorded value plus the shift. Touch end recenters the bar at 10,
 * hides the shift label and refreshes size labels.
 */
package com.fenvidor.media.gifmaker.video;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

class TimeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VideoFragment fragment;
    private final SeekBar seekBar;
    private final TextView label;
    private final Spinner unitSpinner;

    int startValue;
    float stepSize;
    int pressedThumb;

    TimeSeekBarListener(VideoFragment fragment, SeekBar seekBar, TextView label, Spinner unitSpinner){
        this.fragment = fragment;
        this.seekBar = seekBar;
        this.label = label;
        this.unitSpinner = unitSpinner;
        startValue = 0;
        stepSize = 0.1f;
        pressedThumb = 0;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Recentering makes every drag start from zero shift, since the shift is counted from
        // progress 10.
        this.seekBar.setProgress(10);
        label.setVisibility(View.GONE);
        fragment.updateSizeLabels(fragment.getView());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Spinner position 0 steps by whole seconds, 1 by tenths, and any other position by
        // hundredths.
        switch (unitSpinner.getSelectedItemPosition()){
            case 0:
                stepSize = 1.0f;
                break;
            case 1:
                stepSize = 0.1f;
                break;
            default:
                stepSize = 0.01f;
        }

        this.pressedThumb = fragment.rangeBar.getPressedThumb();
        if( pressedThumb == 1 )
            this.startValue = (Integer) fragment.rangeBar.getSelectedMaxValue();
        else if( pressedThumb == -1 )
            this.startValue = (Integer) fragment.rangeBar.getSelectedMinValue();
        else
            this.startValue = (Integer) fragment.rangeBar.getSelectedCurrValue();
        label.setText("+0.0");
        label.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags shift values, so the programmatic reset to 10 at touch end changes
        // nothing here.
        if (fromUser) {
            // Example: progress 13 with step 0.1 gives a shift of 0.3 s, so 300 ms is added to the
            // recorded start value.
            float shift = (progress - 10) * stepSize;
            int msec = (int) (shift * 1000);
            String sign = shift < 0 ? "" : "+";
            label.setText(sign + shift);

            if( pressedThumb == 1) {
                msec = startValue + msec;
                fragment.rangeBar.setSelectedMaxValue(msec);
                fragment.maxTimeText.setText(fragment.formatTime(msec));

            } else if ( pressedThumb == -1 ) {
                msec = startValue + msec;
                fragment.rangeBar.setSelectedMinValue(msec);
                fragment.minTimeText.setText(fragment.formatTime(msec));

            } else {
                msec = startValue + msec;
                fragment.rangeBar.setSelectedCurrValue(msec);
                fragment.currTimeText.setText(fragment.formatTime(msec));

            }
        }
    }
}

/*
 * Turns horizontal finger drags into time shifts for one of the range bar's three values.
 * ACTION_DOWN records the start x, the screen scale, the pressed thumb and that thumb's value.
 * Each ACTION_MOVE sets that thumb to the recorded value plus the shift and updates both labels,
 * and UP or CANCEL hides the shift label and refreshes size labels. The shift is measured from the
 * DOWN position, so moves do not accumulate.
 */
package com.fenvidor.media.gifmaker.video;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.Logger;

class RangeThumbDragListener implements View.OnTouchListener {

    final VideoFragment fragment;
    private final TextView label;

    int startX;
    int startValue;
    /**
     * Pixels per second of shift, replaced on each ACTION_DOWN by the screen's smaller dimension.
     */
    int scale;
    /**
     * 1 means the maximum thumb, -1 the minimum thumb, and any other value the current-position
     * marker.
     */
    int pressedThumb;

    RangeThumbDragListener(VideoFragment fragment, TextView label) {
        this.fragment = fragment;
        this.label = label;
        startValue = 0;
        scale = 1000;
        pressedThumb = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        int pos = (int) ev.getRawX();
        int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                fragment.hideControls();
                this.startX = pos;
                this.scale = GifApp.getMinScreenSize(fragment.getActivity());
                this.pressedThumb = fragment.rangeBar.getPressedThumb();
                Logger.logInfo("VideoFragment", " bMax  ", fragment.rangeBar.getPressedThumb());
                if (pressedThumb == 1) {
                    this.startValue = (Integer) fragment.rangeBar.getSelectedMaxValue();
                } else if (pressedThumb == -1) {
                    this.startValue = (Integer) fragment.rangeBar.getSelectedMinValue();
                } else {
                    this.startValue = (Integer) fragment.rangeBar.getSelectedCurrValue();
                }
                label.setText("+0.0");
                label.setVisibility(View.VISIBLE);
                break;

            case MotionEvent.ACTION_MOVE:

                // horizontal drag distance turned into a time shift in seconds, in steps of 0.1
                float value = ((pos - startX) * 1000 / scale) / 100 / 10f;
                // Integer steps truncate toward zero: with scale 1080, a 540 px drag gives
                // 540000/1080 = 500, then 5, then 0.5 s and msec 500, while a 100 px drag gives
                // 92, then 0, so no shift.
                int msec = (int) (value * 1000);
                // Negative values already print with their own minus sign.
                String sign = value < 0 ? "" : "+";
                label.setText(sign + value);
                if (pressedThumb == 1) {
                    msec = startValue + msec;
                    fragment.rangeBar.setSelectedMaxValue(msec);
                    fragment.maxTimeText.setText(fragment.formatTime(msec));

                } else if (pressedThumb == -1) {
                    msec = startValue + msec;
                    fragment.rangeBar.setSelectedMinValue(msec);
                    fragment.minTimeText.setText(fragment.formatTime(msec));

                } else {
                    msec = startValue + msec;
                    fragment.rangeBar.setSelectedCurrValue(msec);
                    fragment.currTimeText.setText(fragment.formatTime(msec));

                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                label.setVisibility(View.GONE);
                fragment.updateSizeLabels(fragment.getView());
                break;
        }

        // Consuming every event keeps the later MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }
}

/*
 * Applies the chosen output size. It reads the typed width and height and works out a crop
 * rectangle in source pixels, centred on the current crop. It stores that rectangle, the scale and
 * the quality in gifInfo, then refreshes the info text, the preview and the shown frame. A width
 * or height that is not a number is logged and changes nothing.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.util.Logger;

class ResolutionApplyListener implements View.OnClickListener {
	final GifEditActivity activity;
    private final EditText widthEdit;
    private final EditText heightEdit;
    private final  int[] ratioWidths;
    private final int[] ratioHeights;
    private final SeekBar bar;

    @Override
    public void onClick(View arg0) {
        activity.hideSlidePanel();
        try {
            int w1 = Integer.parseInt(this.widthEdit.getText().toString());
            int h1 = Integer.parseInt(heightEdit.getText().toString());
            // A zero or negative size is ignored without any message.
            if (w1 > 0 && h1 > 0) {
                int cw = activity.gifInfo.getCroppedWidth();
                int ch = activity.gifInfo.getCroppedHeight();
                // With aspect 0, the typed size is divided by gifScale to get source pixels, so
                // 320x240 at scale 0.5 gives 640x480. With any other aspect, the typed values are
                // dropped and the ratio is fitted to the crop as in AspectSpinnerListener.
                float w2 = activity.aspectPos == 0 ? w1 / activity.gifScale : ratioWidths[activity.aspectPos] * ch / ratioHeights[activity.aspectPos];
                float h2 = activity.aspectPos == 0 ? h1 / activity.gifScale : ratioHeights[activity.aspectPos] * cw / ratioWidths[activity.aspectPos];
                w1 = (int) w2;
                h1 = (int) h2;
                // The side that would overflow is pinned to the crop: width to cw when w2 is too
                // wide, otherwise height to ch.
                if (w2 > cw) {
                    w1 = cw;
                } else {
                    h1 = ch;
                }
                if (activity.gifInfo.mCropRect == null) {
                    activity.gifInfo.mCropRect = new RectF(0.0f, 0.0f, (float) cw, (float) ch);
                }
                // keep the new crop rectangle centred on the old one
                float x = activity.gifInfo.mCropRect.left + ((activity.gifInfo.mCropRect.width() - w1) / 2.0f);
                float y = activity.gifInfo.mCropRect.top + ((activity.gifInfo.mCropRect.height() - h1) / 2.0f);
                // For ratio 1:1 on a 640x480 crop with no earlier rectangle, w1 and h1 are 480, x
                // is (640 - 480) / 2 = 80 and y is 0, giving a rectangle from (80, 0) to (560,
                // 480).
                activity.gifInfo.mCropRect = new RectF(x, y, w1 + x, h1 + y);
                activity.gifInfo.rescaleFactor = activity.gifScale;
                activity.updateInfoText(false);
                activity.layoutPreview();
                activity.selectFrame(activity.currentFrameIndex());
                // Quality is 20 minus the seek bar progress, so progress 5 gives 15.
                activity.gifInfo.quality = 20 - this.bar.getProgress();
                activity.edited = true;
                AnalyticsTracker.sendEventWithValue("GifFrameBase" + activity.gifInfo.mediaType, "resolution", "aspect" + activity.aspectPos, (long) activity.gifScale);
            }
        } catch (Exception ex) {
            Logger.logErrorWithCause("GifEditActivity",ex, " resolution ");
       }
    }
	
	ResolutionApplyListener(GifEditActivity gifEditActivity, EditText widthEdit, EditText heightEdit, int[] ratioWidths, int[] ratioHeights, SeekBar seekBar) {
    	this.activity  =  gifEditActivity;
		this.widthEdit = widthEdit;
		this.heightEdit = heightEdit;
		this.ratioWidths =  ratioWidths;
		this.ratioHeights =  ratioHeights;
		this.bar =  seekBar;
    }
}

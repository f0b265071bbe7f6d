/*
 * Opens the crop screen for the frame now shown, passing half the display width and height and the
 * current aspect position to GifCropFragment. The fragment goes on the back stack, so Back removes
 * it.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.R;

class CropClickListener2 implements View.OnClickListener {

    final GifEditActivity activity;

    CropClickListener2(GifEditActivity gifEditActivity) {
		this.activity = gifEditActivity;
	}

	@Override
    public void onClick(View view) {
        activity.hideSlidePanel();
        // Frame selection is stopped before the crop fragment is stored in activity.fragment;
        // FrameActionClickListener will not start a new selection while that field is non-null.
        activity.worker.stopSelecting();
        activity.fragment = GifCropFragment.newInstance(activity.currentFrameIndex(), activity.gifInfo.getDisplayWidth() / 2, activity.gifInfo.getDisplayHeight() / 2, activity.aspectPos);
        activity.getFragmentManager().beginTransaction().add(R.id.fragment_container, activity.fragment).addToBackStack(null).commit();
        // Asks Android to rebuild the options menu for the newly added fragment.
        activity.invalidateOptionsMenu();
        AnalyticsTracker.sendEvent("GifFrameBase" + activity.gifInfo.mediaType, "crop", "frame_edit");
    }
}

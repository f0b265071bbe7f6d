/*
 * Handles taps in the frame strip. In selection mode, a tap toggles the frame in the adapter's
 * selection and redraws the list; otherwise it shows that frame through selectFrame.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;

class FrameItemClickListener implements AdapterView.OnItemClickListener {

    final GifEditActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View itemview, int position, long id) {
        if (activity.frameList.isSelected()) {
            activity.frameAdapter.toggleSelection(position);
            activity.frameList.setSelection(position);
            activity.frameList.invalidate();
            // Returning here keeps a selection tap from also changing the frame that is shown.
            return;
        }
        activity.selectFrame(position);
    }
	
	FrameItemClickListener(GifEditActivity gifEditActivity) {
       this.activity = gifEditActivity;
	}
}

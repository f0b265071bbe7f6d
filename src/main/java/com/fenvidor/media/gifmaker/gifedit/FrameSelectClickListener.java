/*
 * Toggles the tapped frame in the worker and marks the project as edited; every tap sets the flag,
 * even one that undoes an earlier toggle.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;

class FrameSelectClickListener implements AdapterView.OnItemClickListener {

    final GifEditActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        activity.worker.toggleFrame(position);
        activity.edited = true;
    }
	
	FrameSelectClickListener(GifEditActivity gifEditActivity) {
      this.activity = gifEditActivity;
	}
	
}

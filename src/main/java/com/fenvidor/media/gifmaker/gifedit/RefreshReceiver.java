/*
 * On any broadcast it receives, clears the worker's editing flag if it is set, which lets
 * EditToggleClickListener open the frame editor again. It then redraws the frame list.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
	final GifEditActivity activity;

	RefreshReceiver(GifEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getStringExtra("some_msg");
		// worker may be null and is checked, but frameAdapter is used without a check, so it must
		// exist before the receiver runs.
		if (activity.worker != null && activity.worker.isEditing()) {
			activity.worker.setEditing(false);
		}
		activity.frameAdapter.notifyDataSetChanged();

	}
}

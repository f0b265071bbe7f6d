/*
 * Dialog listener that stores a value derived from the request code via AppHelper.setAppCount,
 * then finishes the activity.
 */
package com.fenvidor.media.gifmaker;

import android.app.Activity;
import android.content.DialogInterface;

class FinishWithResultListener implements DialogInterface.OnClickListener {
	
	private final Activity activity;
	
	private final int requestCode;

	FinishWithResultListener(Activity a, int requestCode) {
		this.activity = a;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Integer division: a requestCode of 5 stores 2, and 1 stores 0.
		AppHelper.setAppCount(activity, requestCode / 2);
		activity.finish();
	}

}

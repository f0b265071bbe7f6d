/*
 * Dismisses the dialog, then reports success with an empty string, skipping the report when no
 * callback was given.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

import com.fenvidor.media.gifmaker.util.ResultCallback;

class NullSafeSuccessListener implements DialogInterface.OnClickListener {
	
	private final ResultCallback callback;

	NullSafeSuccessListener(ResultCallback cb) {
		callback = cb;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if(callback != null)
			callback.onSuccess("");
	}

}

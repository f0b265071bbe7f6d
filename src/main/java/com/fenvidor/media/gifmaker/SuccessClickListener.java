/*
 * Dismisses the dialog and reports success with an empty string; unlike NullSafeSuccessListener,
 * this needs a non-null callback.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

import com.fenvidor.media.gifmaker.util.ResultCallback;

class SuccessClickListener implements DialogInterface.OnClickListener {
	
	SuccessClickListener(ResultCallback cb) {
		callback = cb;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
		callback.onSuccess("");
	}
	
	private final ResultCallback callback;
}

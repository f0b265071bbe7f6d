/*
 * Dialog listener that dismisses the dialog, then reports failure with a new Exception carrying
 * the stored message.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

import com.fenvidor.media.gifmaker.util.ResultCallback;

class FailureListener implements DialogInterface.OnClickListener {
	
	private final String message;
	
	private final ResultCallback callback;

	FailureListener(String msg, ResultCallback cb) {
		message = msg;
		callback = cb;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Exception e = new Exception(message);
		callback.onFailure(e);
	}
}

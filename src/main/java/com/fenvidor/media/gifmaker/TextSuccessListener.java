/*
 * Dismisses the dialog and passes the text view's content to the callback's onSuccess, reading it
 * at click time rather than at construction.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.util.ResultCallback;

class TextSuccessListener implements DialogInterface.OnClickListener {
	
	private final TextView textView;
	
	private final ResultCallback callback;

	TextSuccessListener(ResultCallback cb, TextView tv) {
		callback = cb;
		textView = tv;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		callback.onSuccess(textView.getText().toString());
	}
}

/*
 * Dialog listener that closes the dialog before handing the same dialog and button index on to the
 * wrapped listener.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class WrappingClickListener implements DialogInterface.OnClickListener {
	
	private final DialogInterface.OnClickListener listener;

	WrappingClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		listener.onClick(dialog, which);
	}

}

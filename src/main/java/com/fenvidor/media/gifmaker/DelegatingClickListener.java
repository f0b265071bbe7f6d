/*
 * Dialog listener that dismisses the dialog first, then forwards the same dialog and button index
 * to the wrapped listener.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class DelegatingClickListener implements DialogInterface.OnClickListener {
	
	private final DialogInterface.OnClickListener listener;
	
	DelegatingClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		listener.onClick(dialog, which);
	}

}

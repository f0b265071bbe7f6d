/*
 * Dismisses the clicked dialog and does nothing else, for any button pressed.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class CloseDialogListenerB implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

/*
 * Listener that closes its dialog and performs no other action.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class OkDialogListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

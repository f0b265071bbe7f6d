/*
 * Dialog listener whose only action is dismissing the dialog on any button.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

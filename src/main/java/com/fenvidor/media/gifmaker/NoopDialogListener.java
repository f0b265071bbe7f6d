/*
 * Dialog listener that just dismisses the dialog for any button.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

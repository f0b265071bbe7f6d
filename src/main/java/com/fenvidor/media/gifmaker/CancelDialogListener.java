/*
 * Dialog button listener that only dismisses the clicked dialog, whatever button.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

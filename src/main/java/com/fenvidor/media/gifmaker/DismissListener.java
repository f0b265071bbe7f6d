/*
 * Listener that simply dismisses its dialog whichever button was clicked.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}

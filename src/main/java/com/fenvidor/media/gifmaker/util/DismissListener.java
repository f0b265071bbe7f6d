/*
 * Dialog button listener that only dismisses its dialog. PremiumChecker.showMessage uses it for
 * the confirm button.
 */
package com.fenvidor.media.gifmaker.util;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final PremiumChecker owner;
	DismissListener(PremiumChecker premiumChecker) {
        owner = premiumChecker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }

}

/*
 * Dialog button handler that dismisses the dialog before ending the decoration session through
 * finishDeco with false.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final PhotoDecoMultiActivity activity;

    ConfirmClickListener(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishDeco(false);
    }
}

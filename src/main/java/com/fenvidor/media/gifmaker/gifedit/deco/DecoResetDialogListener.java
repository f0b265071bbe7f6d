/*
 * Dialog button handler that closes the dialog and then finishes the activity through
 * finishWithResult with false.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;

class DecoResetDialogListener implements DialogInterface.OnClickListener {
    final PhotoDecoActivity activity;

    DecoResetDialogListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finishWithResult(false);
    }
}

/*
 * Dialog button handler that dismisses the dialog and finishes the edit activity with a false
 * result.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;

class DiscardChangesListener implements DialogInterface.OnClickListener {
    final GifEditActivity activity;

    DiscardChangesListener(GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.finishWithResult(false);
    }
}

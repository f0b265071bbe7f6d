/*
 * Dialog button handler that only dismisses its dialog; the stored activity is not read.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final GifEditActivity activity;

    DismissDialogListener(final GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

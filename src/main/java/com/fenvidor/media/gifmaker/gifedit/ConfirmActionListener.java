/*
 * Dialog button handler that dismisses the dialog first and then has the edit activity save its
 * temporary state and exit.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {
    final GifEditActivity activity;

    ConfirmActionListener(final GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.saveTempAndExit();
    }
}

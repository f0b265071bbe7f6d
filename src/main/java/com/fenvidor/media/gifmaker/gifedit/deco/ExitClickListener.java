/*
 * Dialog button handler that dismisses the dialog and then calls saveAndExit on the activity.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final PhotoDecoMultiActivity activity;

    ExitClickListener(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.saveAndExit();
    }
}

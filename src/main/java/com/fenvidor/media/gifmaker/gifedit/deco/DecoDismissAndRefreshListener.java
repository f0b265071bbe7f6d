/*
 * Dialog button handler that closes the dialog first and then calls saveAndExit on the activity.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;

class DecoDismissAndRefreshListener implements DialogInterface.OnClickListener {
    final PhotoDecoActivity activity;

    DecoDismissAndRefreshListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.saveAndExit();
    }
}

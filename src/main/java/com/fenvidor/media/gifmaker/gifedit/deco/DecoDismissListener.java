/*
 * Dialog button handler that only closes the dialog, leaving the activity's state untouched.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;

class DecoDismissListener implements DialogInterface.OnClickListener {
    final PhotoDecoActivity activity;

    DecoDismissListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Dialog button handler that only dismisses the dialog, leaving the decoration editor and its
 * state untouched.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final PhotoDecoMultiActivity activity;

    DismissClickListener(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

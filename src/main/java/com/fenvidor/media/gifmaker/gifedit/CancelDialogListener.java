/*
 * Dialog button handler that dismisses the dialog and then calls the fragment's onApply, whichever
 * button was pressed.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final GifCropFragment fragment;

    CancelDialogListener(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.onApply();
    }
}

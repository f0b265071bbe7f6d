/*
 * Dialog button handler that dismisses the dialog and closes the fragment through closeWithResult
 * with both arguments null, whichever button was pressed.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final GifCropFragment fragment;

    ConfirmDialogListener(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.closeWithResult(null, null);
    }
}

/*
 * Dialog button handler that only dismisses the dialog it is attached to, whatever button index
 * arrives.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final GifFrameFragment fragment;

    CloseDialogListener(GifFrameFragment gifFrameFragment) {
        this.fragment = gifFrameFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

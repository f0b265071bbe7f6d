/*
 * Handler that dismisses the dialog given at construction when it receives a message. The message
 * contents are ignored, and a null dialog makes it do nothing.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class DismissDialogHandler extends Handler {
    final DecorateFragment fragment;
    private final ProgressDialog progressDialog;

    DismissDialogHandler(DecorateFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        progressDialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

/*
 * Click handler that reports the preview fragment's result URI, GIF path and work path to the
 * fragment's listener when one is set, then removes the fragment whether or not one was.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final PreviewFragment fragment;

    ConfirmClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onResult(fragment.resultUri, fragment.gifPath, fragment.workPath);
        }
        fragment.removeSelf();
    }
}

/*
 * Click handler that tells the preview fragment's listener, if any, there is no result by passing
 * three nulls, then removes the fragment.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import android.view.View;

class DiscardClickListener implements View.OnClickListener {
    final PreviewFragment fragment;

    DiscardClickListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onResult(null, null, null);
        }
        fragment.removeSelf();
    }
}

/*
 * Click listener whose only effect is to call the owning fragment's hideActionBar on every tap.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final DecorateFragment fragment;

    ConfirmClickListener(DecorateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideActionBar();
    }
}

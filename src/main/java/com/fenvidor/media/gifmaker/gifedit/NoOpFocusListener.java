/*
 * Focus listener that keeps a reference to the fragment but ignores every focus change, so
 * attaching it changes nothing.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class NoOpFocusListener implements View.OnFocusChangeListener {
    final GifCropFragment fragment;

    NoOpFocusListener(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}

/*
 * Runnable that moves the fragment's edtSizes spinner back to its first entry, position 0.
 */
package com.fenvidor.media.gifmaker.gifedit;

class ResetSpinnerRunnable implements Runnable {
    final GifCropFragment fragment;

    ResetSpinnerRunnable(GifCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.edtSizes.setSelection(0);
    }
}

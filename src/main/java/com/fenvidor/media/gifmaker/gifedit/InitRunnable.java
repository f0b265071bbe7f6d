/*
 * Runnable that only asks the edit activity to lay out its preview when run.
 */
package com.fenvidor.media.gifmaker.gifedit;

class InitRunnable implements Runnable {

    final GifEditActivity activity;

    InitRunnable(final GifEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.layoutPreview();
    }
}

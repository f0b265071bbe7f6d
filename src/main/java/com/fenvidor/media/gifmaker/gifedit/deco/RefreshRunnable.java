/*
 * Runnable that calls the activity's alignStickers when it runs.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

class RefreshRunnable implements Runnable {
    final PhotoDecoMultiActivity activity;

    RefreshRunnable(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.alignStickers();
    }
}

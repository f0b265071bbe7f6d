/*
 * Hides the player's controls when the 5-second timer from showControls fires.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

class HideRunnable implements java.lang.Runnable {

    final GifPlayer gifPlayer;

    HideRunnable(GifPlayer gifPlayer) {
        this.gifPlayer = gifPlayer;
    }

    @Override
    public void run() {
        gifPlayer.hideControls();
    }
}

/*
 * Runnable that calls the fragment's updateFrameLayout and then replaces its stickerPaths list
 * with the list GifApp.loadStickerPaths returns for the fragment's activity.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.Context;

import com.fenvidor.media.gifmaker.GifApp;

class LoadPathsTask implements Runnable {
    final DecorateFragment fragment;

    LoadPathsTask(DecorateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateFrameLayout();
        
        fragment.stickerPaths = GifApp
                .loadStickerPaths((Context) fragment.getActivity());
    }
}

/*
 * Tracks a batched frame preload for GifPlayer: each onProgress counts one grabbed frame and
 * passes it on to the caller, a finished batch requests up to five more paths, and once the count
 * reaches the total it clears loading, reports success and stops the grabber. A failure clears
 * loading and goes straight to the caller.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import com.fenvidor.media.gifmaker.util.Logger;
import com.fenvidor.media.gifmaker.util.ResultCallback;

import java.util.List;

class GrabberCallback implements ResultCallback<Object> {

    private final int total;
    private final List paths;
    private final ResultCallback callback;

    final GifPlayer gifPlayer;

    GrabberCallback(GifPlayer gifPlayer, int total, ResultCallback callback, List paths) {
        this.gifPlayer = gifPlayer;
        this.total = total;
        this.callback = callback;
        this.paths = paths;
    }

    @Override
    public void onSuccess(Object object) {
        if (gifPlayer.completedCount == total) {
            gifPlayer.loading = false;
            callback.onSuccess(null);
            gifPlayer.stopGrabber();
        } else {
            // current batch done, request the next five frames
            if (gifPlayer.completedCount == gifPlayer.batchEnd) {
                gifPlayer.batchStart = gifPlayer.batchEnd;
                // e.g. total 12 after the first batch: batchStart 5, batchEnd 10.
                gifPlayer.batchEnd = Math.min(gifPlayer.batchStart + 5, total);
                List<String> tmp = paths.subList(gifPlayer.batchStart, gifPlayer.batchEnd);
                Logger.logInfo(GifPlayer.TAG, " grabber s " + gifPlayer.batchStart + " e " + gifPlayer.batchEnd + " s " + total);
                // Later batches are requested with no callback of their own.
                gifPlayer.frameGrabber.grabFrames(tmp, null);
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {
        gifPlayer.loading = false;
        callback.onFailure(t);

    }

    @Override
    public void onProgress(Object... args) {
        callback.onProgress(args);
        gifPlayer.completedCount++;
        // Finishing a batch here triggers either the next request or the final success.
        if (gifPlayer.completedCount == gifPlayer.batchEnd)
            onSuccess(null);
    }
}

/*
 * Events a GifMakeTask reports: progress, an error with its cause, pause and finish.
 */
package com.fenvidor.media.gifmaker.make;

public interface TaskListener {
    void onProgress(GifMakeTask task);

    void onError(GifMakeTask task, Throwable throwable);

    void onPaused(GifMakeTask task);

    void onFinished(GifMakeTask task);
}

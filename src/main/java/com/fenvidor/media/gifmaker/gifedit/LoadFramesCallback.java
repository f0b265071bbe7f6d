/*
 * Completion callback for adding frames that counts progress reports. When every source has
 * reported, the prepared newFrames are appended to the fragment's frames and pushed to the
 * adapter.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.ProgressDialog;

import com.fenvidor.media.gifmaker.util.ResultCallback;

import java.util.List;

class LoadFramesCallback implements ResultCallback<Object> {
    final GifFrameFragment fragment;
    private final ProgressDialog progressDialog;
    private final List newFrames;
    private final List sources;

    /**
     * Number of progress reports received so far; reaching the size of sources triggers onSuccess.
     */
    int loadedCount;

    LoadFramesCallback(final GifFrameFragment fragment, final ProgressDialog progressDialog, final List newFrames, final List sources) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.newFrames = newFrames;
        this.sources = sources;
        this.loadedCount = 0;
    }

    @Override
    public void onSuccess(Object obj) {
        // The dialog is optional and is dismissed only when one was given.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.fragment.frames.addAll(this.newFrames);
        this.fragment.adapter.setFrames(this.fragment.frames);
    }

    // Completes once every source has reported progress
    @Override
    public void onProgress(Object... objArr) {
        this.loadedCount++;
        // Exact equality is used: with 3 sources the third report completes, and an empty source
        // list never completes through this path.
        if (this.loadedCount == this.sources.size()) {
            onSuccess(null);
        }
    }

    @Override
    public void onFailure(Throwable th) {
        // On failure the dialog closes and newFrames are not added.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}

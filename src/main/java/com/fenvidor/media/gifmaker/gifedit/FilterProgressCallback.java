/*
 * Progress callback for filtering frames. Each progress report carries a frame identifier and its
 * result; it advances the bar and counter, and identifiers whose result is null are recorded. On
 * success the recorded frames are dropped from gifInfo, the surviving list is pushed to both the
 * worker and the frame adapter, and the info text is refreshed.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.util.Logger;
import com.fenvidor.media.gifmaker.util.ResultCallback;

import java.util.List;

class FilterProgressCallback implements ResultCallback {
    final GifEditActivity activity;
    /**
     * Identifiers whose filtering returned null, collected by onProgress and consumed by
     * refreshFrames.
     */
    private final List failedUris;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private final int totalCount;
    /**
     * When this contains a reported identifier, that report selects the first frame and hides the
     * preview spinner.
     */
    private final String previewUri;
    private final ProgressBar previewProgress;

    FilterProgressCallback(final GifEditActivity gifEditActivity, final List failedUris, final ProgressBar progressBar, final TextView progressText, final int totalCount, final String previewUri, final ProgressBar previewProgress) {
        this.activity = gifEditActivity;
        this.failedUris = failedUris;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.totalCount = totalCount;
        this.previewUri = previewUri;
        this.previewProgress = previewProgress;
    }

    @Override
    public void onSuccess(Object gifInfo) {
        refreshFrames((GifInfo) gifInfo);
    }

    public void refreshFrames(final GifInfo gifInfo) {
        Logger.logInfo("GifEditActivity", " filter time " + (System.currentTimeMillis() - this.activity.startTime));
        if (this.failedUris.size() > 0) {
            // Drop every frame whose filtering produced no result
            for (String identifier : (List<String>) this.failedUris) {
                // Each failed identifier removes only the last frame with that URI, scanning from
                // the end. With frames [a, b, a] and failure a, index 2 goes and index 0 stays.
                int size = this.activity.gifInfo.mGifFrames.size();
                while (size > 0) {
                    if (this.activity.gifInfo.mGifFrames.get(size - 1).mFrameUri.equals(identifier)) {
                        this.activity.gifInfo.mGifFrames.remove(size - 1);
                        break;
                    }
                    size--;
                }
            }
        }
        this.progressBar.setVisibility(View.GONE);
        // Worker and adapter receive the same list reference after the removals, so both see the
        // pruned frames.
        this.activity.worker.setFrames(this.activity.gifInfo.mGifFrames);
        this.activity.frameAdapter.setFrames(this.activity.gifInfo.mGifFrames);
        if (this.progressText != null) {
            this.progressText.setText(R.string.edit);
        }
        this.activity.updateInfoText(false);
    }

    @Override
    public void onProgress(Object... values) {
        // values[0] is the frame identifier and values[1] its result. A null result marks the
        // frame as failed but still counts as progress.
        if (values[1] == null) {
            this.failedUris.add(values[0].toString());
        }
        this.progressBar.incrementProgressBy(1);
        // The counter text shows the bar's progress against totalCount, for example 3/40.
        int progress = this.progressBar.getProgress();
        if (this.progressText != null) {
            this.progressText.setText(progress + "/" + this.totalCount);
        }
        if (this.previewUri != null && this.previewUri.contains(values[0].toString())) {
            this.activity.selectFrame(0);
            this.previewProgress.setVisibility(View.GONE);
        }
        // Only reports that leave progress below 10 refresh the adapter, so the first frames show
        // up early while later reports skip the refresh.
        if (progress < 10) {
            this.activity.frameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Throwable th) {
        // Failure only shows a long toast; the bars and the failed list are left as they are.
        Toast.makeText(this.activity, R.string.ERROR_GRAB_FRAMES, Toast.LENGTH_LONG).show();
    }
}

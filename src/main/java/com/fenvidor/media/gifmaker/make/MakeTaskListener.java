/*
 * Events a GifMakeTask reports: queued, updated, finished, or failed with a cause.
 */
package com.fenvidor.media.gifmaker.make;

public interface MakeTaskListener {
	void onTaskQueued(GifMakeTask task);

	void onTaskFinished(GifMakeTask task);

	void onTaskFailed(GifMakeTask task, Throwable error);

	void onTaskUpdated(GifMakeTask task);
}

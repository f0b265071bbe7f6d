/*
 * Callbacks for a DownloadTask's lifecycle: start, finish, cancel, or an error with its Throwable.
 */
package com.fenvidor.media.gifmaker.util.down;

public interface DownloadListener {
	void onStart(DownloadTask task);
	void onFinish(DownloadTask task);
	void onCancel(DownloadTask task);
	void onError(DownloadTask task, Throwable err);
}

/*
 * Binder interface that starts, pauses, resumes or cancels a download keyed by its URL, and stops
 * the service.
 */
package com.fenvidor.media.gifmaker.util.down;

import android.os.IInterface;

public interface IDownloadService extends IInterface {
	void startDownload(String url);
	void pauseDownload(String url);
	void resumeDownload(String url);
	void cancelDownload(String url);
	void stopService();
}

package com.fenvidor.media.gifmaker.download;

/**
 * Receives completion, progress and error callbacks for a download, each keyed by its int download
 * id.
 */
public interface DownloadListener {

    /**
     * download complete 
     * @param downloadId download id
     */
    public void onComplete(int downloadId);

    /**
     * download progress change
     * @param downloadId download id
     * @param downloadedBytes downloaded bytes
     * @param totalBytes total bytes
     * @param progress progress
     */
    public void onProgress(int downloadId, long downloadedBytes, long totalBytes, int progress);

    /**
     * download error
     * @param downloadId download id
     * @param errorCode error code
     * @param errorMessage error message
     */
    public void onError(int downloadId, int errorCode, String errorMessage);
    
}

/*
 * Holds one download's URL, target file, retry policy and listener for DownloadEngine. The setters
 * return this so calls can be chained.
 */
package com.fenvidor.media.gifmaker.download;

import com.fenvidor.media.gifmaker.download.retry.DefaultRetryPolicy;
import com.fenvidor.media.gifmaker.download.retry.RetryPolicy;

import java.io.File;

/**
 * One file to fetch: the URL, the file it is saved to, its retry policy and listener.
 */
public class DownloadRequest {
    /**
     * Package-private because DownloadEngine.enqueue assigns it; it is 0 until then.
     */
    int downloadId;
    private final String url;
    private final File destination;
    /**
     * Each request starts with its own DefaultRetryPolicy, so retry state is shared only if one
     * policy object is set on several requests.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private DownloadListener listener;

    public DownloadRequest(String url, File destination) {
        this.url = url;
        this.destination = destination;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getUrl() {
        return url;
    }

    public File getDestination() {
        return destination;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public DownloadListener getDownloadListener() {
        return listener;
    }
}

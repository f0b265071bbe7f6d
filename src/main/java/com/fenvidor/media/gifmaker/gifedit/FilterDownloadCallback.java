/*
 * Receives the answer to the download prompt. On success, it starts the filter archive download
 * with the owning listener's activity as context, chaining a FilterUnzipCallback that carries the
 * same adapter. Progress and failure reports do nothing, so no download starts unless onSuccess is
 * called.
 */
package com.fenvidor.media.gifmaker.gifedit;

import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.download.DownloadHelper;
import com.fenvidor.media.gifmaker.util.ResultCallback;

class FilterDownloadCallback implements ResultCallback {
    final FilterClickListener owner;
    private final FilterAdapter filterAdapter;

    FilterDownloadCallback(FilterClickListener filterClickListener, FilterAdapter filterAdapter) {
    	owner = filterClickListener;
		this.filterAdapter = filterAdapter;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to String; a result of any other type throws ClassCastException.
        onDownloaded((String) result);
    }

    public void onDownloaded(String fileName) {
        DownloadHelper.downloadFile(owner.activity, "http://downloads.example/files/filter_1.zip", new FilterUnzipCallback(this, filterAdapter));
        AnalyticsTracker.sendEvent("DecorateFragment", "Download", "filter");
    }

    @Override
    public void onProgress(Object... values) {
    }

    @Override
    public void onFailure(Throwable t) {
    }
}

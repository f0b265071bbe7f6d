/*
 * Last step of the filter download chain: once the archive has been unpacked, it tells the filter
 * adapter to redraw so the new icons appear.
 */
package com.fenvidor.media.gifmaker.gifedit;

import com.fenvidor.media.gifmaker.util.SuccessCallback;

class FilterUnzipCallback implements SuccessCallback {
    final FilterDownloadCallback owner;
    private final FilterAdapter filterAdapter;

    FilterUnzipCallback(FilterDownloadCallback filterDownloadCallback, FilterAdapter filterAdapter) {
    	owner = filterDownloadCallback;
		this.filterAdapter = filterAdapter;
    	
    }

    @Override
    public void onSuccess(Object result) {
        onUnzipped((String) result);
    }

    public void onUnzipped(String folder) {
        // A null folder leaves the adapter untouched, so the strip keeps its earlier contents.
        if (folder != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }
}

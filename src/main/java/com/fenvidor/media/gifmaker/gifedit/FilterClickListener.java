/*
 * Shows the filter strip under the sheets title. When the filters folder is absent on disk, it
 * also asks whether to download the icons. A yes hands off to FilterDownloadCallback, which
 * downloads and unzips them and then refreshes filterAdapter.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.view.HorizontalListView;

import java.io.File;

class FilterClickListener implements View.OnClickListener {
    final GifEditActivity activity;
    private final TextView titleText;
    private final HorizontalListView filterList;
    private final FilterAdapter filterAdapter;

    FilterClickListener(GifEditActivity gifEditActivity, TextView textView, HorizontalListView horizontalListView, FilterAdapter filterAdapter) {
    	this.activity =  gifEditActivity;
		this.titleText = textView;
		this.filterList = horizontalListView;
		this.filterAdapter = filterAdapter;
		
    }

    @Override
    public void onClick(View arg0) {
        this.titleText.setText(R.string.sheets);
        // The strip is made visible before the folder check, so it appears even while the icons
        // are absent.
        this.filterList.setVisibility(HorizontalListView.VISIBLE);
        if (!new File(GifApp.getFiltersDir()).exists()) {
            AppHelper.showConfirmDialog(activity, "download_filter", "Filter Icons donot have been download \n Download them now?", new FilterDownloadCallback(this, filterAdapter));
        }
        // The event is sent whether or not the download prompt appeared.
        AnalyticsTracker.sendEvent("GifFrameBase" + activity.gifInfo.mediaType, "filter", "frame_edit");
    }
}

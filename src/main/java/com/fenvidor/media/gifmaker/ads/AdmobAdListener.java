/*
 * Reacts to Admob banner events for one placement. A load reveals and raises the close button
 * passed in as view, and a failure only logs a readable error. An open is sent to analytics as a
 * click under PREFIX_ADMOB plus the placement.
 */
package com.fenvidor.media.gifmaker.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.util.Logger;

class AdmobAdListener extends AdListener {

	final AdmobControl control;
	private final View view;
	private final String placement;

	AdmobAdListener(AdmobControl control, View view, String placement) {
		this.control = control;
		this.view = view;
		this.placement = placement;
	}

	/**
	 * Brings the close button above the banner once there is an ad to close.
	 */
	@Override
	public void onAdLoaded() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.bringToFront();
		}

		Logger.logDebug("AdmobControl", "onAdLoaded admob " + placement);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Logger.logDebug("AdmobControl", "onAdFailedToLoad admob " + errorText(errorCode));
	}

	@Override
	public void onAdOpened() {
		AnalyticsTracker.sendEvent(AnalyticsTracker.CATEGORY_ADVIEW, AnalyticsTracker.PREFIX_ADMOB + placement,
				"click");
		Logger.logDebug("AdmobControl", "onAdOpened admob " + placement);
	}

	/**
	 * Maps the four known error codes to text; any other code yields an empty string.
	 */
	private String errorText(int errorCode) {
		String errText = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errText = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errText = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errText = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errText = "No fill";
			break;
		}

		return errText;
	}

}

/*
 * Receives callbacks for one native ad and acts on them with the context, parent and placement
 * captured at creation. An error whose code is 1001 falls back to a banner through
 * AdControl.showBanner. A load for this same object binds it according to its list mode, and b()
 * records a click in analytics.
 */
package com.fenvidor.media.gifmaker.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.a_2;
import com.facebook.ads.b;
import com.facebook.ads.c;
import com.facebook.ads.j;
import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.util.Logger;

class NativeAdListener implements c {

	private final Context context;
	private final ViewGroup viewGroup;
	private final String placement;
	private final j nativeAd;
	private final int listViewMode;

	NativeAdListener(Context context, ViewGroup viewGroup, String placement, j nativeAd, int listViewMode) {
		this.context = context;
		this.viewGroup = viewGroup;
		this.placement = placement;
		this.nativeAd = nativeAd;
		this.listViewMode = listViewMode;
	}

	@Override
	public void a(a_2 ad, b error) {
		Logger.logDebug("NativeControl", " nativeAd 1  " + error.a());
		if (error.a() == 1001) {
			// The cast requires context to be an Activity here.
			AdControl.getInstance().showBanner((Activity) context, viewGroup, placement);
		}

	}

	@Override
	public void a(a_2 ad) {
		// Identity check: callbacks for any other object are ignored.
		if (ad == nativeAd) {
			Logger.logDebug("NativeControl", " nativeAd 1  ");
			switch (listViewMode) {
			case 0:
			case 1:
				NativeAdControl.bindIconAd((j) ad, listViewMode, viewGroup, context);
				break;

			default:
				NativeAdControl.bindNativeAd((j) ad, listViewMode, viewGroup, context);

			}
			if (viewGroup != null) {
			}
		}

	}

	@Override
	public void b(a_2 ad) {
		AnalyticsTracker.sendEvent(AnalyticsTracker.CATEGORY_ADVIEW, AnalyticsTracker.PREFIX_FB + placement,
				"click");
	}

}

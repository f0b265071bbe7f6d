package com.fenvidor.media.gifmaker.common.ads;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.facebook.ads.i;
import com.facebook.ads.j;
import com.facebook.ads.k;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.NetworkUtil;

/**
 * Base list adapter that owns at most one native ad and the view built for it.
 */
public abstract class FacebookNativeAdAdapter extends BaseAdapter {

	protected Context context;
	protected i nativeAd;
	protected int adCount = 2;
	protected View adView = null;
	/** Row of the ad; -1 while there is none. */
	protected int adPosition = -1;

	public FacebookNativeAdAdapter(Context context, int adCount) {
		this.context = context;
		this.adCount = adCount;
		// A request is made only when stickers are ready and a network is available. Otherwise
		// nativeAd and adView stay null.
		if (GifApp.getStickersReady()) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				this.nativeAd = FacebookNativeAdLoader.loadNativeAd(context,
						this, 1);
			}
		}
	}

	/**
	 * Null is ignored. Any other previous ad gets w() and the list is refreshed before the new one
	 * is bound, so no row keeps the old ad.
	 */
	public synchronized void bindNativeAd(i nativeAd) {
		if (nativeAd != null) {
			if (this.nativeAd != null && this.nativeAd != nativeAd) {
				this.nativeAd.w();
				this.nativeAd = null;
				this.notifyDataSetChanged();
			}
			this.nativeAd = nativeAd;
			// The colors are ARGB with full alpha.
			k adViewAttributes = new k()
					.a(0xFFCCCCCC).b(0xFFFFFFFF).c(0xFF00FFFF);
			adView = j.a(context, nativeAd,
					j.a.HEIGHT_300, adViewAttributes);
			this.notifyDataSetChanged();
		}
	}
}

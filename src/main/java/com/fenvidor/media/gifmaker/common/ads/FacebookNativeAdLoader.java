/*
 * Creates a native ad for a fixed placement and registers a callback object whose methods bind a
 * delivered ad into the given adapter, log errors and send a click event. It then calls b() on the
 * ad and returns it, or returns null when there is no context.
 */
package com.fenvidor.media.gifmaker.common.ads;

import android.content.Context;

import com.facebook.ads.AdView;
import com.facebook.ads.a_2;
import com.facebook.ads.b;
import com.facebook.ads.c;
import com.facebook.ads.i;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.util.AppLogger;

public class FacebookNativeAdLoader {
	private static final String TAG = FacebookNativeAdLoader.class
			.getSimpleName();

	private AdView adView = null;

	public static i loadNativeAd(Context context,
			final FacebookNativeAdAdapter adapter, int type) {
		// Without a context, nothing is created and the adapter receives no ad.
		if (context == null) {
			return null;
		}

		final i ad = new i(context,
				"YOUR_FACEBOOK_PLACEMENT_ID");
		ad.a(new c() {
			@Override
			public void a(a_2 loadedAd) {
				if (loadedAd != ad) {
				}
				// With a null adapter the ad is still created, but the delivered ad is never bound
				// anywhere.
				if (adapter != null) {
					adapter.bindNativeAd((i) loadedAd);
				}
			}

			@Override
			public void a(a_2 loadedAd, b error) {
				AppLogger.debug(TAG, "NativeAd Error : " + error.b());
			}

			@Override
			public void c(a_2 loadedAd) {
			}

			@Override
			public void b(a_2 loadedAd) {
				// The event is labelled with the Facebook prefix plus "adapter" rather than a
				// per-screen name.
				Analytics.sendEvent(Analytics.adviewCategory, Analytics.fbPrefix
						+ "adapter", "click");
			}
		});

		ad.b();
		return ad;
	}
}

/*
 * Builds an AdMob smart banner inside a given container, shows the supplied close view once an ad
 * arrives, and reports ad opens to Analytics under the banner name. Each loadBanner call creates a
 * new AdView and keeps only the newest, so pause and resume act on that one alone. The ad request
 * carries the user's stored gender and an estimated birth year when these preferences are set.
 */
package com.fenvidor.media.gifmaker.common.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.util.AppLogger;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdmobBannerAd {
	private static final String TAG = AdmobBannerAd.class.getSimpleName();

	private static AdmobBannerAd instance;

	public static AdmobBannerAd getInstance() {
		if (instance == null) {
			instance = new AdmobBannerAd();
		}
		return instance;
	}

	/**
	 * Holds the most recent banner; it is null until loadBanner runs with a non-null container.
	 */
	private AdView adView = null;

	@SuppressWarnings("deprecation")
	public void loadBanner(final FrameLayout bannerContainer,
			final View bannerView, final String name) {
		AppLogger.debug(TAG, "initBannerAdmob admob " + adView);
		// A null container does nothing and leaves any earlier AdView in place.
		if (bannerContainer != null) {
			MobileAds.initialize(bannerContainer.getContext(),
					"YOUR_ADMOB_APP_ID");

			adView = new AdView(bannerContainer.getContext());
			adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setVisibility(View.VISIBLE);
			adView.setBackgroundResource(R.drawable.banner);
			adView.setAdListener(new AdListener() {

				// Maps codes 0 to 3 to text for the log; any other code gives an empty string.
				private String errorMessage(final int errorCode) {
					String err = "";
					switch (errorCode) {
					case 0:
						err = "Internal error";
						break;
					case 1:
						err = "Invalid request";
						break;
					case 2:
						err = "Network Error";
						break;
					case 3:
						err = "No fill";
						break;
					default:
						break;
					}

					return err;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					AppLogger.debug(TAG, "onAdFailedToLoad admob " + errorMessage(errorCode));
				}

				@Override
				public void onAdLoaded() {
					// The close view appears only after a successful load, so it stays hidden
					// while the container is still empty.
					if (bannerView != null) {
						bannerView.setVisibility(View.VISIBLE);
						bannerView.bringToFront();
					}

					AppLogger.debug(TAG, "onAdLoaded admob " + name);

				}

				@Override
				public void onAdOpened() {
					// Counted as a click: the event label is the AdMob prefix followed by the
					// banner name.
					Analytics.sendEvent(Analytics.adviewCategory,
							Analytics.admobPrefix + name, "click");
					AppLogger.debug(TAG, "onAdOpened admob " + name);
				}
			});

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			// Added after the close view, so it draws on top of it until onAdLoaded brings the
			// close view to the front.
			bannerContainer.addView(adView, params);

			// Create an ad request.
			AdRequest.Builder adRequest = new AdRequest.Builder();

			int gender =  PrefsDialogHelper.getGender(adView.getContext());
			int age = PrefsDialogHelper.getAge(adView.getContext());

			// A value of 0 in either preference means unset, and that field is left out of the
			// request.
			if (gender != 0) {
				adRequest.setGender(gender);
			}

			if (age != 0) {
				// Age is treated as a decade index; for example, age 3 gives the current year
				// minus 35.
				int birthday = Calendar.getInstance().get(Calendar.YEAR) - (age * 10) - 5;
				adRequest.setBirthday(new GregorianCalendar(
						birthday, 1, 1).getTime());
			}

			AdRequest request = adRequest.build();
			adView.loadAd(request);
		}
	}

	public void resume() {
		AppLogger.info(TAG, " resume admob " + adView);
		// Does nothing before the first successful loadBanner.
		if (adView != null) {
			adView.resume();
		}
	}

	public void pause() {
		AppLogger.info(TAG, " pause admob " + adView);
		if (adView != null) {
			adView.pause();
		}
	}
}

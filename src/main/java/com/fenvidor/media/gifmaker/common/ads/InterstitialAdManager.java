/*
 * Loads an AdMob interstitial for an activity and shows it on request while GifApp.appReady is
 * false. Opening or closing the ad sets appReady to true, so later showInterstitial calls return
 * false unless appReady is cleared elsewhere. load always calls reset first, dropping any previous
 * ad reference before a new request is made.
 */
package com.fenvidor.media.gifmaker.common.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.util.AppLogger;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class InterstitialAdManager {

	private static final String TAG = InterstitialAdManager.class
			.getSimpleName();

	private static InterstitialAdManager instance;

	public static InterstitialAdManager getInstance() {
		if (instance == null) {
			instance = new InterstitialAdManager();
		}
		return instance;
	}

	/**
	 * Only the newest interstitial is held; reset clears both references.
	 */
	private InterstitialAd admobInterstitial = null;
	private net.daum.adam.publisher.b adamInterstitial = null;

	private void loadAdmobInterstitial(Activity activity) {
		AppLogger.info(TAG, " initInterstitialAdmob ");
		admobInterstitial = new InterstitialAd(activity);
		admobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		admobInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Sets appReady on close as well as on open, so the flag ends up true even if only
				// one of the two callbacks fires.
				GifApp.appReady = true;
				AppLogger.debug(TAG, "onAdClosed mAdmobInterstitial ");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				AppLogger.debug(TAG, " onAdFailedToLoad mAdmobInterstitial "
						+ errorCode);
			}

			@Override
			public void onAdLoaded() {
				AppLogger.debug(TAG, " onAdLoaded mAdmobInterstitial ");
			}

			@Override
			public void onAdOpened() {
				AppLogger.debug(TAG, "onAdOpened mAdmobInterstitial ");
				
				GifApp.appReady = true;
				Analytics.sendEvent(Analytics.adviewCategory,
						Analytics.admobInterstitial, "open");
			}
		});

		// Create an ad request.
		AdRequest.Builder adRequest = new AdRequest.Builder();

		int gender = PrefsDialogHelper.getGender(activity);
		int age = PrefsDialogHelper.getAge(activity);

		// Uses the same preference handling as the banners: 0 means unset, and age becomes the
		// current year minus age times ten, minus 5.
		if (gender != 0) {
			adRequest.setGender(gender);
		}

		if (age != 0) {
			int birthday = Calendar.getInstance().get(Calendar.YEAR)
					- (age * 10) - 5;
			adRequest.setBirthday(new GregorianCalendar(birthday, 1, 1).getTime());
		}

		admobInterstitial.loadAd(adRequest.build());

	}

	public void load(Activity activity, String country) {
		reset();

		if ("".contains(country)) {
			loadAdmobInterstitial(activity);
		} else {
			loadAdmobInterstitial(activity);
		}
	}

	/**
	 * Returns true only when a show call was made. The Adam path counts as shown as soon as its
	 * object exists, while AdMob also needs isLoaded. An AdMob ad that has not finished loading
	 * returns false and is not retried here.
	 */
	public boolean showInterstitial() {
		boolean isShown = false;
		if (!GifApp.appReady) {
			if (adamInterstitial != null) {
				AppLogger.info(TAG, " displayInterstitial mAdamInterstitial "
						+ adamInterstitial.a());
				adamInterstitial.b();
				isShown = true;
			} else if (admobInterstitial != null) {
				AppLogger.info(TAG, " displayInterstitial mAdmobInterstitial "
						+ admobInterstitial.isLoaded());
				if (admobInterstitial.isLoaded()) {
					admobInterstitial.show();
					isShown = true;
				}
			}
		}

		return isShown;
	}

	/**
	 * After reset, showInterstitial returns false until load builds a new ad.
	 */
	public void reset() {

		if (adamInterstitial != null) {
			adamInterstitial = null;
		}
		if (admobInterstitial != null) {
			admobInterstitial = null;
		}

	}
}

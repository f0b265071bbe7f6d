/*
 * Builds an Adam banner view in a given container using the stored gender and age, shows the close
 * view once an ad loads, and reports clicks to Analytics. When an Adam ad fails, the view pauses
 * itself and calls AdManager.resetCycle, which hands the rotation to AdMob and resumes the AdMob
 * banner. isInitialized lets AdManager's handler switch to Adam only after a view exists.
 */
package com.fenvidor.media.gifmaker.common.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.util.AppLogger;

import java.util.Calendar;

import net.daum.adam.publisher.AdView;

public class DaumBannerAd {
	private static final String TAG = DaumBannerAd.class.getSimpleName();

	private static final String CLIENT_ID = "YOUR_ADAM_CLIENT_ID";

	private static DaumBannerAd instance;

	public static DaumBannerAd getInstance() {
		if (instance == null) {
			instance = new DaumBannerAd();
		}
		return instance;
	}

	/**
	 * Holds the most recent view; each loadBanner replaces it, and pause, resume and isInitialized
	 * look only at this one.
	 */
	private AdView adView = null;

	public DaumBannerAd() {
	}

	@SuppressWarnings("deprecation")
	public void loadBanner(final FrameLayout bannerContainer,
			final View bannerView, final String name) {
		AppLogger.info(TAG, " initBannerAdam " + adView);
		if (bannerContainer != null) {
			adView = new AdView(bannerContainer.getContext());
			adView.setClientId(CLIENT_ID);
			adView.setRequestInterval(30);
			adView.setAdCache(false);

			adView.setVisibility(View.VISIBLE);

			int gender = PrefsDialogHelper.getGender(bannerContainer
					.getContext());
			int age = PrefsDialogHelper.getAge(bannerContainer.getContext());

			net.daum.adam.publisher.a adInfo = new net.daum.adam.publisher.a();
			// Gender 1 becomes "M" and 2 becomes "F"; any other value sets nothing.
			if (gender == 1) {
				adInfo.a("M");
			} else if (gender == 2) {
				adInfo.a("F");
			}

			if (age != 0) {
				// Uses the same decade estimate as the AdMob banner, written as the year followed
				// by four dashes; for example, age 2 gives the current year minus 25, then "----".
				int birthday = Calendar.getInstance().get(Calendar.YEAR) - (age * 10) - 5;
				adInfo.b(birthday + "----");
			}

			adView.setAdInfo(adInfo);

			adView.setOnAdClickedListener(new AdView.b() {
				@Override
				public void a() {
					Analytics.sendEvent(Analytics.adviewCategory,
							Analytics.adamPrefix + name, "click");
				}
			});

			// On failure the banner pauses itself and gives the next five rotating slots to AdMob
			// through resetCycle.
			adView.setOnAdFailedListener(new AdView.d() {
				@Override
				public void a(
						net.daum.adam.publisher.impl.c errorCode, String msg) {
					pause();
					AdManager.getInstance().resetCycle(0);
				}
			});

			adView.setOnAdLoadedListener(new AdView.e() {
				@SuppressWarnings("deprecation")
				@Override
				public void a() {
					AppLogger.info("adam", "OnAdLoaded adam " + name);

					if (bannerView != null) {
						bannerView.setVisibility(View.VISIBLE);
						bannerView.bringToFront();
					}
				}
			});

			adView.setOnAdWillLoadListener(new AdView.f() {
			});

			adView.setOnAdClosedListener(new AdView.c() {
				@Override
				public void a() {
				}
			});

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			// Added after the close view, so the ad draws over it until the loaded callback brings
			// the close view to the front.
			bannerContainer.addView(adView, params);
		}
	}

	/**
	 * Becomes true after the first loadBanner with a non-null container and stays true afterwards.
	 */
	public boolean isInitialized() {
		AppLogger.info(TAG, " initialized " + adView);
		return adView != null;
	}

	public void resume() {
		AppLogger.info(TAG, " resume " + adView);
		if (adView != null) {
			adView.f();
		}
	}

	public void pause() {
		AppLogger.info(TAG, " pause " + adView);
		if (adView != null) {
			adView.e();
		}
	}
}

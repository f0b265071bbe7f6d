/*
 * Places a banner container with a hidden close button into a given layout, picks AdMob or Adam
 * (DaumBannerAd) to fill it, and records the pick in admobActive so that pause and resume reach
 * only that network. The Adam/AdMob rotation counters are static and shared across all showBanner
 * calls. resetCycle and the handler can later move the rotation or the active network.
 * Interstitial loading and showing are passed on to InterstitialAdManager, together with the
 * device country.
 */
package com.fenvidor.media.gifmaker.common.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.AppLogger;

public class AdManager {
	private static final String TAG = AdManager.class.getSimpleName();

	private static AdManager instance;

	/**
	 * Lazily created on the first call and reused afterwards; the same object holds admobActive
	 * and the handler.
	 */
	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	private static int adamCount = 0;
	private static int admobCount = 0;

	/**
	 * True when the last banner loaded or switched to is AdMob; pause and resume read it to choose
	 * which banner singleton to drive.
	 */
	private boolean admobActive = true;

	/**
	 * Message what 0 switches to AdMob; what 1 switches to Adam only when an Adam view exists,
	 * otherwise nothing changes and AdMob stays active.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				DaumBannerAd.getInstance().pause();
				AdmobBannerAd.getInstance().resume();
				admobActive = true;
			} else if (msg.what == 1) {
				if (DaumBannerAd.getInstance().isInitialized()) {
					AdmobBannerAd.getInstance().pause();
					DaumBannerAd.getInstance().resume();
					admobActive = false;
				}
			}
		}
	};

	/**
	 * Sets adamCount to 5 so the next rotating showBanner call skips Adam. AdMob then serves five
	 * calls before both counts return to 0. For example, after an Adam failure, calls 1 to 5 load
	 * AdMob and call 6 loads Adam again.
	 */
	public void resetCycle(int count) {
		adamCount = 5;
		admobCount = 0;
		AdmobBannerAd.getInstance().resume();
	}

	public void loadInterstitial(Activity activity) {
		String country;
		// Uses the locale list from N on and the older single locale field before that; either way
		// the country of the primary locale is taken.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			country = activity.getResources().getConfiguration().getLocales()
					.get(0).getCountry();
		} else {
			country = activity.getResources().getConfiguration().locale
					.getCountry();
		}
		AppLogger.info(TAG, " country " + country);

		InterstitialAdManager.getInstance().load(activity, country);
	}

	/**
	 * Each call adds a new container to bannerLayout, so repeated calls add more containers rather
	 * than replacing the earlier one.
	 */
	public void showBanner(final Activity activity,
			final ViewGroup bannerLayout, final String name) {
		AppLogger.info(TAG, " onRestart adControl ");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final FrameLayout bannerContainer = new FrameLayout(activity);
		bannerLayout.addView(bannerContainer, params);
		final ImageView close = new ImageView(activity);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setBackgroundColor(Color.parseColor("#44000000"));
		// Stays hidden until a banner's load callback makes it visible and brings it to the front.
		close.setVisibility(View.GONE);
		// Hides the whole container, ad included, but does not pause the ad.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bannerContainer != null) {
					bannerContainer.setVisibility(View.GONE);
				}
			}
		});

		// Gives a 24 dp square button; for example, at density 2.0 it is 48 by 48 pixels.
		float density = GifApp.getDensity(activity);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				(int) (24 * density), (int) (24 * density));
		closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
		bannerContainer.addView(close, closeParams);

		String country;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			country = activity.getResources().getConfiguration().getLocales()
					.get(0).getCountry();
		} else {
			country = activity.getResources().getConfiguration().locale
					.getCountry();
		}

		// A null country skips the rotation and loads AdMob.
		if (country != null) {
			if ("".contains(country)) {
				// Five Adam banners, then five AdMob banners, then start over
				if (adamCount < 5) {
					DaumBannerAd.getInstance().loadBanner(bannerContainer,
							close, name);

					admobActive = false;
					// Counts Adam loads toward the five-load limit checked above.
					adamCount++;
				} else {
					AdmobBannerAd.getInstance().loadBanner(bannerContainer,
							close, name);

					admobCount++;
					if (admobCount >= 5) {
						adamCount = 0;
						admobCount = 0;
					}

					admobActive = true;
				}
			} else {
				// Outside the rotation branch, AdMob is loaded and the counters are left
				// untouched.
				AdmobBannerAd.getInstance().loadBanner(bannerContainer, close,
						name);
				admobActive = true;
			}
		} else {
			AdmobBannerAd.getInstance().loadBanner(bannerContainer, close, name);
			admobActive = true;
		}
	}

	public boolean showInterstitial() {
		return InterstitialAdManager.getInstance().showInterstitial();
	}

	public void resume() {
		// Only the network recorded in admobActive is resumed; the other one is not touched.
		if (!admobActive) {
			DaumBannerAd.getInstance().resume();
		} else {
			AdmobBannerAd.getInstance().resume();
		}
	}

	public void pause() {
		if (!admobActive) {
			DaumBannerAd.getInstance().pause();
		} else {
			AdmobBannerAd.getInstance().pause();
		}
	}
}

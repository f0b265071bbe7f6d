/*
 * Picks and drives the banner network for the app. A process-wide singleton builds a banner frame
 * with a hidden close button, then hands it to AdamControl or AdmobControl, chosen by the device
 * country and a pair of static show counters. The admobActive flag records which network got the
 * last banner, so resume and pause reach the right one. AdHandler and fallBackToAdmob can change
 * that choice later.
 */
package com.fenvidor.media.gifmaker.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.Logger;

public class AdControl {

	private static AdControl instance = null;

	/**
	 * Created lazily on the first call and shared afterward.
	 */
	public static AdControl getInstance() {
		if (instance == null) {
			instance = new AdControl();
		}
		return instance;
	}

	/**
	 * These are static, so the rotation counts survive across activities and calls.
	 */
	private static int adamShowCount = 0;
	private static int admobShowCount = 0;
	/**
	 * Selects which control resume() and pause() forward to.
	 */
	boolean admobActive = true;
	Handler handler = new AdHandler(this);

	public void initAds(Activity activity) {
		final String country = activity.getResources().getConfiguration().locale.getCountry();

		Logger.logInfo("AdControl", " country " + country);
		AdPreloader.getInstance().init(activity, country);

	}

	public boolean isAdReady() {
		return AdPreloader.getInstance().isReady();
	}

	public void showBanner(Activity activity, ViewGroup mainLayout, String placement) {
		Logger.logInfo("AdControl", " onRestart adControl ");

		LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		final FrameLayout layout = new FrameLayout(activity);
		// Wrap-content height lets the frame take the banner's height.
		mainLayout.addView(layout, frameParams);

		ImageView closeButton = new ImageView(activity);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeButton.setBackgroundColor(Color.parseColor("#44000000"));
		// Stays hidden until a loaded listener makes it visible and brings it to the front.
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new CloseButtonListener(this, layout));

		float density = GifApp.getDensity(activity);
		// Converts 24 dp to pixels: a density of 2.0 gives 48.
		int closeSize = (int) ((float) density * 24);

		FrameLayout.LayoutParams bParams = new FrameLayout.LayoutParams(closeSize, closeSize);
		bParams.gravity = Gravity.TOP | Gravity.RIGHT;

		layout.addView(closeButton, bParams);

		String country = activity.getResources().getConfiguration().locale.getCountry();
		if (country != null) {
			// Korean locales alternate networks: five Adam banners, then five Admob banners, after
			// which both counters reset to zero and the cycle restarts.
			if ("KR".equals(country)) {
				if (adamShowCount < 5) {
					AdamControl.getInstance().initBanner(layout, closeButton, placement);
					adamShowCount++;
					admobActive = false;
				} else {
					AdmobControl.getInstance().initBanner(layout, closeButton, placement);
					admobShowCount++;
					if (admobShowCount >= 5) {
						adamShowCount = 0;
						admobShowCount = 0;
					}
					admobActive = true;
				}
			} else {
				AdmobControl.getInstance().initBanner(layout, closeButton, placement);
				admobActive = true;
			}
		} else {
			AdmobControl.getInstance().initBanner(layout, closeButton, placement);
			admobActive = true;
		}

	}

	/**
	 * Setting adamShowCount to 5 sends the next Korean showBanner call to Admob.
	 */
	public void fallBackToAdmob(int timeOut) {
		// Skip Adam until Admob has been shown five times.
		adamShowCount = 5;
		admobShowCount = 0;
		AdmobControl.getInstance().resume();
	}

	public void resume() {

		if (!admobActive) {
			AdamControl.getInstance().resume();
		} else {
			AdmobControl.getInstance().resume();
		}

	}

	public void pause() {

		if (!admobActive) {
			AdamControl.getInstance().pause();
		} else {
			AdmobControl.getInstance().pause();
		}
	}

}

/*
 * Owns the single Adam banner view. initBanner builds a view, sets targeting from the stored
 * gender and age, registers the five Adam listeners and adds the view centred in the given frame.
 * resume and pause act on the latest view and do nothing before initBanner has run.
 */
package com.fenvidor.media.gifmaker.ads;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.util.Logger;

import java.util.Calendar;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.a_2;

public class AdamControl {

	private static AdamControl instance = null;

	public static AdamControl getInstance() {
		if (instance == null) {
			instance = new AdamControl();
		}
		return instance;
	}

	/**
	 * Replaced on every initBanner call and null until the first one; isInitialized reports which.
	 */
	private AdView adView = null;

	public boolean isInitialized() {
		Logger.logInfo("AdamControl", " initialized " + adView);
		if (adView != null) {
			return true;
		}
		return false;
	}

	public void initBanner(FrameLayout layout, View view, String placement) {
		Logger.logInfo("AdamControl", " initBannerAdam " + adView);
		// With a null layout nothing is created and any earlier view is kept.
		if (layout != null) {
			adView = new AdView(layout.getContext());

			adView.setClientId("YOUR_ADAM_CLIENT_ID");
			adView.setRequestInterval(30);
			adView.setAdCache(false);
			adView.setVisibility(View.VISIBLE);

			int gender = AppHelper.getGender(layout.getContext());
			int age = AppHelper.getAge(layout.getContext());

			a_2 adInfo = new a_2();
			// Gender 1 maps to M and 2 to F; other values send no gender.
			if (gender == 1) {
				adInfo.a("M");
			} else if (gender == 2) {
				adInfo.a("F");
			}

			if (age != 0) {
				int year = Calendar.getInstance().get(Calendar.YEAR);
				// Approximate birth year: an age value of 3 gives the current year minus 35.
				year = year - age * 10 - 5;
				adInfo.b(year + "----");

			}
			adView.setAdInfo(adInfo);

			adView.setOnAdClickedListener(new AdamClickListener(this, placement));
			adView.setOnAdFailedListener(new AdamFailListener(this));
			// The close button, passed in as view, is handed over here so it appears once an ad
			// loads.
			adView.setOnAdLoadedListener(new AdamLoadedListener(this, placement, view));
			adView.setOnAdWillLoadListener(new AdamWillLoadListener(this));
			adView.setOnAdClosedListener(new AdamClosedListener(this));

			LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			frameParams.gravity = Gravity.CENTER;
			layout.addView(adView, frameParams);

		}
	}

	public void resume() {
		Logger.logInfo("AdamControl", " resume " + adView);
		if (adView != null) {
			adView.f();
		}
	}

	public void pause() {
		Logger.logInfo("AdamControl", " pause " + adView);
		if (adView != null) {
			adView.e();
		}

	}

}

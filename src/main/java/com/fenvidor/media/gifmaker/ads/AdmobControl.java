/*
 * Owns the single Admob banner view. initBanner creates a smart banner, adds it centred in the
 * given frame and loads one request right away, carrying the stored gender and age. resume and
 * pause forward to the newest view when one exists.
 */
package com.fenvidor.media.gifmaker.ads;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.util.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdmobControl {

	private static AdmobControl instance = null;

	public static AdmobControl getInstance() {
		if (instance == null) {
			instance = new AdmobControl();
		}
		return instance;
	}

	private AdView adView = null;

	public void initBanner(FrameLayout layout, View view, String placement) {
		Logger.logDebug("AdmobControl", "initBannerAdmob admob " + adView);
		// A null layout skips creation and keeps any earlier view.
		if (layout != null) {
			adView = new AdView(layout.getContext());
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setVisibility(View.VISIBLE);
			adView.setAdListener(new AdmobAdListener(this, view, placement));

			LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			frameParams.gravity = Gravity.CENTER;
			layout.addView(adView, frameParams);

			AdRequest.Builder builder = new AdRequest.Builder();
			int gender = AppHelper.getGender(adView.getContext());
			int age = AppHelper.getAge(adView.getContext());

			// Gender is passed unchanged, using the same 1 and 2 codes that AdamControl maps to M
			// and F; a value of 0 sends none.
			if (gender != 0) {
				builder.setGender(gender);
			}

			if (age != 0) {
				int year = Calendar.getInstance().get(Calendar.YEAR);
				year = year - age * 10 - 5;
				// Calendar months count from zero, so month 1 means February 1. The year is worked
				// out as in AdamControl: an age value of 3 gives the current year minus 35.
				GregorianCalendar cal = new GregorianCalendar(year, 1, 1);
				builder.setBirthday(cal.getTime());
			}

			AdRequest adRequest = builder.build();
			adView.loadAd(adRequest);
		}

	}

	public void resume() {

		Logger.logInfo("AdmobControl", " resume admob " + adView);
		if (adView != null) {
			adView.resume();
		}
	}

	public void pause() {
		Logger.logInfo("AdmobControl", " pause admob " + adView);
		if (adView != null) {
			adView.pause();
		}

	}
}

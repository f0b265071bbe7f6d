/*
 * Keeps one process-wide Google Analytics tracker in static fields and sends screen views and
 * events through it. initGoogleAnalytics must run before sendScreen, sendEvent or
 * sendEventWithValue. Until then tracker is null and those calls do nothing. The public string
 * fields are shared category, label and prefix values for callers to pass in.
 */
package com.fenvidor.media.gifmaker.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
	private static GoogleAnalytics googleAnalytics;
	private static Tracker tracker;
	private static FirebaseAnalytics firebaseAnalytics;
	private static final String TAG = Analytics.class.getSimpleName();
	
	public static String beginLabel = "begin";
	public static String forUsLabel = "for_us";
	
	public static String adviewCategory = "Adview";
	public static String admobPrefix = "admob_";
	public static String adamPrefix = "adam_";
	public static String inmobiPrefix = "inmobi_";
	public static String fbPrefix = "fb_";
	
	public static String admobInterstitial = "admob_interstitial";
	public static String adamInterstitial = "adam_interstitial";
	public static String inmobiInterstitial = "inmobi_interstitial";
	
	public static void initFirebase(Activity activity){
		firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}
	
	/**
	 * Only category is used, as the screen name; activity and label do not affect the hit.
	 */
	public static void sendScreen(Activity activity,
			String category , String label) {
		
		if (tracker != null) {
			tracker.setScreenName(category);

			// Send a screen view.
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	public static void initGoogleAnalytics(Context context) {
		googleAnalytics = GoogleAnalytics.getInstance(context);
		// Hits are queued on the device and dispatched in batches every 30 seconds.
		googleAnalytics.setLocalDispatchPeriod(30);// seconds
		
		// With dry run off, hits are really sent rather than only processed locally.
		googleAnalytics.setDryRun(false);

		// Each call creates a fresh tracker and replaces the static one, so this is meant to run
		// once at startup.
		tracker = googleAnalytics.newTracker("UA-00000000-0");

		// Enable Remarketing, Demographics & Interests reports.
		tracker.enableAdvertisingIdCollection(true);
	}
	
	public static void sendEvent(String category, String action, String label) {
		if (tracker != null) {

			// Build and send an Event.
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
					.setLabel(label).build());
			
			Bundle params = new Bundle();
			params.putString("item_category", category);
			params.putString("item_name", action);
			params.putString("level", label);
		}
	}
	
	/**
	 * Like sendEvent, but the hit also carries a numeric value.
	 */
	public static void sendEventWithValue(String category, String action, String label, long value) {
		if (tracker != null) {
			// Build and send an Event.
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
					.setLabel(label).setValue(value).build());
			Bundle params = new Bundle();
			params.putString("item_category", category);
			params.putString("item_name", action);
			params.putString("level", label);
			params.putLong("value", value);
		}
	}

}

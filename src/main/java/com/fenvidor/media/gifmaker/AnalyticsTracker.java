/*
 * Sends analytics through Google Analytics static methods, sharing one GoogleAnalytics instance
 * and one Tracker across the whole process. initTracker fills both fields. The activity lifecycle
 * and exception methods call it lazily while a field is still null. sendScreenView, sendEvent and
 * sendEventWithValue never initialise, so they silently drop hits until some earlier call has done
 * so. The public strings are shared labels, categories and prefixes for callers to pass into the
 * event methods.
 */
package com.fenvidor.media.gifmaker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
	public static String LABEL_BEGIN = "begin";
	public static String LABEL_FOR_US = "for_us";
	public static String CATEGORY_ADVIEW = "Adview";
	public static String PREFIX_ADMOB = "admob_";
	public static String PREFIX_ADAM = "adam_";
	public static String PREFIX_INMOBI = "inmobi_";
	public static String PREFIX_FB = "fb_";
	public static String ADMOB_INTERSTITIAL = "admob_interstitial";
	public static String ADAM_INTERSTITIAL = "adam_interstitial";
    public static String INMOBI_INTERSTITIAL = "inmobi_interstitial";
	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	/**
	 * Replaces both static fields every time it runs, so a second call swaps in a new Tracker;
	 * hits are queued and dispatched every 30 seconds.
	 */
	public static void initTracker(Context context) {
		analytics = GoogleAnalytics.getInstance(context);
		// dispatch queued hits every 30 seconds.
		analytics.setLocalDispatchPeriod(30);
		// hits are really sent.
		analytics.setDryRun(false);
		analytics.getLogger().setLogLevel(0);
		tracker = analytics
				.newTracker("UA-XXXXXXXX-X");
		// Advertising ID collection applies to every hit later sent through this shared tracker.
		tracker.enableAdvertisingIdCollection(true);
	}

	public static void reportActivityStart(Activity activity) {
		// Lazy initialisation uses the activity's Application context; with no activity and no
		// earlier init, the start is not reported at all.
		if (analytics == null) {
			if (activity != null) {
				initTracker(activity.getApplication());
			} else {
				return;
			}
			if (analytics == null)
				return;
		}
		analytics.reportActivityStart(activity);

	}

	/**
	 * Mirrors reportActivityStart, including its lazy initialisation, so a stop can be reported
	 * even when no start was.
	 */
	public static void reportActivityStop(Activity activity) {
		if (analytics == null) {
			if (activity != null) {
				initTracker(activity.getApplication());
			} else {
				return;
			}
			if (analytics == null)
				return;
		}
		analytics.reportActivityStop(activity);
	}

	/**
	 * Sends a hit marked fatal whose description is the exception's stack trace, one frame per
	 * line. Lazy init uses the given context, and a null context with no tracker drops the report.
	 * Any exception thrown while building or sending is swallowed, so reporting never raises a
	 * further error to the caller.
	 */
	public static void sendExceptionToServer(Context context, String filename,
			Exception exc) {
		if (tracker == null) {
			if (context != null) {
				initTracker(context);
			} else {
				return;
			}
			if (tracker == null)
				return;
		}

		try {
			StandardExceptionParser exceptionParser = new StandardExceptionParser(
					context, null); // Context and optional collection of package
									// names to be used in reporting the
									// exception.

			StringBuilder builder = new StringBuilder();
			builder.append(filename);
			builder.append(" : ");
			builder.append(Thread.currentThread().getName());
			String description = exceptionParser.getDescription(
					builder.toString(), exc);
			StackTraceElement[] elements = exc.getStackTrace();
			// The builder is reset so the sent text holds only the stack frames, each followed by
			// a newline.
			builder = new StringBuilder();
			for (StackTraceElement el : elements) {
				builder.append(new StringBuilder(el.toString()).append("\n")
						.toString());
			}
			Log.i("GaTracker", " sendExceptiontoServer description "
					+ builder.toString());
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(builder.toString()).setFatal(true).build());
		} catch (Exception ex) {

		}
	}

	/**
	 * The screen name stays set on the shared tracker, so later hits also carry it; does nothing
	 * before initialisation.
	 */
	public static void sendScreenView(String name) {
		if (tracker != null) {
			tracker.setScreenName(name);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public static void sendEvent(String category, String action, String label) {
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category)
					.setAction(action).setLabel(label).build());
		}
	}

	/**
	 * Same as sendEvent, with a numeric value added to the event hit.
	 */
	public static void sendEventWithValue(String category, String action,
			String label, long value) {
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category)
					.setAction(action).setLabel(label).setValue(value).build());
		}
	}
}

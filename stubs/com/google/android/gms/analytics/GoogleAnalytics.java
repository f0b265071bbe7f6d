// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics), which
// can't be had here. It keeps its settings and the trackers it made; nothing leaves the device.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and trackers are kept only in memory; nothing is dispatched here, so the dispatch
 * period, dry-run flag and reported activity change no behavior.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final Logger logger = new Logger();
    private final List<Tracker> trackers = new ArrayList<Tracker>();
    private int localDispatchPeriod = 1800;
    private boolean dryRun = false;
    private Activity startedActivity;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        startedActivity = activity;
    }

    public void reportActivityStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }
}

package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics: it sends nothing, and keeps the trackers it made and how many
 * activities are started, where a test can read them.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    public Tracker lastTracker;
    public int activitiesStarted;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Ignores the config resource, which the SDK reads tracker settings from.
     */
    public Tracker newTracker(int configResId) {
        lastTracker = new Tracker();
        return lastTracker;
    }

    public void reportActivityStart(Activity activity) {
        activitiesStarted++;
    }

    public void reportActivityStop(Activity activity) {
        activitiesStarted--;
    }
}

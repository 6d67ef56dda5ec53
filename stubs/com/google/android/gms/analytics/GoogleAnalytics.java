package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4's com.google.android.gms.analytics.GoogleAnalytics
 * (play-services-analytics, not served by the registry): it reaches no network, keeps the app's
 * opt-out flag in memory and makes trackers that keep their hits in memory.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker's XML configuration (its tracking id). */
    public Tracker newTracker(int configResId) {
        // Unlike the library, this never reads the configuration resource.
        return new Tracker(this, configResId);
    }

    public synchronized void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    synchronized boolean isAppOptOut() {
        return appOptOut;
    }
}

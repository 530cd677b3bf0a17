/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics v4,
 * play-services-analytics), which is not served. Plain stand-in: nothing is sent anywhere; the
 * trackers it makes keep their hits (Tracker.sentHits). Only the members the app calls are here.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The process-wide Google Analytics instance.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** Set by setDryRun; with nothing sent anywhere, it changes nothing here. */
    private boolean dryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(final Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(final boolean dryRun) {
        this.dryRun = dryRun;
    }

    /**
     * Returns a new tracker. The tracker configuration resource is not read.
     *
     * @param configResId the tracker's XML configuration
     */
    public Tracker newTracker(final int configResId) {
        return new Tracker();
    }
}

/*
 * Stand-in for Google Analytics (play-services-analytics-impl is not served): hands out Trackers
 * that keep the hits sent to them. Nothing leaves the phone.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** Hits are kept on the phone, so there is nothing to dispatch. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}

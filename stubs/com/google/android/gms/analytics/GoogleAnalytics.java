/*
 * Stand-in for Google Analytics (play-services-analytics-impl is not served): hands out Trackers
 * that keep the hits sent to them. Nothing leaves the phone.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private int localDispatchPeriod;

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

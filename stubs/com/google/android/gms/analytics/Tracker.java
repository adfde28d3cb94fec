/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served): keeps each
 * hit sent to it, with the screen name set at that time. Nothing leaves the phone.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Crashes are not reported from this stand-in. */
    public void enableExceptionReporting(boolean enable) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }
}

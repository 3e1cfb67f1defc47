/*
 * Stand-in for Google Analytics' Tracker (not served as a jar): it only logs the hits it is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "send:" + trackingId + " " + hit);
    }
}

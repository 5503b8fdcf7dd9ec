/*
 * Stand-in for Google Analytics v3's Tracker (no analytics server can be reached here): writes
 * each hit to the log under the tag "GAv3".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public static final String TAG = "GAv3";
    private final String trackingId;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " " + hit);
    }
}

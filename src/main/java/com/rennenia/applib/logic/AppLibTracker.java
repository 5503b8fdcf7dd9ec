/*
 * Wraps one analytics Tracker created with the package name as its id. getInstance builds it
 * lazily once, and later calls reuse it whatever context they pass. activityStart and activityStop
 * send events with category "activity", action "start" or "stop", and the activity's class name as
 * label. They go through the same send that callers use for their own hits.
 */
package com.rennenia.applib.logic;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

/**
 * The library's analytics: activity start and stop hits, and any hit the activities send.
 */
public class AppLibTracker {

    private static AppLibTracker instance;
    private final Tracker tracker;

    private AppLibTracker(Context context) {
        // Only the application context reaches here, from getInstance.
        tracker = new Tracker(context.getPackageName());
    }

    public static synchronized AppLibTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AppLibTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        send(MapBuilder.createEvent("activity", "start", activity.getClass().getName(), null).build());
    }

    public void activityStop(Activity activity) {
        send(MapBuilder.createEvent("activity", "stop", activity.getClass().getName(), null).build());
    }

    public void send(Map<String, String> hit) {
        tracker.send(hit);
    }
}

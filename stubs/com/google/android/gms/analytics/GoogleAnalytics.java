// Stand-in for Google Analytics v4's GoogleAnalytics: makes Trackers that keep their hits in memory; sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<Tracker> trackers = new ArrayList<Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker t = new Tracker(trackingId);
        trackers.add(t);
        return t;
    }

    /** Marks every hit recorded so far as dispatched. */
    public synchronized void dispatchLocalHits() {
        for (Tracker t : trackers) t.dispatched = t.getHits().size();
    }
}

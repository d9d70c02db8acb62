// Stand-in for Google Analytics (play-services-analytics, not served here): one instance per
// process that makes trackers and keeps the opt-out flag. Trackers keep the hits they are sent.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private final List<Tracker> trackers = new ArrayList<>();
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    /** The trackers made so far, for the host example and tests. */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(trackers);
    }
}

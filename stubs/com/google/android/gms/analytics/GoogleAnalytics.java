// Stand-in for Google Analytics (play-services-analytics is not served by any registry): trackers keep their
// hits in memory; dispatching drops them (nothing is sent anywhere).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private Tracker tracker;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        tracker = new Tracker();
        return tracker;
    }

    public void dispatchLocalHits() {
        if (tracker != null) tracker.hits.clear();
    }
}

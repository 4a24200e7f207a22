// Stand-in for Google Play Services Analytics' GoogleAnalytics: hands out trackers; no
// measurement service is reachable here, so trackers write their hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker's configuration resource, kept as the tracker's id. */
    public Tracker newTracker(int configResId) {
        // Unlike Play Services, the resource's settings are never read here.
        return new Tracker(configResId);
    }
}

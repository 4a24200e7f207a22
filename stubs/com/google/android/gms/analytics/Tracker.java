// Stand-in for Google Play Services Analytics' Tracker, under the member names its callers use
// (ak: set the screen name, b: send a hit). Hits go to the log instead of a measurement service.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void ak(String screenName) {
        this.screenName = screenName;
    }

    public void b(Map<String, String> hit) {
        Log.d("Tracker", "tracker " + configResId + " screen " + screenName + " hit " + hit);
    }
}

// Stand-in for the Apsalar analytics SDK, under the names its caller uses (b: start a session,
// a: send an event with key/value pairs, j: send a plain event). No Apsalar service is reachable
// here, so events go to the log, tagged with the session's key.
package com.apsalar.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class c {
    private static String sessionKey;

    public static void b(Activity activity, String apiKey, String secret) {
        sessionKey = apiKey;
        Log.d("Apsalar", "session " + apiKey + " for " + activity.getClass().getSimpleName());
    }

    public static void a(String event, Object... keysAndValues) {
        Log.d("Apsalar", sessionKey + " event " + event + " " + Arrays.toString(keysAndValues));
    }

    public static void j(String event) {
        Log.d("Apsalar", sessionKey + " event " + event);
    }
}

// Stand-in for Google Play Services' GoogleAuthUtil: tokens come from Google Play services, which
// this host does not have, so every request fails with GooglePlayServicesAvailabilityException.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GooglePlayServicesAvailabilityException(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context),
                "Google Play services are not available");
    }

    /** No token is ever issued, so none is cached to clear. */
    public static void invalidateToken(Context context, String token) {
    }
}

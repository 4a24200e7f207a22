// Stand-in for Google Play Services' GooglePlayServicesAvailabilityException: a token request
// that failed because Google Play services are not available; carries a ConnectionResult code.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message) {
        // The recovery intent is null here, unlike Play Services, which supplies one.
        super(message, null);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}

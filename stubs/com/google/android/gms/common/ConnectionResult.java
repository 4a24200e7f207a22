// Stand-in for Google Play Services' ConnectionResult: the outcome of a connection attempt. No
// Play services are installed here, so a failed result never carries a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        // Always false in this stub, unlike Play Services, where a failed result that carries a
        // resolution PendingIntent reports true.
        return false;
    }

    /** Without a resolution there is no intent to start. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult " + errorCode;
    }
}

// Stand-in for Google Play Services' GooglePlayServicesUtil: the services are reported present,
// as on a phone; a test's own call to setAvailable(false) reports them missing, and the error
// dialog then says so. The start never does.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    private static boolean available = true;

    /** Test use only: whether the services are installed on this device. */
    public static void setAvailable(boolean present) {
        available = present;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** A missing install is something the user can be told about; other errors are not. */
    public static boolean isUserRecoverableError(int errorCode) {
        // Only SERVICE_MISSING counts here, unlike Play Services, which also treats
        // SERVICE_DISABLED and a required update as recoverable.
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(errorCode == ConnectionResult.SERVICE_MISSING
                        ? "Google Play services are not available on this device."
                        : "Google Play services error " + errorCode + ".")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

// Stand-in for Google Play Services' GooglePlayServicesUtil: this host has no Google Play
// services, so they are reported missing and the error dialog says so.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    /** A missing install is something the user can be told about; other errors are not. */
    public static boolean isUserRecoverableError(int errorCode) {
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

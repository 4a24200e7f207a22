// Stand-in for Google Play Services' Status: the status code of an API call (0 is success).
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public boolean isSuccess() {
        // Only 0 is success here, while Play Services also counts negative codes, such as its
        // cached-success code, as success.
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "Status " + statusCode + " " + message;
    }
}

// Stand-in for Google Play Services' PendingResult: a call's result, handed to a callback once it
// is there.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}

/*
 * Receives a user-list server result, records its error cause on the map (null on success) and
 * posts UsersShownRunnable or ErrorRunnable to the UI thread. Both hide the busy indicator; then
 * the success runnable forwards the result to listener if it is not null, and the error runnable
 * shows the server error.
 */
package com.garvinex.swords.activity;

import com.garvinex.common.json.SwServerUser;

import java.util.Collection;

import unnamed.ResultCallback;
import unnamed.ServiceException;

/**
 * Proxy callback that forwards results to the UI thread
 */
class ServerUserResultHandler implements ResultCallback<SwServerUser> {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * Optional outside caller callback
     */
    final ResultCallback listener;

    ServerUserResultHandler(SwMap3D map, ResultCallback listener) {
        this.map = map;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Collection<SwServerUser> result) {
        map.lastErrorCause = null;
        map.runOnUiThread(new UsersShownRunnable(this, result));
    }

    @Override
    public void onError(ServiceException response) {
        map.lastErrorCause = response.cause;
        map.runOnUiThread(new ErrorRunnable(this, response));
    }
}

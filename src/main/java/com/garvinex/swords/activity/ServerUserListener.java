package com.garvinex.swords.activity;

import com.garvinex.common.json.SwServerUser;

import java.util.Collection;

import unnamed.ResultCallback;
import unnamed.ServiceException;

/**
 * Listener for when we receive an update for the user list.
 */
class ServerUserListener implements ResultCallback<SwServerUser> {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * Standard constructor
     */
    ServerUserListener(SwMap3D map) {
        this.map = map;
    }

    @Override
    public void onError(ServiceException response) {
        // Errors are only logged; the user list is not refreshed.
        map.log.warn("onError?");
    }

    @Override
    public void onSuccess(final Collection<SwServerUser> result) {
        // The delivered collection is not used; refreshUsers fetches the list again.
        map.refreshUsers();
    }
}

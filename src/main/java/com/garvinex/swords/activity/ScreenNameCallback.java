package com.garvinex.swords.activity;

import com.garvinex.common.json.SwServerUser;

import java.util.Collection;

import unnamed.ResultCallback;
import unnamed.ServiceException;

/**
 * Callback for a screen name update; forwards the result to the UI thread
 */
class ScreenNameCallback implements ResultCallback<SwServerUser> {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * Screen name requested; useful to know what failed
     */
    final String screenName;

    /**
     * Standard constructor
     *
     * @param map        map
     * @param screenName desired screen name
     */
    ScreenNameCallback(SwMap3D map, String screenName) {
        // The requested name is kept so a rejection can mark and re-offer that exact text.
        this.map = map;
        this.screenName = screenName;
    }

    @Override
    public void onSuccess(Collection<SwServerUser> p) {
        // Results may arrive off the UI thread, so all view work is posted to it.
        map.runOnUiThread(new ScreenNameSuccess(this));
    }

    @Override
    public void onError(ServiceException response) {
        map.runOnUiThread(new ScreenNameError(this, response));
    }
}

/*
 * Turns SplashController's messages into calls on it. Message 1, the minimum splash time, goes to
 * onTimerDone, and message 2 goes to onBetaAccepted. Any other id is logged as an error.
 */
package com.garvinex.swords.activity;

import unnamed.MessageHandler2;

class SplashHandler extends MessageHandler2 {
    /**
     * Parent
     */
    final SplashController owner;

    /**
     * Map owning the controller
     */
    final SwMap3D map;

    SplashHandler(SplashController owner, String id, SwMap3D map) {
        super(id);
        this.owner = owner;
        this.map = map;
    }

    /**
     * Minimum splash time has passed
     */
    private final static int MSG_SHOW_DEFAULT_SPLASH = 1;

    /**
     * Beta terms were accepted
     */
    private final static int MSG_BETA_ACCEPTED = 2;

    @Override
    public void onMessage(int msgId, int userArg, Object userObj) {
        switch (msgId) {
            // showSplash sends this id with a 3000 ms delay, through the sender created in
            // resetSplash.
            case MSG_SHOW_DEFAULT_SPLASH:
                owner.onTimerDone();
                break;
            case MSG_BETA_ACCEPTED:
                owner.onBetaAccepted();
                break;
            default:
                owner.map.log.error("Bad msg ", msgId);
                break;
        }
    }
}

/*
 * Dispatches numbered messages to SwMap3D's UI methods. Pointer events and scene bundles go to the
 * activity and menu handlers. Other ids trigger saving, level-up, raid victory, splash or
 * play-button steps, or store a quest count. While an overlay is visible, every message is
 * dropped.
 */
package com.garvinex.swords.activity;

import unnamed.PointerEvent;
import unnamed.SceneBundle;
import unnamed.MessageHandler2;

/**
 * Message handler used to update UI on {@link SwMap3D}
 */
class MapMessageHandler extends MessageHandler2 {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    MapMessageHandler(SwMap3D map, String id) {
        super(id);
        this.map = map;
    }

    @Override
    public void onMessage(int what, int arg1, Object obj) {
        // This check comes before the switch, so even a quest count is skipped and
        // questCountReceived stays unchanged. This method does not retry a dropped message.
        if (map.isOverlayVisible()) {
            map.log.debug("got ", what, " while overlay visible; ignoring");
            return;
        }

        map.log.debug("m3d04 ", what);
        switch (what) {
            case 1:
                map.handleActivityRequest((PointerEvent) obj);
                break;
            case 2:
                map.handleMenuRequest((SceneBundle) obj);
                break;
            case 3:
                map.showSaving();
                break;
            case 4:
                map.showLevelUp();
                break;
            case 5:
                map.showRaidVictory();
                break;
            case 6:
                map.splash.onReadyToRender();
                break;
            case 7:
                // arg1 carries the count. questCountReceived records that a count has arrived, so
                // a count of zero can be told apart from none received yet.
                map.questCount = arg1;
                map.questCountReceived = true;
                break;
            case 8:
                // sent once the splash screen has finished
                map.onSplashDone();
                break;
            case 9:
                map.refreshPlayButton();
                break;
            default:
                map.log.warn("Unknown message");
                break;
        }
        map.log.debug("m3d04 done ", what);
    }
}

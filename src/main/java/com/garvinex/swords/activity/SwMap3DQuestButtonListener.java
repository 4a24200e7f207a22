/*
 * Opens the quest view for the zoomed castle when the quest button is clicked. Clicks are logged
 * and ignored while an overlay is showing or when no castle is zoomed.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwMap3DQuestButtonListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DQuestButtonListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        if (map.isOverlayVisible()) map.log.info("doQuestButton click with overlay visible; ignoring");
        else if (map.zoomedCastle != null) {
            map.showCastleQuest(map.zoomedCastle);
        } else {
            map.log.debug("doQuestButton clicked with null zoomedCastle");
        }
    }
}

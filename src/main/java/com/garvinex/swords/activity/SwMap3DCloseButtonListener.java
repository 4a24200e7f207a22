/*
 * Closes the map when the close button is clicked, unless an overlay is showing, in which case the
 * click is logged and dropped.
 */
package com.garvinex.swords.activity;

import android.view.View;

class SwMap3DCloseButtonListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DCloseButtonListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        if (map.isOverlayVisible()) map.log.warn("closeButton click with overlay visible; ignoring");
        else map.close();
    }
}

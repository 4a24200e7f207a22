/*
 * Long-pressing opens details for the zoomed castle, but only while debug mode is on and a castle
 * is zoomed; otherwise the press is reported unhandled.
 */
package com.garvinex.swords.activity;

import android.view.View;

import unnamed.StringUtil;

class SwMap3DCastleLongClickListener implements View.OnLongClickListener {
    final SwMap3D map;
    SwMap3DCastleLongClickListener(SwMap3D map) { this.map = map; }
    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        if (StringUtil.debugEnabled && (map.zoomedCastle != null)) {
            map.showCastleDetails(map.zoomedCastle);
            handled = true;
        }
        return handled;
    }
}

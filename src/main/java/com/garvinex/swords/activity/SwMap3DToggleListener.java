/*
 * Flips the global debug flag on each click and forces a full map redraw, so debug-dependent
 * drawing changes at once.
 */
package com.garvinex.swords.activity;

import android.view.View;

import unnamed.StringUtil;

class SwMap3DToggleListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DToggleListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View view) {
        StringUtil.debugEnabled = !StringUtil.debugEnabled;
        map.redraw(true);
    }
}

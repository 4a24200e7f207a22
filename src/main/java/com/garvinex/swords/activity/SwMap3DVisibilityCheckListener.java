/*
 * Stores the debug checkbox state as the debug-panel setting, then reads the visibility back from
 * StringUtil to show the panel or remove it from layout.
 */
package com.garvinex.swords.activity;

import android.view.View;

import unnamed.StringUtil;

class SwMap3DVisibilityCheckListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DVisibilityCheckListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        StringUtil.setDebugPanelEnabled(map.debugCheckBox.isChecked());
        map.debugPanel.setVisibility(StringUtil.isDebugPanelVisible() ? View.VISIBLE : View.GONE);
    }
}

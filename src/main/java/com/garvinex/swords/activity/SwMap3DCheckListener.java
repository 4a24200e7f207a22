/*
 * On each click, copies the grid checkbox's checked state into the global show-grid setting held
 * by StringUtil.
 */
package com.garvinex.swords.activity;

import android.view.View;

import unnamed.StringUtil;

class SwMap3DCheckListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DCheckListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        StringUtil.setShowGrid(map.gridCheckBox.isChecked());
    }
}

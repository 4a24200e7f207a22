/*
 * On each click, copies the label checkbox's checked state into the global show-labels setting
 * held by StringUtil.
 */
package com.garvinex.swords.activity;

import android.view.View;

import unnamed.StringUtil;

class SwMap3DOtherCheckListener implements View.OnClickListener {
    final SwMap3D map;
    SwMap3DOtherCheckListener(SwMap3D map) { this.map = map; }
    @Override
    public void onClick(View v) {
        StringUtil.setShowLabels(map.labelCheckBox.isChecked());
    }
}

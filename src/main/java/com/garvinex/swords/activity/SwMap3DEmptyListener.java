/*
 * Item callback for the map that receives a ranked score and takes no action on it.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.ItemCallback;

import unnamed.RankedScore;

class SwMap3DEmptyListener implements ItemCallback {
    final SwMap3D map;
    SwMap3DEmptyListener(SwMap3D map) { this.map = map; }
    @Override public void accept(RankedScore score) { }
}

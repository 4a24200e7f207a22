/*
 * Effect-editor callback for the map: opening the editor needs no work, and closing it refreshes
 * the map.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.EffectEditorCallback;

class SwMap3DViewListener implements EffectEditorCallback {
    final SwMap3D map;
    SwMap3DViewListener(SwMap3D map) { this.map = map; }
    @Override public void onOpen() { }
    @Override
    public void onClose() {
        map.refreshMap();
    }
}

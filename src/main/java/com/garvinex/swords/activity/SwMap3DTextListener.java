/*
 * Bridges a text-entry dialog to the map: submitted text is passed unchanged to the map's
 * applyText, which decides what to do with it.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.views.TextEntryCallback;

class SwMap3DTextListener implements TextEntryCallback {
    final SwMap3D map;
    SwMap3DTextListener(SwMap3D map) { this.map = map; }
    @Override
    public void onTextSubmitted(String filterText) {
        map.applyText(filterText);
    }
    @Override
    public void onCancel() {
        // Cancelling closes the screen-name editor without applying any text.
        map.screenNameView.hideEditor();
    }
}

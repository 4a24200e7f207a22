/*
 * Hides the castle layout with INVISIBLE, so it stops drawing but keeps its place in the parent's
 * layout.
 */
package com.garvinex.swords.views;

import android.view.View;

class HideLayoutListener implements View.OnClickListener {

    final SwMultiroomCastleLayout layout;

    HideLayoutListener(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.INVISIBLE);
    }
}

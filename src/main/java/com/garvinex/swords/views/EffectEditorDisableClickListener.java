/*
 * Click listener that calls setEnabled(false) on its SwEffectEditor for every click, whichever
 * view was clicked.
 */
package com.garvinex.swords.views;

import android.view.View;

class EffectEditorDisableClickListener implements View.OnClickListener {

    final SwEffectEditor effectEditor;

    EffectEditorDisableClickListener(SwEffectEditor effectEditor) {
        this.effectEditor = effectEditor;
    }

    @Override
    public void onClick(View v) {
        effectEditor.setEnabled(false);
    }
}

/*
 * Click listener whose only action is calling loadImage on its SwEffectEditor; it keeps no state
 * of its own.
 */
package com.garvinex.swords.views;

import android.view.View;

class EffectEditorConfirmClickListener implements View.OnClickListener {

    final SwEffectEditor effectEditor;

    EffectEditorConfirmClickListener(SwEffectEditor effectEditor) {
        this.effectEditor = effectEditor;
    }

    @Override
    public void onClick(View v) {
        effectEditor.loadImage();
    }
}

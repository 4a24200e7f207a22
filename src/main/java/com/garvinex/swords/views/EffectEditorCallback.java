/*
 * Pair of hooks named for opening and closing the effect editor.
 */
package com.garvinex.swords.views;

public interface EffectEditorCallback {
    void onOpen();

    void onClose();
}

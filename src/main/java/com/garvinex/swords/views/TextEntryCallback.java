/*
 * Callback for a text entry, receiving either the submitted text or a cancel.
 */
package com.garvinex.swords.views;

public interface TextEntryCallback {
    void onTextSubmitted(String text);
    void onCancel();
}

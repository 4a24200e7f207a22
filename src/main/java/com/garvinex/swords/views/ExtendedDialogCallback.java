/*
 * Adds a third outcome, confirm, to DialogCallback's accept and cancel.
 */
package com.garvinex.swords.views;

public interface ExtendedDialogCallback extends DialogCallback {
    void confirm();
}

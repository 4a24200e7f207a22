/*
 * Callback with one method for accepting and one for cancelling.
 */
package com.garvinex.swords.views;

public interface DialogCallback {
    void accept();

    void cancel();
}

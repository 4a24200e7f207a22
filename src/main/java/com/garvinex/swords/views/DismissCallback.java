/*
 * Single-method callback, onDismiss, with no behavior of its own.
 */
package com.garvinex.swords.views;

public interface DismissCallback {
    void onDismiss();
}

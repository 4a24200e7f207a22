/*
 * Single-method callback, onDone, with no behavior of its own.
 */
package com.garvinex.swords.views;

public interface DoneCallback {
    void onDone();
}

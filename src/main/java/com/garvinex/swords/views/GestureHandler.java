/*
 * Callback interface with two events: one carrying a Gesture, the other carrying nothing.
 */
package com.garvinex.swords.views;

import unnamed.Gesture;

/**
 * Told by SwGestureControlView what the player drew: a recognised gesture, or a second finger
 * that cancels the stroke.
 */
public interface GestureHandler {
    void onBoardReady(Gesture gesture);

    void onRankingsCleared();
}

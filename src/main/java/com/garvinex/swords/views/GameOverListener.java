package com.garvinex.swords.views;

/**
 * A callback interface for various actions the user can take from the GameOverView.
 */
public interface GameOverListener {

    /**
     * Called when the user taps the "play again" button.
     */
     void onReplay();
    /**
     * Called when the user taps on one of the "share" buttons.
     */
     void onShare();
    /**
     * Called when the user taps the exit button.
     */
     void onExit();
    /**
     * Called after the results of the GameOverView have been dismissed.
     */
     void onDismiss();
    /**
     * Called when the user taps the "next level" button.
     */
     void onNextLevel();
    /**
     * Called when the XP has finished animating.
     */
     void onXpAnimationDone();

}

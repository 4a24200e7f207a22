package com.garvinex.swords.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.garvinex.swords.R;

import unnamed.BattleReceiver;
import unnamed.HostActivity;
import unnamed.MessageHandler2;

/**
 * Splash screen controller object. Tracks the minimum splash time, the beta terms, the story
 * and map readiness, and continues startup once all of them are done.
 */
class SplashController {
    /**
     * Outer object
     */
    final SwMap3D map;

    /**
     * Splash layout
     */
    private final FrameLayout splashView;

    /**
     * Handler receiving the splash timer and beta terms messages
     */
    private final MessageHandler2 splashHandler;

    /**
     * Receiver notified once the splash has finished
     */
    private BattleReceiver doneHandler;

    /**
     * Sender for the splash timer message
     */
    private BattleReceiver splashTimer;

    /**
     * Show the story
     */
    private boolean showStory;

    /**
     * Show the beta terms of use and wait for them to be accepted
     */
    private boolean showBetaTerms;

    /**
     * Open the main menu once the splash has finished
     */
    private boolean openMainOnDone;

    /**
     * Set when the minimum splash time has passed, the map is ready to render, the story has
     * finished and the beta terms were accepted, respectively
     */
    private boolean timerDone, readyToRender, storyDone, betaAccepted;

    /**
     * Splash is already finished; we do not need to run the finish code again
     */
    private boolean finished;

    /**
     * Standard constructor
     */
    SplashController(SwMap3D map, HostActivity activity) {
        this.map = map;
        this.splashView = (FrameLayout) activity.findViewById(R.id.splashScreen);
        this.splashHandler = new SplashHandler(this, "h10", map);
    }

    /**
     * Signal that we've been waiting long enough to show the splash screen
     */
    final void onTimerDone() {
        // A repeat signal only fails the check; the flag is set and checked again either way.
        map.log.checkFalse(timerDone, "splash timerDone already set");
        map.log.debug("splash timerDone");
        timerDone = true;
        checkIfDone();
    }

    /**
     * We're ready to display the map graphics
     */
    final void onReadyToRender() {
        map.log.checkFalse(readyToRender, "splash readyToRender already set");
        map.log.debug("splash readyToRender");
        readyToRender = true;
        checkIfDone();
    }

    /**
     * Beta terms have been accepted
     */
    final void onBetaAccepted() {
        map.log.checkFalse(betaAccepted, "splash betaAccepted already set");
        map.log.debug("splash deferredBetaTermsDone");
        betaAccepted = true;
        checkIfDone();
    }

    /**
     * Story has finished
     */
    final void onStoryDone() {
        // Story-done is only expected when the story was requested.
        map.log.checkTrue(showStory, "splash storyDone with showStory false");
        map.log.debug("splash storyDone");
        storyDone = true;
        checkIfDone();
    }

    /**
     * Check to see if we've finished or not.
     */
    private synchronized void checkIfDone() {
        // Finishing needs the timer, the beta terms (when shown), render readiness and the story
        // (when shown). For example, with the story on and render not yet ready, the splash hides
        // at 3000 ms and the story starts, but finishing waits for both the story and rendering.
        map.log.debug("splash checkIfDone timerDone ", timerDone, "; showBetaTerms ", showBetaTerms, " betaAccepted ", betaAccepted, "; showStory ", showStory, " readyToRender ", readyToRender);

        if (timerDone) {
            boolean betaPending = showBetaTerms && !betaAccepted;

            // With the story on, the splash may hide before rendering is ready, so the story
            // covers the loading time.
            if (!betaPending && (showStory || readyToRender)) {
                // if still showing the screen, make it disappear
                if (splashView.getVisibility() == View.VISIBLE) {
                    splashView.setVisibility(View.INVISIBLE);
                    // The story starts only when the splash moves from visible to hidden (or in
                    // skipSplash on a skipped launch), so repeat checks do not restart it.
                    if (showStory) {
                        map.storyView.showNextStory();
                    }
                }
                else {
                    map.log.debug("splash checkifDone splash already removed");
                }

                boolean storyPending = showStory && !storyDone;
                // The splash must already be hidden; on a skipped launch it was set INVISIBLE from
                // the start.
                if (splashView.getVisibility() != View.VISIBLE && readyToRender && !storyPending && !betaPending) {
                    finishSplash();
                }
            }
        }
    }

    /**
     * Every splash step completed, so continue startup
     */
    private synchronized void finishSplash() {
        // The finished flag stops a second run from reopening the menu or sending a second done
        // message; resetSplash clears it.
        if (finished) {
            map.log.fail("m3d01");
        }
        else {
            map.log.debug("m3d02");
            finished = true;

            // hide the progress spinner
            map.loadingSpinner.setVisibility(View.INVISIBLE);

            if (openMainOnDone) {
                map.openMainMenu();
            }

            if (doneHandler != null) {
                // Message 8 goes out 600 ms after finishing; MapMessageHandler maps it to
                // onSplashDone.
                doneHandler.sendDelayed(8, 0, null, 600);
            }
            else {
                map.log.error("m3d03");
            }
        }
    }

    /**
     * Show the splash screen
     *
     * @param showStory       show the story once the splash is hidden
     * @param showBetaTerms   show beta terms
     * @param openMainOnDone  open main menu when we finish
     * @param doneHandler     receiver notified once the splash has finished
     */
    final synchronized void showSplash(boolean showStory, boolean showBetaTerms, boolean openMainOnDone, BattleReceiver doneHandler) {
        map.log.debug("splash showSplash showStory ", showStory, ", showBetaTerms ", showBetaTerms);
        if (splashView.getVisibility() == View.VISIBLE) {
            map.log.debug("showSplash already visible");
        }

        // Reset comes first so the flags of an earlier run cannot finish this one.
        resetSplash(doneHandler);

        this.showStory = showStory;
        this.showBetaTerms = showBetaTerms;
        this.openMainOnDone = openMainOnDone;

        // minimum splash time
        splashTimer.sendDelayed(1, 0, null, 3000);

        splashView.setVisibility(View.VISIBLE);
        map.loadingSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Don't show the splash screen on this launch; just set up state and let
     * the app initialize in the background
     *
     * @param showStory      true to show the story
     * @param openMainOnDone open main menu when we finish
     * @param doneHandler    next step
     */
    final synchronized void skipSplash(boolean showStory, boolean openMainOnDone, BattleReceiver doneHandler) {
        map.log.debug("splash doNotShowSplash showStory ", showStory);
        resetSplash(doneHandler);
        this.showStory = showStory;
        // Beta terms are never shown on a skipped launch, so they never block finishing.
        this.showBetaTerms = false;
        this.openMainOnDone = openMainOnDone;

        // No timer is sent on a skipped launch; the timer flag is set directly, and a later
        // onTimerDone would trip its check.
        timerDone = true;
        splashView.setVisibility(View.INVISIBLE);
        // The splash is hidden from the start, so the story starts here.
        if (showStory) {
            map.storyView.showNextStory();
        }
        // The spinner stays up until finishSplash hides it.
        map.loadingSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Reset states to prepare to re-run the splash screen.
     *
     * @param newDoneHandler receiver notified once the splash has finished
     */
    private synchronized void resetSplash(BattleReceiver newDoneHandler) {
        map.log.debug("splash reset");
        this.doneHandler = newDoneHandler;
        splashHandler.reset();
        // A new sender is taken after each reset; the timer for this run is sent through it.
        splashTimer = splashHandler.newSender();

        storyDone = false;
        betaAccepted = false;
        readyToRender = false;
        timerDone = false;

        finished = false;
    }
}

package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.PrefKey;

/**
 * Sign into Google play (respond to the dialog which asks that, specifically).
 */
class GPlusSignInAction implements DialogCallback {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * If set, the achievements are shown once sign-in succeeds.
     */
    final boolean showSignIn;

    /**
     * Standard constructor
     */
    GPlusSignInAction(SwMap3D map, boolean showSignIn) {
        this.map = map;
        this.showSignIn = showSignIn;
    }

    @Override
    public void accept() {
        // continue with sign-in if the user presses the Yes button
        map.log.debug("showGPlusSignInDialog start sign-in");
        // The in-progress flag is raised before sign-in begins, and AchievementShower refuses to
        // show dialogs while it is set.
        map.signInInProgress = true;
        map.showAchievementsOnSignIn = showSignIn;
        map.signInHelper.startSignIn();

        // The do-not-show choice is saved whether the user picks Yes or No.
        if (map.dialogView.getDoNotShowAgain()) {
            PrefKey.ACHIEVEMENTS_DO_NOT_SHOW.writeBoolean(true);
        }
        map.logMessage("maps/achievements/signinStart");
    }

    @Override
    public void cancel() {
        // the user pressed the No button
        map.log.debug("showGPlusSignInDialog cancel");

        if (map.dialogView.getDoNotShowAgain()) {
            PrefKey.ACHIEVEMENTS_DO_NOT_SHOW.writeBoolean(true);
        }
        // Declining is reported to the map after the preference has been written.
        map.onSignInDeclined();
    }
}

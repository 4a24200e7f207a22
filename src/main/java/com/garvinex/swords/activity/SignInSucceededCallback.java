/*
 * Handles the achievement list loaded after sign-in succeeds. A non-empty list is stored on the
 * map, and when showOnSuccess is set the achievements are shown.
 */
package com.garvinex.swords.activity;

import java.util.ArrayList;

import unnamed.AchievementListCallback;
import unnamed.GameAchievement;

class SignInSucceededCallback implements AchievementListCallback {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * If set, display the achievements once sign-in has succeeded.
     */
    final boolean showOnSuccess;

    /**
     * Standard constructor
     */
    SignInSucceededCallback(SwMap3D map, boolean showOnSuccess) {
        this.map = map;
        this.showOnSuccess = showOnSuccess;
    }

    @Override
    public void onAchievementsLoaded(ArrayList<GameAchievement> unlockedAchievements) {
        map.log.debug("onSignInSucceeded show ", showOnSuccess, ", unlockedAchievements ", unlockedAchievements);

        // An empty list leaves any earlier map.unlockedAchievements in place instead of
        // overwriting it.
        if (!unlockedAchievements.isEmpty()) {
            map.unlockedAchievements = unlockedAchievements;
        }

        if (showOnSuccess) {
            map.showAchievements();
        }
    }
}

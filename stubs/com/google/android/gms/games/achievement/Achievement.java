// Stand-in for Google Play Services' Achievement: one achievement as the Play Games service
// reports it (state 0 is unlocked).
package com.google.android.gms.games.achievement;

public interface Achievement {
    String getAchievementId();

    int getCurrentSteps();

    int getState();

    String getName();
}

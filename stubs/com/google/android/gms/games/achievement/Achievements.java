// Stand-in for Google Play Services' Play Games achievements API: each call needs a connected
// client and refuses with IllegalStateException without one (see Games). No achievement is kept:
// unlock and increment record nothing, and load gives no result (nothing in the game loads them).
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public class Achievements {
    public interface LoadAchievementsResult {
        Status getStatus();

        AchievementBuffer getAchievements();
    }

    public void unlock(GoogleApiClient client, String achievementId) {
        Games.checkConnected(client);
    }

    public void increment(GoogleApiClient client, String achievementId, int steps) {
        Games.checkConnected(client);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        Games.checkConnected(client);
        // Null here, unlike Play Services, which returns a PendingResult, so a caller that sets a
        // result callback on it gets a NullPointerException.
        return null;
    }
}

// Stand-in for Google Play Services' Play Games achievements API: it needs a connected client,
// which this host never has (see Games), so each call refuses with IllegalStateException.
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

    /** Refuses before any load starts, since no client connects here. */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        Games.checkConnected(client);
        return null;
    }
}

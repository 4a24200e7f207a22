// Stand-in for Google Play Services' Games: the Play Games entry points. Every call needs a
// connected GoogleApiClient, which this host (without Play services) never has, so the calls
// refuse with IllegalStateException as the service does for a client that is not connected.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final class GamesOptions {
        public static final class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }

        public static Builder builder() {
            return new Builder();
        }
    }

    public static final Api<GamesOptions> API = new Api<GamesOptions>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");
    public static final com.google.android.gms.games.achievement.Achievements Achievements =
            new com.google.android.gms.games.achievement.Achievements();

    public static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    public static void setGravityForPopups(GoogleApiClient client, int gravity) {
        checkConnected(client);
    }

    /** The signed-in account's name; no client connects here, so there is never one. */
    public static String e(GoogleApiClient client) {
        checkConnected(client);
        return null;
    }
}

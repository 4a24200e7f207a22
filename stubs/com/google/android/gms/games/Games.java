// Stand-in for Google Play Services' Games: the Play Games entry points. Every call needs a
// connected GoogleApiClient and refuses with IllegalStateException without one, as the service
// does; the signed-in player is the device's Google account.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;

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
        // Only the connection is checked; the gravity is ignored here, where Play Services would
        // use it to place its popups.
        checkConnected(client);
    }

    /** The signed-in account's name: the device's (first) Google account, null without one. */
    public static String e(GoogleApiClient client) {
        checkConnected(client);
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }
}

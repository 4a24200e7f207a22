/*
 * Captures Collection<SwLeaderboardUpdate> at runtime so Gson can decode board replies; owner is
 * only stored.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.garvinex.common.json.SwLeaderboardUpdate;

import java.util.Collection;

class LeaderboardTypeToken extends TypeToken<Collection<SwLeaderboardUpdate>> {
	final LeaderboardApi owner;
	LeaderboardTypeToken(LeaderboardApi owner) {
		this.owner = owner;
	}
}

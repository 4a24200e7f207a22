/*
 * Captures Collection<SwServerGameConfig> at runtime so Gson can decode the gconfig reply; owner
 * is only stored.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.garvinex.common.json.SwServerGameConfig;

import java.util.Collection;

class GameConfigTypeToken extends TypeToken<Collection<SwServerGameConfig>> {
	final GameConfigStore owner;
	GameConfigTypeToken(GameConfigStore owner) {
		this.owner = owner;
	}
}

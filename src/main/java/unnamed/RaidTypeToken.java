/*
 * Captures Collection<SwServerRaid> at runtime for Gson decoding; owner is only stored.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.garvinex.common.json.SwServerRaid;

import java.util.Collection;

class RaidTypeToken extends TypeToken<Collection<SwServerRaid>> {
	final RaidApi owner;
	RaidTypeToken(RaidApi owner) {
		this.owner = owner;
	}
}

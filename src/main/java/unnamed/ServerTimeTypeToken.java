/*
 * Captures Collection<Long> at runtime for Gson decoding.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;

class ServerTimeTypeToken extends TypeToken<Collection<Long>> {
	final ServerTimeApi owner;
	ServerTimeTypeToken(ServerTimeApi owner) {
		this.owner = owner;
	}
}

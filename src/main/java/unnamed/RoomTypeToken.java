/*
 * Captures Collection<String> at runtime so Gson can decode room replies.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;

class RoomTypeToken extends TypeToken<Collection<String>> {
	final RoomApi owner;
	RoomTypeToken(RoomApi owner) {
		this.owner = owner;
	}
}

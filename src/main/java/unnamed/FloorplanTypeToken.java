/*
 * Captures Collection<String> at runtime so Gson can decode floorplan replies.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;

class FloorplanTypeToken extends TypeToken<Collection<String>> {
	final FloorplanApi owner;
	FloorplanTypeToken(FloorplanApi owner) {
		this.owner = owner;
	}
}

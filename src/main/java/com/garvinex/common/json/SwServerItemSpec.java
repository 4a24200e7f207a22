/*
 * Identifies an item by id and level and converts it to and from a versioned Gson array [version,
 * itemId, level]. The serializer requires a non-null itemId, and the deserializer reads fixed
 * indices, so the two must change together. copy and clone return a shallow clone.
 */
package com.garvinex.common.json;

import java.lang.reflect.Type;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class SwServerItemSpec implements Cloneable {
	public String itemId;
	public int level;
	
	private static final int SERIALIZATION_VERSION = 1;

	@Override public Object clone() { return copy(); }
	
	// ----------------------------------------------------------------------------------------------------
	// JSON 
	// ----------------------------------------------------------------------------------------------------	
	
	public static class Serializer implements JsonSerializer<SwServerItemSpec> {
		@Override
		public JsonElement serialize(SwServerItemSpec s, Type typeOfSrc, JsonSerializationContext context) {
			// Refuses a missing itemId before building the array, with the spec included in the
			// message.
			if (s.itemId == null) throw new IllegalArgumentException("Required field itemId is null " + s);
			
			JsonArray j = new JsonArray();
			j.add(new JsonPrimitive(SERIALIZATION_VERSION));
			j.add(new JsonPrimitive(s.itemId));
			j.add(new JsonPrimitive(s.level));
			return j;
		}
	}
	
	public static class Deserializer implements JsonDeserializer {
		@Override
		public SwServerItemSpec deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			JsonArray j = json.getAsJsonArray();
			int serializationVersion = j.get(0).getAsInt();
			// Versions below 1 are rejected; 1 and above use the version-1 layout.
			if (serializationVersion < 1) {
				throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
			}
			
			SwServerItemSpec sp = new SwServerItemSpec();
			if (serializationVersion >= 1) {
				// getAsString on element 1 means this layout expects itemId as a JSON string.
				sp.itemId = j.get(1).getAsString(); 
				sp.level = j.get(2).getAsInt();
			}
			return sp;
		}
	}
	
    public SwServerItemSpec copy() {
        // Shallow copy; the catch cannot be reached because this class implements Cloneable.
        try { return (SwServerItemSpec) super.clone(); } catch (CloneNotSupportedException e) { throw new RuntimeException("clone?"); }
    }
}

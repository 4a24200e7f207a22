/*
 * Converts a player's room contribution to and from a compact JSON array through the nested Gson
 * Serializer and Deserializer, which take effect only when registered with Gson. The array's first
 * element is a format version, so readers can branch on it. clone and copy return field-by-field
 * copies.
 */
package com.garvinex.common.json;

import java.io.Serializable;
import java.lang.reflect.Type;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import unnamed.Uid;

/** A player's contribution to a room of a multiplayer floor plan, serialized as a versioned JSON array.
 */
@SuppressWarnings("serial")
public class SwMPRoomUpdate implements Serializable, Cloneable {
	public Uid floorPlanId;
	public Uid questId;
	public String accountId;
	public String screenName;
	public int contribution;
	public boolean roomIsComplete;
	
	public Object clone() {
		return copy();
	}
	/**
	 * Object.clone copies field by field, so both copies share the same Uid objects. The class
	 * implements Cloneable, so the catch only satisfies the checked exception.
	 */
	public SwMPRoomUpdate copy() {
		SwMPRoomUpdate copy = null;
		try {
			copy = (SwMPRoomUpdate)super.clone();
		} catch (CloneNotSupportedException cloneNs) {
			throw new RuntimeException("clone?");
		}
		return copy;
	}
	@Override
	public String toString() {
		return screenName + " did " + contribution +
			" damage/kills to room " + (questId != null ? questId.toBase64() : "null");
	}

	private final static int GSON_SERIALIZATION_VERSION = 1;
	private static final long serialVersionUID = 1L;
	public static class Serializer implements JsonSerializer<SwMPRoomUpdate> {
		/**
		 * Layout: [version, floorPlanId, questId, accountId, screenName or null, contribution, 1
		 * or 0 for complete], with ids written via toBase64. The three ids must be non-null;
		 * screenName may be null.
		 */
		@Override
		public JsonElement serialize(SwMPRoomUpdate src, Type typeOfSrc, JsonSerializationContext context) {
			if (src.floorPlanId == null) {
				throw new IllegalArgumentException("Required field floorPlanId is null " + src);
			}
			if (src.questId == null) {
				throw new IllegalArgumentException("Required field questId is null " + src);
			}
			if (src.accountId == null) {
				throw new IllegalArgumentException("Required field accountId is null " + src);
			}
			JsonArray array = new JsonArray();
			array.add(new JsonPrimitive(GSON_SERIALIZATION_VERSION));
			array.add(new JsonPrimitive(src.floorPlanId.toBase64()));
			array.add(new JsonPrimitive(src.questId.toBase64()));
			array.add(new JsonPrimitive(src.accountId));
			array.add(src.screenName == null ? JsonNull.INSTANCE : new JsonPrimitive(src.screenName));
			array.add(new JsonPrimitive(src.contribution));
			array.add(new JsonPrimitive(src.roomIsComplete ? 1 : 0));
			return array;
		}
	}
	public static class Deserializer implements JsonDeserializer<SwMPRoomUpdate> {
		/**
		 * Reads elements by position. Any version of 1 or more is read with the version 1 layout
		 * and extra elements are ignored, while a shorter array throws.
		 */
		@Override
		public SwMPRoomUpdate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			JsonArray array = json.getAsJsonArray();
			int serializationVersion = array.get(0).getAsInt();
			if (serializationVersion < 1) {
				throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
			}
			SwMPRoomUpdate mpru = new SwMPRoomUpdate();
			if (serializationVersion >= 1) {
				mpru.floorPlanId = Uid.fromString(array.get(1).getAsString());
				mpru.questId = Uid.fromString(array.get(2).getAsString());
				mpru.accountId = array.get(3).getAsString();
				mpru.screenName = array.get(4).isJsonNull() ? null : array.get(4).getAsString();
				mpru.contribution = array.get(5).getAsInt();
				// Any value other than 1 reads as false.
				mpru.roomIsComplete = array.get(6).getAsInt()==1;
			}
			return mpru;
		}
	}

}

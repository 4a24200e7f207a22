/*
 * Holds the result of one battle's leveling and converts it to and from a compact six-element JSON
 * array through Gson adapters. The Serializer writes a version number first, then the weapon id,
 * delegated to the context, then the four counts in a fixed order. The Deserializer reads each
 * field back from the same position, so any change to the order must be made in both classes
 * together.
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

import unnamed.Uid;

/**
 * Leveling of one battle: the user's weapon and the attacks and damage found by the simulation
 * (Battle.initBattleLeveling), or read from a quest's .leveling file.
 */
public class SwBattleLeveling {
	public Uid userWeaponId;
	public int userNAttacks;
	public int npcNAttacks;
	public int userDamage;
	public int npcDamage;

	/**
	 * Written as element 0 of every array; the reader rejects values below 1 but accepts any
	 * higher value and reads it with the same layout.
	 */
	private final static int SERIALIZATION_VERSION = 1;

	/**
	 * Array layout: version, userWeaponId, userNAttacks, npcNAttacks, userDamage, npcDamage.
	 */
	public static class Serializer implements JsonSerializer<SwBattleLeveling> {
		@Override
		public JsonElement serialize(SwBattleLeveling src, Type typeOfSrc, JsonSerializationContext context) {
			JsonArray array = new JsonArray();
			array.add(new JsonPrimitive(SERIALIZATION_VERSION));
			// Delegated to the context so that whatever Uid adapter is registered with the Gson
			// instance produces this element.
			array.add(context.serialize(src.userWeaponId));
			array.add(new JsonPrimitive(src.userNAttacks));
			array.add(new JsonPrimitive(src.npcNAttacks));
			array.add(new JsonPrimitive(src.userDamage));
			array.add(new JsonPrimitive(src.npcDamage));
			return array;
		}
	}

	public static class Deserializer implements JsonDeserializer<SwBattleLeveling> {
		@Override
		public SwBattleLeveling deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			JsonArray array = json.getAsJsonArray();
			// For example an array that starts with 0 throws before any field is read. An array
			// with fewer than six elements fails at the first missing get instead.
			int serializationVersion = array.get(0).getAsInt();
			if (serializationVersion < 1) {
				throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
			}
			SwBattleLeveling bl = new SwBattleLeveling();
			// Read through the context so it uses the same Uid adapter the Serializer wrote it
			// with.
			bl.userWeaponId = context.deserialize(array.get(1), Uid.class);
			bl.userNAttacks = array.get(2).getAsInt();
			bl.npcNAttacks = array.get(3).getAsInt();
			bl.userDamage = array.get(4).getAsInt();
			bl.npcDamage = array.get(5).getAsInt();
			return bl;
		}
	}
}

/*
 * Holds one player's battle figures and turns them into a versioned positional JSON array through
 * the nested Gson adapters; copy and clone return a field-by-field copy. Version 2 appends
 * attackerWeaponLevelNoBoost at the end, so the Deserializer still reads version 1 arrays, which
 * lack that element.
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
import unnamed.StringUtil;

public class SwPlayerBattleData implements Cloneable {
	public String accountId;
	public String screenName;
	public int nEnergy;
	public int attackerWeaponLevel;
	/**
	 * Stays 0 when version 1 data is read, since only version 2 carries this value.
	 */
	public int attackerWeaponLevelNoBoost = 0;
	public int attackerRps;
	public int totalDamage;
	public int nHits;
	public int nBlocks;
	public int opponentHp;
	public boolean isFinal;
	
	public Object clone() {
		return copy();
	}
	@Override
	public String toString() {
		return StringUtil.format("PBD L%d E%d tD %d nHits %d nBlcks %d opponentHP %d%s", attackerWeaponLevel, nEnergy, totalDamage, nHits, nBlocks, opponentHp, isFinal ? " FINAL" : "");
	}
	/**
	 * All fields are primitives or immutable Strings, so the shallow clone is fully independent of
	 * the original.
	 */
	public SwPlayerBattleData copy() {
		SwPlayerBattleData copy = null;
		try {
			copy = (SwPlayerBattleData)super.clone();
		} catch (CloneNotSupportedException cloneNs) {
			throw new RuntimeException("no clone?");
		}
		return copy;
	}

	private final static int SERIALIZATION_VERSION = 2;
	
	public static class Serializer implements JsonSerializer<SwPlayerBattleData> {
		@Override
		public JsonElement serialize(SwPlayerBattleData src, Type typeOfSrc, JsonSerializationContext context) {
			// Layout: version, accountId, screenName, nEnergy, attackerWeaponLevel, attackerRps,
			// totalDamage, nHits, nBlocks, opponentHp, isFinal as 1/0, attackerWeaponLevelNoBoost.
			// Strings go through the context, so a null becomes JSON null.
			JsonArray array = new JsonArray();
			array.add(new JsonPrimitive(SERIALIZATION_VERSION));
			array.add(context.serialize(src.accountId));
			array.add(context.serialize(src.screenName));
			array.add(new JsonPrimitive(src.nEnergy));
			array.add(new JsonPrimitive(src.attackerWeaponLevel));
			array.add(new JsonPrimitive(src.attackerRps));
			array.add(new JsonPrimitive(src.totalDamage));
			array.add(new JsonPrimitive(src.nHits));
			array.add(new JsonPrimitive(src.nBlocks));
			array.add(new JsonPrimitive(src.opponentHp));
			array.add(new JsonPrimitive(src.isFinal ? 1 : 0));
			// Kept last so the indices that version 1 readers use are unchanged.
			array.add(new JsonPrimitive(src.attackerWeaponLevelNoBoost));
			return array;
		}
	}
	public static class Deserializer implements JsonDeserializer<SwPlayerBattleData> {
		@Override
		public SwPlayerBattleData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// Throws if the array is shorter than its version requires: indices 0 to 10 are always
			// read, and index 11 from version 2 on.
			JsonArray array = json.getAsJsonArray();
			int serializationVersion = array.get(0).getAsInt();
			if (serializationVersion < 1) {
				throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
			}
			SwPlayerBattleData pbd = new SwPlayerBattleData();
			if (serializationVersion >= 1) {
				pbd.accountId = (String) context.deserialize(array.get(1), String.class);
				pbd.screenName = (String) context.deserialize(array.get(2), String.class);
				pbd.nEnergy = array.get(3).getAsInt();
				pbd.attackerWeaponLevel = array.get(4).getAsInt();
				pbd.attackerRps = array.get(5).getAsInt();
				pbd.totalDamage = array.get(6).getAsInt();
				pbd.nHits = array.get(7).getAsInt();
				pbd.nBlocks = array.get(8).getAsInt();
				pbd.opponentHp = array.get(9).getAsInt();
				// Any value other than 1 reads as false.
				pbd.isFinal = array.get(10).getAsInt()==1;
			}
			if (serializationVersion >= 2 ) {
				pbd.attackerWeaponLevelNoBoost = array.get(11).getAsInt();
			}
			return pbd;
		}
	}

}

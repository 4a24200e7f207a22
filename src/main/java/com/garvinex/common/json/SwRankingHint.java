/*
 * Holds a ranking hint for a game week and encodes it as a versioned JSON array through the nested
 * Gson adapters. The leaderboard board is not part of that encoding.
 */
package com.garvinex.common.json;

import java.lang.reflect.Type;

import com.garvinex.swords.views.LeaderboardType;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class SwRankingHint {
	public int gameWeek;
	public int rank;
	public boolean showHint;
	public long t;
	/**
	 * Not written by Serializer and left null by Deserializer, so a caller must set it after
	 * loading.
	 */
	public transient LeaderboardType board;

	@Override
	public String toString() {
	    return "W" + gameWeek + " " + board + " rank " + rank + " show " + showHint;
	}
	
	private final static int SERIALIZATION_VERSION = 1;
	
	public static class Serializer implements JsonSerializer<SwRankingHint> {
		@Override
		public JsonElement serialize(SwRankingHint src, Type typeOfSrc, JsonSerializationContext context) {
			JsonArray array = new JsonArray();
			array.add(new JsonPrimitive(SERIALIZATION_VERSION));
			array.add(new JsonPrimitive(src.gameWeek));
			array.add(new JsonPrimitive(src.rank));
			array.add(new JsonPrimitive(src.showHint));
			array.add(new JsonPrimitive(src.t));
			return array;
		}
	}
	public static class Deserializer implements JsonDeserializer<SwRankingHint> {
		@Override
		public SwRankingHint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// Reads elements by position. Versions above 1 use the version 1 layout, and a shorter
			// array throws.
			JsonArray array = json.getAsJsonArray();
			int serializationVersion = array.get(0).getAsInt();
			if (serializationVersion < 1) {
				throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
			}
			SwRankingHint rh = new SwRankingHint();
			if (serializationVersion >= 1) {
				rh.gameWeek = array.get(1).getAsInt();
				rh.rank = array.get(2).getAsInt();
				rh.showHint = array.get(3).getAsBoolean();
				rh.t =  array.get(4).getAsLong();
			}
			return rh;
		}
	}

}

/*
 * Holds one account's leaderboard scores and supplies descending comparators plus a Gson
 * serializer and deserializer for a compact positional array. Instances come from create, which
 * sets the identity fields, while the XP and victory counters are set by callers or by the
 * deserializer. The serializer writes a version number first and then the fields in a fixed order.
 * The deserializer reads them back by the same indices, so both must change together.
 */
package com.garvinex.common.json;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Comparator;

import unnamed.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class SwScores implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Written as element 0 of the JSON array; the deserializer rejects values below 1 and reads
	 * the version-1 layout for any value at or above it.
	 */
	private static final int SERIALIZATION_VERSION = 1;
	
	public String accountId;
	public String screenName;
	public boolean hidden;
	public long allTimeMaxXp; 
	public long weeklyXpEarned;
	public long weeklyNVictories;

	public static final Comparator<SwScores> SORT_ALL_TIME_MAX_XP_DESC = new Comparator<SwScores>() {
		@Override
		public int compare(SwScores arg0, SwScores arg1) {
			// Subtracting arg0 from arg1 gives descending order: with 500 and 300 max XP, diff is
			// -200, so the first sorts earlier. The sign is mapped to -1, 0 or 1 rather than cast,
			// since casting the long difference to int could flip its sign.
			long diff = arg1.allTimeMaxXp - arg0.allTimeMaxXp;
			return (diff == 0) ? 0 : ((diff > 0) ? 1 : -1);
		}
	};
	
	public static final Comparator<SwScores> SORT_WEEKLY_XP_EARNED_DESC = new Comparator<SwScores>() {
		@Override
		public int compare(SwScores arg0, SwScores arg1) {
			long diff = arg1.weeklyXpEarned - arg0.weeklyXpEarned;
			return (diff == 0) ? 0 : ((diff > 0) ? 1 : -1);
		}
	};
	
	// ties on victories are broken by weekly XP earned
	public static final Comparator<SwScores> SORT_WEEKLY_N_VICTORIES_DESC = new Comparator<SwScores>() {
		@Override
		public int compare(SwScores arg0, SwScores arg1) {
			// Victories decide first, so 4 against 2 victories puts the first ahead whatever the
			// XP; only equal counts fall through to comparing weeklyXpEarned.
			long diffV = arg1.weeklyNVictories - arg0.weeklyNVictories;
			if (diffV != 0) {
				return (diffV > 0) ? 1 : -1;
			} else {
				long diffXP = arg1.weeklyXpEarned - arg0.weeklyXpEarned;
				return (diffXP == 0) ? 0 : (diffXP > 0) ? 1 : -1;
			}
		}
	};
	
	/**
	 * Leaves allTimeMaxXp, weeklyXpEarned and weeklyNVictories at 0.
	 */
	public static SwScores create(String accountId, String screenName, boolean hidden) {
		SwScores scores = new SwScores();
		
		scores.accountId = accountId;
		scores.screenName = screenName;
		scores.hidden = hidden; 
		return scores;
	}
	
	
	/**
	 * Package-private, so code outside this package builds instances through create or the
	 * deserializer.
	 */
	SwScores() { }
	
	
	// ----------------------------------------------------------------------------------------------------
	// JSON 
	// ----------------------------------------------------------------------------------------------------	
	public static class Serializer implements JsonSerializer<SwScores> {
		@Override
		public JsonElement serialize(SwScores scores, Type typeOfSrc, JsonSerializationContext context) {
			// Refuses accountId values that StringUtil.isEmptyString reports as empty, before any
			// array is built.
			if (StringUtil.isEmptyString(scores.accountId)) {
				throw new IllegalArgumentException("serialize with null accountId");
			}
			
			// Layout: [version, accountId, screenName, hidden as 1 or 0, allTimeMaxXp,
			// weeklyXpEarned, weeklyNVictories]; the deserializer depends on these positions.
			JsonArray j = new JsonArray();
			j.add(new JsonPrimitive(SERIALIZATION_VERSION));
			j.add(context.serialize(scores.accountId));
			j.add(context.serialize(scores.screenName));
			// The boolean is stored as an integer, and the deserializer reads only 1 as true.
			j.add(new JsonPrimitive(scores.hidden ? 1 : 0));
			j.add(new JsonPrimitive(scores.allTimeMaxXp));
			j.add(new JsonPrimitive(scores.weeklyXpEarned));
			j.add(new JsonPrimitive(scores.weeklyNVictories));
			return j;
		}
	}
	
	public static class Deserializer implements JsonDeserializer {
		@Override
		public SwScores deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) {

			final JsonArray j = json.getAsJsonArray();
			// Element 0 holds the version; anything below 1 is an error.
			final int serializationVersion = j.get(0).getAsInt();
			if (serializationVersion < 1) {
				throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
			}
			
			final SwScores scores = new SwScores();
			if (serializationVersion >= 1) {
				scores.accountId = context.deserialize(j.get(1), String.class);
				scores.screenName = context.deserialize(j.get(2), String.class);
				// Any stored value other than 1 reads back as false.
				scores.hidden = (j.get(3).getAsInt() == 1);
				scores.allTimeMaxXp = j.get(4).getAsLong();
				scores.weeklyXpEarned = j.get(5).getAsLong();
				scores.weeklyNVictories = j.get(6).getAsLong();
			}
			return scores;
		}
	}
	
        
  	// ----------------------------------------------------------------------------------------------------
	// General 
	// ----------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		// Debug text such as "acc hidden (name): XP 900 +40, V +3", where " hidden" appears only
		// when the flag is set.
		return accountId + (hidden ? " hidden" : "") + " (" + screenName  + "): XP " + allTimeMaxXp + " +" + weeklyXpEarned 
				+ ", V +" + weeklyNVictories;
	} 
	
	
}

/*
 * Holds the server's record of one raid: quest and scout ids, the boss with its levels and hit
 * points, room, timing, state, reward drops and per-player battle data. It also converts the raid
 * to and from JSON for Gson. The Serializer writes a flat array with the format version first and
 * then every field in a fixed order. The Deserializer reads the same positions back, so the two
 * orders must stay in step, and a new field can only be appended together with a version bump.
 */
package com.garvinex.common.json;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import unnamed.StringUtil;
import com.google.gson.reflect.TypeToken;

/** Server-side definition of a raid attack. */
public class SwServerRaid implements Cloneable {
	// SERIALIZATION_VERSION 2 Added playerMinRaidLevel
	// SERIALIZATION_VERSION 1 Initial version
	private static final int SERIALIZATION_VERSION = 2;

	/**
	 * Raid lifecycle states; code is the short written to JSON, so existing codes must not be
	 * renumbered or reused.
	 */
	public static enum State {
		PENDING(1), PRIVATE(2), PUBLIC(3), VICTORY(4), ESCAPED(5);
		public final short code;
		State(int code) {
			this.code = (short) code;
		}
		/**
		 * Linear scan over the five values; an unmatched code such as 0 or 6 yields null, which
		 * the Deserializer turns into an exception.
		 */
		static public State fromCode(short code) {
			for (State state: State.values()) {
				if (state.code == code) {
					return state;
				}
			}
			return null;
		}
	}

	public String questUUID;
	public String scoutId;
	public String scoutScreenName;

	public SwServerOpponent boss;

	public int playerLevel;
	public int bossLevel;
	/**
	 * Defaults to 0, so raids read from version 1 arrays, which lack this slot, keep 0.
	 */
	public int playerMinRaidLevel = 0;
	public int maxNPlayers;
	public int difficulty;	
	public int playerBaseHp;
	public int bossStartHp;
	public short roomTheme;
	public short roomType;
	public int duration;
	public long tEnd;
	public State state;
	public SwServerDrop scoutDrop;
	public SwServerDrop defenseDrop;
	public SwServerDrop maxDamageDrop;
	
	public String campaignQuest;

	/**
	 * Non-null on a new instance, but the Deserializer replaces it with whatever the context
	 * returns for that slot.
	 */
	public ArrayList<SwPlayerBattleData> playerData = new ArrayList<SwPlayerBattleData>();

    /**
     * Carries the generic element type that erasure drops from ArrayList.class, so Gson builds
     * SwPlayerBattleData elements rather than generic maps.
     */
    static final Type TYPE_ARRAYLIST_PLAYER_BATTLE_DATA = new TypeToken<ArrayList<SwPlayerBattleData>>() {}.getType();

	public Object clone() {
		return this.deepClone();
	}

	/** Find the SwPlayerBattleData for this accountId, null if not found. */
	public SwPlayerBattleData findPlayerData(String accountId) {
		// Linear search by accountId; the argument must be non-null because equals is called on
		// it, and if ids repeat the first match wins.
		for (SwPlayerBattleData startData: playerData) {
			if (accountId.equals(startData.accountId)) {
				return startData;
			}
		}
		return null;
	}

	public boolean hasScoutId() {
		return StringUtil.isEmptyString(scoutId);
	}

	public String toString() {
		return "SRaid " + (campaignQuest != null ? (campaignQuest + " ") : "") + "qId " + questUUID + " sId " + scoutId + " diff " + difficulty
				+ " maxNP " + maxNPlayers + " pL " + playerLevel + " bL " + bossLevel + " bHP " + bossStartHp + " pHP " + playerBaseHp
				+ " room " + roomTheme + "," + roomType + " dur " + duration + " tEnd " + tEnd + " pD " + playerData;
	}

    /**
     * Turns a raid into a positional array; state is required because its code is written, and
     * reference fields go through the context while primitives are wrapped directly.
     */
    public static class Serializer implements JsonSerializer<SwServerRaid> {
    	@Override
    	public JsonElement serialize(SwServerRaid requestState, Type type, JsonSerializationContext context) {
    		if (requestState.state == null) {
    			throw new IllegalArgumentException("Required field state is null " + requestState);
    		}
    		JsonArray serializedArray = new JsonArray();
    		// Write the serialization version.
    		serializedArray.add(new JsonPrimitive(SERIALIZATION_VERSION));
    		// Next, serialize each value, in order.
    		serializedArray.add(new JsonPrimitive(requestState.playerLevel));
    		serializedArray.add(context.serialize(requestState.campaignQuest));
    		serializedArray.add(new JsonPrimitive(requestState.roomTheme));
    		serializedArray.add(new JsonPrimitive(requestState.roomType));
    		serializedArray.add(context.serialize(requestState.questUUID));
    		serializedArray.add(new JsonPrimitive(requestState.state.code));
    		serializedArray.add(context.serialize(requestState.scoutId));
    		serializedArray.add(context.serialize(requestState.scoutScreenName));
    		serializedArray.add(new JsonPrimitive(requestState.difficulty));
    		serializedArray.add(new JsonPrimitive(requestState.tEnd));
    		serializedArray.add(new JsonPrimitive(requestState.duration));
    		serializedArray.add(new JsonPrimitive(requestState.bossLevel));
    		serializedArray.add(new JsonPrimitive(requestState.bossStartHp));
    		serializedArray.add(new JsonPrimitive(requestState.playerBaseHp));
    		serializedArray.add(new JsonPrimitive(requestState.maxNPlayers));
    		serializedArray.add(context.serialize(requestState.boss));
    		serializedArray.add(context.serialize(requestState.scoutDrop));
    		serializedArray.add(context.serialize(requestState.defenseDrop));
    		serializedArray.add(context.serialize(requestState.maxDamageDrop));
    		serializedArray.add(context.serialize(requestState.playerData));
    		// Appended last for version 2: with the version at index 0 and the twenty version 1
    		// fields at 1 to 20, it lands at index 21 of a 22-element array.
    		serializedArray.add(new JsonPrimitive(requestState.playerMinRaidLevel));

    		return serializedArray;
    	}
    }

    /**
     * Rebuilds a raid from the array, reading positions in exactly the Serializer's order.
     */
    public static class Deserializer implements JsonDeserializer<SwServerRaid> {
    	/** Read a raid from the versioned array written by Serializer. */
    	public SwServerRaid deserializeRaid(JsonElement jsonDisplayState, Type type, JsonDeserializationContext context) {
    		JsonArray serializedArray = jsonDisplayState.getAsJsonArray();
    		// Read the serialization version.
    		int serializationVersion = serializedArray.get(0).getAsInt();
    		// Version 0 or a negative version is rejected; versions above 2 pass, and any elements
    		// beyond index 21 are ignored.
    		if (serializationVersion < 1) {
    			throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
    		}
    		// Next, deserialize each value, in order.
    		short code;
    		// ri is pre-incremented before every read, so the first field comes from index 1, just
    		// after the version.
    		int ri = 0;
    		SwServerRaid swAttack = new SwServerRaid();
    		// Version 1 was our first version.
    		if (serializationVersion >= 1) {
        		swAttack.playerLevel = serializedArray.get(++ri).getAsInt();
        		swAttack.campaignQuest = context.deserialize(serializedArray.get(++ri), String.class);
        		swAttack.roomTheme = serializedArray.get(++ri).getAsShort();
        		swAttack.roomType = serializedArray.get(++ri).getAsShort();
        		swAttack.questUUID = context.deserialize(serializedArray.get(++ri), String.class);
        		code = serializedArray.get(++ri).getAsShort();
        		swAttack.state = State.fromCode(code);
        		if (swAttack.state == null) {
        			throw new IllegalArgumentException("Invalid state " + code);
        		}
        		swAttack.scoutId = context.deserialize(serializedArray.get(++ri), String.class);
        		swAttack.scoutScreenName = context.deserialize(serializedArray.get(++ri), String.class);
        		swAttack.difficulty = serializedArray.get(++ri).getAsInt();
        		swAttack.tEnd = serializedArray.get(++ri).getAsLong();
        		swAttack.duration = serializedArray.get(++ri).getAsInt();
        		swAttack.bossLevel = serializedArray.get(++ri).getAsInt();
        		swAttack.bossStartHp = serializedArray.get(++ri).getAsInt();
        		swAttack.playerBaseHp = serializedArray.get(++ri).getAsInt();
        		swAttack.maxNPlayers = serializedArray.get(++ri).getAsInt();
        		swAttack.boss = context.deserialize(serializedArray.get(++ri), SwServerOpponent.class);
        		swAttack.scoutDrop = context.deserialize(serializedArray.get(++ri), SwServerDrop.class);
        		swAttack.defenseDrop = context.deserialize(serializedArray.get(++ri), SwServerDrop.class);
        		swAttack.maxDamageDrop = context.deserialize(serializedArray.get(++ri), SwServerDrop.class);
        		swAttack.playerData = context.deserialize(serializedArray.get(++ri), TYPE_ARRAYLIST_PLAYER_BATTLE_DATA);
    		}
    		// Only version 2 and later arrays carry this slot; a version 1 array ends at index 20,
    		// so reading index 21 there would go out of bounds.
    		if (serializationVersion >= 2) {
        		swAttack.playerMinRaidLevel = serializedArray.get(++ri).getAsInt();
    		}
    		return swAttack;
    	}

    	@Override
    	public SwServerRaid deserialize(JsonElement jsonDisplayState, Type type, JsonDeserializationContext jdc) {
    		// Gson entry point; it delegates so the same read can also be called directly.
    		return deserializeRaid(jsonDisplayState, type, jdc);
    	}
    }

    public SwServerRaid deepClone() {
		throw new IllegalStateException("No deep clone");
    }

	/**
	 * Object.clone copies each field as is, so the copy shares boss, the drops and the playerData
	 * list with this raid; the catch cannot fire because the class implements Cloneable.
	 */
	public SwServerRaid shallowCopy() {
		try {
			return (SwServerRaid) super.clone();
		} catch(CloneNotSupportedException cns) {
			throw new RuntimeException("clone?"); 
		}
	}
}

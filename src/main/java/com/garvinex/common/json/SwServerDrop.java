/*
 * Describes one drop handed out by the server: a type code from DropType, a count, an item id and
 * a level. A Gson serializer pair converts it to and from a versioned positional array. isEmpty
 * compares the type against the EMPTY code. copy and clone both return a shallow field copy made
 * by Object.clone.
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

public class SwServerDrop implements Cloneable {
	public short type;
	public int count;
	public String itemId;
	public int level;
	
	private static final int SERIALIZATION_VERSION = 1;

	/**
	 * A type of 0 matches no DropType and is not treated as empty.
	 */
	public boolean isEmpty() { return type == SwServerDrop.DropType.EMPTY.code; }
	
	@Override public Object clone() { return copy(); }

	public static enum DropType {
		EMPTY(1),
		SILVER(2),
		GOLD(3),
		ITEM(4),
		UPGRADE(5),
		
		;
		
		public final short code;
		private DropType(int code) { this.code = (short) code; }
		
		/**
		 * Scans all the values in turn and returns null for codes that are not listed, such as 0.
		 */
		public static DropType fromCode(short code) {
			for (DropType type : DropType.values()) {
				if (type.code == code) return type;
			}
			return null;
		}
	}

	@Override
	public String toString() {
		return "T" + type + " #" + count + " " + "item " + itemId + " L" + level;  
	}

	
	// ----------------------------------------------------------------------------------------------------
	// JSON 
	// ----------------------------------------------------------------------------------------------------	
	
	public static class Serializer implements JsonSerializer<SwServerDrop> {
		@Override
		public JsonElement serialize(SwServerDrop s, Type typeOfSrc, JsonSerializationContext context) {
			// 0 is the default of a new instance, so a drop whose type was never set is refused.
			if (s.type == 0) throw new IllegalArgumentException("Required field type is 0 " + s);
			
			JsonArray j = new JsonArray();
			// Layout: [version, type, count, itemId, level]; the deserializer reads the same
			// indices.
			j.add(new JsonPrimitive(SERIALIZATION_VERSION));
			j.add(new JsonPrimitive(s.type));
			j.add(new JsonPrimitive(s.count));
			j.add(context.serialize(s.itemId));
			j.add(new JsonPrimitive(s.level));
			return j;
		}
	}
	
	public static class Deserializer implements JsonDeserializer {
		@Override
		public SwServerDrop deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			JsonArray j = json.getAsJsonArray();
			int serializationVersion = j.get(0).getAsInt();
			// Versions below 1 are rejected; 1 and above use the version-1 layout.
			if (serializationVersion < 1) {
				throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
			}
			
			SwServerDrop sp = new SwServerDrop();
			if (serializationVersion >= 1) {
				sp.type = j.get(1).getAsShort();
				sp.count = j.get(2).getAsInt();
				sp.itemId = context.deserialize(j.get(3), String.class);
				sp.level = j.get(4).getAsInt();
			}
			return sp;
		}
	}

    public SwServerDrop copy() {
        // Object.clone copies the fields shallowly; the catch cannot be reached because this class
        // implements Cloneable.
        try { return (SwServerDrop) super.clone(); } catch (CloneNotSupportedException e) { throw new RuntimeException("clone?"); }
    }
}

/*
 * Describes one opponent, with its flags, weapon specs and hit points, and converts it to and from
 * a compact positional JSON array through a Gson serializer and deserializer. Element 0 of the
 * array is a format version written as 1, and the fields follow in a fixed order that both classes
 * must match index by index. clone delegates to deepCopy, which also duplicates the weapon specs
 * so that a copy can change them without touching the original.
 */
package com.garvinex.common.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;

import unnamed.OpponentStats;

public class SwServerOpponent implements Cloneable {
	
	private static final int SERIALIZATION_VERSION = 1;
	
	public int type;
	public int version;
	
	public boolean speed;
	public boolean spectral;
	public boolean goliath;
	public boolean boss;
	
	public int maxNBlocks;
	public int rps;
	
	public boolean leftHanded;
	public boolean mirrored;
	public long armor;
	public int level;
	
	public SwServerItemSpec weaponSpec1;
	public SwServerItemSpec weaponSpec2;

	// hp stuff
	public int startHp;
	public int maxHp;
	
	@Override
	public Object clone() {
		return deepCopy();
	}
	
	public boolean isNotGargoyleOrElemental() {
		return this.type != OpponentStats.Gargoyle.code && this.type != OpponentStats.Elemental.code;
	}
	
	public boolean isGargoyle() {
		return this.type == OpponentStats.Gargoyle.code;
	}	
	
    /**
     * True for versions 4, 6 or 7 of any type other than gargoyle or elemental, and for every
     * skeleton king whatever its version.
     */
    public boolean hasTwoWeapons() { 
        return (this.isNotGargoyleOrElemental() &&
                ((this.version == 4) || (this.version == 6) || (this.version == 7))) || 
                (this.type == OpponentStats.SkeletonKing.code);
    }
    
    /**
     * Versions 2, 5 and 7 qualify for types other than gargoyle or elemental, but never a skeleton
     * king; version 7 therefore also counts in hasTwoWeapons.
     */
    public boolean hasOffhandWeapon() { 
        boolean version7 = this.isNotGargoyleOrElemental() &&
                ((this.version == 2) || (this.version == 5) || (this.version == 7));
        
        return version7 && !(this.type == OpponentStats.SkeletonKing.code);
    }
	
	/**
	 * super.clone copies the primitive fields, then each non-null weapon spec is replaced by its
	 * own copy(); null specs stay null. The class implements Cloneable, so the catch only wraps a
	 * checked exception.
	 */
	public SwServerOpponent deepCopy() {
		try {
			SwServerOpponent res = (SwServerOpponent) super.clone();
			if (this.weaponSpec1 != null) {
				res.weaponSpec1 = this.weaponSpec1.copy();
			}
			if (this.weaponSpec2 != null) {
				res.weaponSpec2 =this.weaponSpec2.copy();
			}
			return res;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("clone?");
		}
	}
	
	@Override
	public String toString() {
		// Example: type 3, version 2, level 5 and speed set give "3 V2 L5 speed".
		String s = type + " V" + version;
		if (level > 0) s += " L" + level;
		if (hasTwoWeapons()) s += " 2W";
		if (speed) s += " speed";
		if (spectral) s += " ghost";
		if (goliath) s += " goliath";
		if (boss) s += " boss";
		return s;
	}

	public static class Serializer implements JsonSerializer<SwServerOpponent> {

		@Override
		public JsonElement serialize(SwServerOpponent o, Type type, JsonSerializationContext context) {
		
			// A type of 0 is refused, so every written array carries a nonzero type.
			if (o.type == 0) throw new IllegalArgumentException("Required field type is 0 " + o);
		
			JsonArray values = new JsonArray();
		
			// This literal format version must match what the deserializer reads at index 0.
			values.add(new JsonPrimitive(1));

			values.add(new JsonPrimitive(o.type));
			values.add(new JsonPrimitive(o.version));
		
			values.add(new JsonPrimitive(o.speed ? 1 : 0));
			values.add(new JsonPrimitive(o.spectral ? 1 : 0));
			values.add(new JsonPrimitive(o.goliath ? 1 : 0));
			values.add(new JsonPrimitive(o.boss ? 1 : 0));
		
			values.add(new JsonPrimitive(o.maxNBlocks));
			values.add(new JsonPrimitive(o.rps));
		
			values.add(new JsonPrimitive(o.leftHanded ? 1 : 0));
			values.add(new JsonPrimitive(o.mirrored ? 1 : 0));
			values.add(new JsonPrimitive(o.armor));
	        values.add(new JsonPrimitive(o.level));

	        values.add(context.serialize(o.weaponSpec1));
	        values.add(context.serialize(o.weaponSpec2));
	        values.add(new JsonPrimitive(o.startHp));
	        values.add(new JsonPrimitive(o.maxHp));
        
			return values;
		}
	}

	public static class Deserializer implements JsonDeserializer {
	
		@Override
		public SwServerOpponent deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) {
		
			JsonArray obj = json.getAsJsonArray();
		
			int version = obj.get(0).getAsInt();
			// Versions below 1 are refused, and any higher version is read with the same layout.
			if (version < 1) throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + version);
		
			SwServerOpponent res = new SwServerOpponent();
		
			if( version >= 1 )
			{
				res.type				= obj.get(1).getAsInt();
				res.version				= obj.get(2).getAsInt();
			
				// Flags become true only for exactly 1; any other number reads as false.
				res.speed				= obj.get(3).getAsInt() == 1;
				res.spectral			= obj.get(4).getAsInt() == 1;
				res.goliath				= obj.get(5).getAsInt() == 1;
				res.boss				= obj.get(6).getAsInt() == 1;
			
				res.maxNBlocks			= obj.get(7).getAsInt();
				res.rps					= obj.get(8).getAsInt();
			
				res.leftHanded			= obj.get(9).getAsInt() == 1;
				res.mirrored    		= obj.get(10).getAsInt() == 1;
				res.armor			 	= obj.get(11).getAsLong();
		        res.level			 	= obj.get(12).getAsInt();
	        
		        res.weaponSpec1			= context.deserialize(obj.get(13), SwServerItemSpec.class);
		        res.weaponSpec2			= context.deserialize(obj.get(14), SwServerItemSpec.class);
		        // The array must have at least 17 elements; a shorter one makes get throw an
		        // IndexOutOfBoundsException.
		        res.startHp             = obj.get(15).getAsInt();
		        res.maxHp               = obj.get(16).getAsInt();
			}
		
			return res;
		}
	}
}

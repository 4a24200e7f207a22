package com.garvinex.common.json;

import java.lang.reflect.Type;

import unnamed.JsonArray;
import unnamed.JsonDeserializationContext;
import unnamed.JsonDeserializer;
import unnamed.JsonElement;

public class SwServerOpponent$Deserializer implements JsonDeserializer {
	
	@Override
	public SwServerOpponent deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) {
		
		JsonArray obj = json.getAsJsonArray();
		
		int version = obj.get(0).getAsInt();
		// The first element is the format version; only 1 or above is accepted.
		if (version < 1) throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + version);
		
		SwServerOpponent res = new SwServerOpponent();
		
		// Always true after the check above; the positions below are fixed and must match the
		// order in the serializer.
		if( version >= 1 )
		{
			res.type				= obj.get(1).getAsInt();
			res.version				= obj.get(2).getAsInt();
			
			// Booleans travel as 1 or 0; any other number reads as false.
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
	        // A shorter array missing positions 15 and 16 fails here.
	        res.startHp             = obj.get(15).getAsInt();
	        res.maxHp               = obj.get(16).getAsInt();
		}
		
		return res;
	}

}

package com.garvinex.common.json;

import java.lang.reflect.Type;

import unnamed.JsonArray;
import unnamed.JsonElement;
import unnamed.JsonPrimitive;
import unnamed.JsonSerializationContext;
import unnamed.JsonSerializer;

public class SwServerOpponent$Serializer implements JsonSerializer<SwServerOpponent> {

	@Override
	public JsonElement serialize(SwServerOpponent o, Type type, JsonSerializationContext context) {
		
		// Type 0 is refused, so every written opponent has a nonzero type.
		if (o.type == 0) throw new IllegalArgumentException("Required field type is 0 " + o);
		
		JsonArray values = new JsonArray();
		
		// The format version comes first; the deserializer rejects values below 1.
		values.add(new JsonPrimitive(1));

		values.add(new JsonPrimitive(o.type));
		values.add(new JsonPrimitive(o.version));
		
		// Booleans are written as 1 or 0, which the deserializer reads back by comparing with 1.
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

        // Array positions are fixed: reordering or inserting fields here breaks reading unless the
        // deserializer changes in step.
        values.add(context.serialize(o.weaponSpec1));
        values.add(context.serialize(o.weaponSpec2));
        values.add(new JsonPrimitive(o.startHp));
        values.add(new JsonPrimitive(o.maxHp));
        
		return values;
	}

}

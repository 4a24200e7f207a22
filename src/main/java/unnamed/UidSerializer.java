/*
 * Lets Gson write a Uid as one JSON string holding its 22-character toBase64 form, which
 * UidDeserializer reads back into an equal Uid.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Unparse a Uid to a string.
 */
public class UidSerializer implements JsonSerializer<Uid> {
    @Override
    public JsonElement serialize(final Uid src, final Type typeOfT, final JsonSerializationContext context) {
        return new JsonPrimitive(src.toBase64());
    }
}

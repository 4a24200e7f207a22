package unnamed;

import java.lang.reflect.Type;

/**
 * Unparse a Uid to a string.
 */
public class UidSerializer implements JsonSerializer<Uid> {
    @Override
    public JsonElement serialize(final Uid src, final Type typeOfT, final JsonSerializationContext context) {
        // Writes the canonical 22-character base64 form, which UidDeserializer reads back.
        return new JsonPrimitive(src.toBase64());
    }
}

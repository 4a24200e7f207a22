/*
 * Lets Gson read a Uid from a JSON string by passing its text to Uid.fromString, so a malformed or
 * non-canonical id raises IllegalArgumentException while parsing.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Deserialize a Uid as a string.
 */
public class UidDeserializer implements JsonDeserializer<Uid> {

    @Override
    public Uid deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final String uidStr = json.getAsString();
        return Uid.fromString(uidStr);
    }
}

/*
 * Writes a Leaderboard as a JSON array: format version 1, followed by the six scalar fields and
 * the two score lists, in the exact order that LeaderboardDeserializer reads them. The transient
 * rankings and flags are not written, because they are rebuilt from the two lists on load.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LeaderboardSerializer implements JsonSerializer<Leaderboard> {
    @Override
    public JsonElement serialize(Leaderboard leaderboard, Type typeOfT, JsonSerializationContext context) {
        JsonArray array = new JsonArray();
        // version 1
        array.add(new JsonPrimitive(1));
        array.add(new JsonPrimitive(leaderboard.tSnapshot));
        array.add(new JsonPrimitive(leaderboard.tExpire));
        array.add(new JsonPrimitive(leaderboard.gameWeek));
        array.add(new JsonPrimitive(leaderboard.nRanked));
        array.add(new JsonPrimitive(leaderboard.snapshot));
        array.add(new JsonPrimitive(leaderboard.version));
        // Both lists are written as nested JSON arrays through the context, so each SwScores uses
        // the adapter registered in GameJson.
        array.add(context.serialize(leaderboard.serverScores));
        array.add(context.serialize(leaderboard.localScores));
        // add subsequent versions
        return array;
    }
}

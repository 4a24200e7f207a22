/*
 * Rebuilds a Leaderboard from the positional JSON array written by LeaderboardSerializer. The
 * first element is a format version, and the remaining eight elements are read in a fixed order.
 * The three rankings are not stored; the board starts with empty rankings until mergeScores runs,
 * which Leaderboard.get does after loading.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LeaderboardDeserializer implements JsonDeserializer<Leaderboard> {
    @Override
    public Leaderboard deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonArray array = json.getAsJsonArray();
        int field = 0;
        // Any version of 1 or more is read with the layout below, so a newer writer must append
        // its fields after the version-1 ones for older readers to keep working.
        int SERIALIZATION_VERSION = array.get(field).getAsInt(); field ++;
        if (SERIALIZATION_VERSION < 1)
            throw new JsonParseException("Invalid SERIALIZATION_VERSION " +SERIALIZATION_VERSION);

        Leaderboard leaderboard = new Leaderboard();
        if (SERIALIZATION_VERSION >= 1) {
            // Position in the array is the only key: reordering these reads without changing the
            // serializer to match would load values into the wrong fields. A shorter array fails
            // on get, and Leaderboard.get catches and logs that failure.
            leaderboard.tSnapshot = array.get(field).getAsLong(); field ++;
            leaderboard.tExpire = array.get(field).getAsLong(); field ++;
            leaderboard.gameWeek = array.get(field).getAsInt(); field ++;
            leaderboard.nRanked = array.get(field).getAsInt(); field ++;
            leaderboard.snapshot = array.get(field).getAsLong(); field ++;
            leaderboard.version = array.get(field).getAsInt(); field ++;

            leaderboard.serverScores = context.deserialize(array.get(field), Leaderboard.scoresListType); field ++;
            leaderboard.localScores = context.deserialize(array.get(field), Leaderboard.scoresListType); field ++;
        }
        return leaderboard;
    }
}

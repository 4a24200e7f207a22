/*
 * Builds the single Gson instance used for the game's JSON types, each registered with its own
 * serializer and a matching deserializer. createBuilder puts every pair on a fresh GsonBuilder.
 * The static initializer calls it once, and getGson hands out that shared instance. Leaderboard's
 * save and load therefore go through LeaderboardSerializer and LeaderboardDeserializer rather than
 * Gson's field reflection.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvinex.common.json.SwBattleLeveling;
import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwRankingHint;
import com.garvinex.common.json.SwScores;
import com.garvinex.common.json.SwServerDrop;
import com.garvinex.common.json.SwServerItemSpec;
import com.garvinex.common.json.SwServerOpponent;
import com.garvinex.common.json.SwServerRaid;

public class GameJson {
    private static final Gson gson;

    /**
     * Returns a new, unbuilt builder on each call, so a caller can add more settings before
     * create() without touching the shared instance. Gson keeps a JsonSerializer and a
     * JsonDeserializer registered for the same class side by side, so each pair below covers both
     * writing and reading that type.
     */
    public static GsonBuilder createBuilder()
    {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SwPlayerBattleData.class, new SwPlayerBattleData.Serializer());
        builder.registerTypeAdapter(SwPlayerBattleData.class, new SwPlayerBattleData.Deserializer());

        builder.registerTypeAdapter(SwServerRaid.class, new SwServerRaid.Serializer());
        builder.registerTypeAdapter(SwServerRaid.class, new SwServerRaid.Deserializer());

        builder.registerTypeAdapter(SwServerItemSpec.class, new SwServerItemSpec.Serializer());
        builder.registerTypeAdapter(SwServerItemSpec.class, new SwServerItemSpec.Deserializer());

        builder.registerTypeAdapter(SwServerOpponent.class, new SwServerOpponent.Serializer());
        builder.registerTypeAdapter(SwServerOpponent.class, new SwServerOpponent.Deserializer());

        builder.registerTypeAdapter(SwServerDrop.class, new SwServerDrop.Serializer());
        builder.registerTypeAdapter(SwServerDrop.class, new SwServerDrop.Deserializer());

        builder.registerTypeAdapter(SwScores.class, new SwScores.Serializer());
        builder.registerTypeAdapter(SwScores.class, new SwScores.Deserializer());

        builder.registerTypeAdapter(Uid.class, new UidSerializer());
        builder.registerTypeAdapter(Uid.class, new UidDeserializer());

        builder.registerTypeAdapter(SwBattleLeveling.class, new SwBattleLeveling.Serializer());
        builder.registerTypeAdapter(SwBattleLeveling.class, new SwBattleLeveling.Deserializer());

        builder.registerTypeAdapter(Leaderboard.class, new LeaderboardSerializer());
        builder.registerTypeAdapter(Leaderboard.class, new LeaderboardDeserializer());

        builder.registerTypeAdapter(SwRankingHint.class, new SwRankingHint.Serializer());
        builder.registerTypeAdapter(SwRankingHint.class, new SwRankingHint.Deserializer());

        builder.registerTypeAdapter(SwMPRoomUpdate.class, new SwMPRoomUpdate.Serializer());
        builder.registerTypeAdapter(SwMPRoomUpdate.class, new SwMPRoomUpdate.Deserializer());

        return builder;
    }

    /**
     * Runs when the class is first used; because gson is final and assigned only here, every
     * caller of getGson receives this one instance.
     */
    static
    {
        gson = createBuilder().create();
    }

    public static Gson getGson()
    {
        return gson;
    }
}

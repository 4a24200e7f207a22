/*
 * Checks the lobby's escape marking against network time. The game server supplies network time,
 * and a raid list view listens on the shared lobby client. A second client then creates two rooms
 * whose end times are 2 and 4 minutes before now. The test waits until the lobby sees the older
 * room as ESCAPED, then requires the newer one to stay PUBLIC and the list to count no joinable
 * raid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.garvinex.common.json.SwServerOpponent;
import com.garvinex.common.json.SwServerRaid;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.server.GameServerStub;
import com.garvinex.swords.views.SwRaidListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The raid list marks a raid whose boss is more than three minutes past its end as escaped, and
 * leaves one that ended less than three minutes ago as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class RaidListEscapeTest {

    private GameServerStub server;

    @After
    public void tearDown() {
        // server is still null if the test failed before starting it.
        if (server != null) NetTestSupport.stopServer(server);
    }

    /**
     * Builds a PUBLIC raid record with a random id, the given scout, a level-10 orc boss at a full
     * 500 HP, and room for 5 players; only tEnd differs between calls. It blocks in await until
     * the handler records the join, then returns the joined room.
     */
    private static BattleRoom createRoom(MultiplayerClient client, SwServerUser scout, long tEnd) throws Exception {
        SwServerRaid raid = new SwServerRaid();
        raid.questUUID = Uid.randomUid().toBase64();
        raid.scoutId = scout.getAccountId();
        raid.scoutScreenName = scout.getScreenName();
        raid.difficulty = Difficulty.NORMAL.code;
        raid.boss = new SwServerOpponent();
        raid.boss.type = UnitType.Orc.getCode();
        raid.boss.version = 1;
        raid.boss.rps = 1;
        raid.boss.level = 10;
        raid.boss.startHp = 500;
        raid.boss.maxHp = 500;
        raid.maxNPlayers = 5;
        raid.state = SwServerRaid.State.PUBLIC;
        raid.tEnd = tEnd;
        final NetTestSupport.Room handler = new NetTestSupport.Room();
        client.createRaidRoom(raid, handler);
        NetTestSupport.await(() -> handler.joined != null);
        return handler.joined;
    }

    @Test
    public void aRaidMoreThanThreeMinutesOverdueIsMarkedEscaped() throws Exception {
        AppConstants.loadTable();
        // Guarded on 0, so a token that is already set is kept.
        if (StringUtil.sessionToken == 0) StringUtil.initSessionToken();  // the message codec
        server = NetTestSupport.startServer();
        // This must run before now is read, so that network time exists.
        ServerTimeApi.getServerTime();  // network time, from the game server
        long now = NtpClock.getNetworkTime().value;
        SwServerUser scout = GameJson.getGson().fromJson(
                "{\"accountId\":\"G:100000000002\",\"publicId\":8,\"screenName\":\"Bo\"}", SwServerUser.class);
        MessageFilter.cacheUser(scout);

        // The raid list browses the lobby.
        SwRaidListView list = new SwRaidListView(RuntimeEnvironment.getApplication());
        // The list's lobby handler is set before joinLobby, so the list receives the room listing
        // from its start.
        MultiplayerClient.setLobbyListenerSource(list.getLobbyHandler());
        final MultiplayerClient lobby = MultiplayerClient.getInstance();
        lobby.onResume();
        lobby.joinLobby();
        NetTestSupport.await(list::isLoaded);

        // Another player's client holds two raids whose bosses are past their end times.
        RaidLobbyManager other = new RaidLobbyManager();
        other.onResume();
        // 120000 ms is 2 minutes overdue, under the 3-minute limit. 240000 ms is 4 minutes, over
        // it.
        final String recent = createRoom(other, scout, now - 120000L).getRoomId();
        final String stale = createRoom(other, scout, now - 240000L).getRoomId();

        // The wait ends only when the lobby's copy of the stale room is ESCAPED, not merely when
        // it is listed.
        NetTestSupport.await(() -> lobby.getClientRoom(stale) != null
                && lobby.getClientRoom(stale).getRaidState() == SwServerRaid.State.ESCAPED);
        assertEquals(SwServerRaid.State.PUBLIC, lobby.getClientRoom(recent).getRaidState());
        // The test expects no joinable raid at the current network time, even though the recent
        // room's state is still PUBLIC.
        assertEquals(0, list.countJoinable(NtpClock.getNetworkTime(), true));
    }
}

/*
 * Runs two RaidLobbyManager clients in one process against the realtime lobby. B is the shared
 * MultiplayerClient instance, whose lobby events go to a Lobby listener, and A is a fresh manager
 * that creates the room. Every step ends in NetTestSupport.await on a flag or field that a
 * callback sets, so the steps happen strictly in order: B in the lobby, A in its room, B seeing
 * and joining it, A counting two members, then the status request. Both clients act as the one
 * cached user, and that is what makes A report a duplicate user at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvinex.common.json.SwServerRaid;
import com.garvinex.common.json.SwServerUser;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two clients on the realtime lobby (the in-process stand-in): one creates a raid room, the other
 * sees it in its lobby and joins it, and room data sent by one reaches the other.
 */
@RunWith(RobolectricTestRunner.class)
public class RaidRoomTwoClientsTest {

    /**
     * Keeps the lobby membership and the rooms announced since the join. The contains check keeps
     * an update of an already listed room from adding it a second time, and a destroyed room is
     * dropped.
     */
    static class Lobby extends LobbyHandler {
        boolean joined;
        final ArrayList<BattleRoom> rooms = new ArrayList<>();
        public void onJoinLobby() { joined = true; }
        public void onLobbyRoomsLoaded() { }
        public void onLeftLobby() { joined = false; }
        public void onLostConnection() { }
        public void onLobbyMessage(ChatMessage msg) { }
        public void onFailed(Exception e) { }
        public void onRoomAddedOrUpdated(BattleRoom room) { if (!rooms.contains(room)) rooms.add(room); }
        public void onRoomDestroyed(BattleRoom room) { rooms.remove(room); }
        public void onRoomListUpdate(ArrayList<BattleRoom> list) { }
    }

    /**
     * Builds a public raid for five players, scouted by the given user, with a fresh quest id so
     * each run's raid is its own. Its boss has 500 of 500 HP, which B later reads back from the
     * lobby, and the raid ends an hour (3 600 000 ms) from now.
     */
    private static SwServerRaid newRaid(SwServerUser scout) {
        SwServerRaid raid = new SwServerRaid();
        raid.questUUID = Uid.randomUid().toBase64();
        raid.scoutId = scout.getAccountId();
        raid.scoutScreenName = scout.getScreenName();
        raid.boss = OpponentFactory.createOpponent(1, Difficulty.NORMAL);
        raid.boss.startHp = 500;
        raid.boss.maxHp = 500;
        raid.maxNPlayers = 5;
        raid.state = SwServerRaid.State.PUBLIC;
        raid.tEnd = System.currentTimeMillis() + 3600000L;
        return raid;
    }

    @Test
    public void raidRoomCreatedByOneClientIsJoinedByTheOtherAndDataReachesIt() throws Exception {
        AppConstants.loadTable();
        if (StringUtil.sessionToken == 0) StringUtil.initSessionToken();  // the message codec
        SwServerUser me = GameJson.getGson().fromJson(
                "{\"accountId\":\"G:100000000001\",\"publicId\":7,\"screenName\":\"Ann\"}", SwServerUser.class);
        MessageFilter.cacheUser(me);

        // Player B browses the raid list (the lobby).
        RaidLobbyManager b = (RaidLobbyManager) MultiplayerClient.getInstance();
        b.onResume();
        Lobby lobbyB = new Lobby();
        // The listener is set before joinLobby, and the await below waits for its onJoinLobby.
        MultiplayerClient.setLobbyListenerSource(lobbyB);
        b.joinLobby();
        NetTestSupport.await(() -> lobbyB.joined);

        // Player A creates a raid room on another client.
        RaidLobbyManager a = new RaidLobbyManager();
        a.onResume();
        NetTestSupport.Room roomA = new NetTestSupport.Room();
        a.createRaidRoom(newRaid(me), roomA);
        NetTestSupport.await(() -> roomA.joined != null);

        // B sees the room with its raid and joins it.
        NetTestSupport.await(() -> !lobbyB.rooms.isEmpty());
        // Only A's room has been created, so the first listed room is taken as A's, and the id
        // check confirms it.
        BattleRoom seen = lobbyB.rooms.get(0);
        assertEquals(roomA.joined.getRoomId(), seen.getRoomId());
        assertEquals(500, seen.getBossHp());
        NetTestSupport.Room roomB = new NetTestSupport.Room();
        b.joinRaidRoom(seen, roomB);
        NetTestSupport.await(() -> roomB.joined != null);
        assertTrue(roomB.joined.isInRoom());
        // A's own session must count both members before B sends its request.
        NetTestSupport.await(() -> ((RoomSession) roomA.joined).getCount() == 2);

        // B asks the room for the boss status. The data reaches A; the same account being on both
        // clients, A reports a duplicate user, while B drops its own echo.
        roomB.joined.sendRequestStatus(RequestStatusType.NPC);
        NetTestSupport.await(() -> roomA.failure != null);
        assertEquals(JoinRejectReason.DUP_USER, ((ReasonedException) roomA.failure).reason);
        assertEquals(null, roomB.failure);
        assertNotNull(roomA.joined);
    }
}

/*
 * Runs the raid lobby on a singleton socket client. It builds the client, registers five listener
 * objects that call back into it, and drives connect, lobby subscribe, room search, live room info
 * and room creation. Connection progress is held in the connecting and connected flags, which
 * change only under the instance lock. Outstanding live info requests are held in pendingRoomIds,
 * guarded by the set itself, and the lobby counts as loaded when the last of them has reported.
 * Room properties go over the wire keyed by each MessageKey's short key and are checked against
 * the current protocol name when they come back.
 */
package unnamed;

import android.os.SystemClock;

import com.garvinex.common.json.SwServerRaid;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.views.SwRaidListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Raid Lobby manager on top of SocketClient.
 *
 * Static room ids depend on the protocol name.
 */
public class RaidLobbyManager extends MultiplayerClient
{
    static final Logger log = new Logger(RaidLobbyManager.class);

    /**
     * Matches "Challenge", an optional "Test", then exactly three digits, e.g. Challenge123 or
     * ChallengeTest007; group 2 holds the digits.
     */
    private static final Pattern CHALLENGE_NAME_PATTERN =
            Pattern.compile("^Challenge(Test)?(\\d{3})$");

    private static boolean lobbyTooBigFilterUnused = false;
    private static boolean lobbyFlagUnused = false;

    // Static room ids for protocol "Test1", indexed by raid.
    private static final List<String> STATIC_ROOM_IDS_TEST = Collections.unmodifiableList(Arrays.asList(
            "1709017622", "2137062050", "483717052", "954012728", "1551683398",
            "1886782825", "778710512", "410215551", "238914385", "1655072217",
            "1242089078", "1966378029", "972778216", "2146610355", "11416596",
            "286018019", "1534921613", "47766084", "2047432011", "1479051685",
            "1349134478", "2146649963", "901720990", "391721926", "1755064355",
            "500908978", "398053867", "1153546279", "2026954164", "146630305",
            "2117433813", "705887495", "1203060426", "550623494", "570732397",
            "120412666", "485145874", "573413985", "468133332", "1236699458"));

    // Static room ids for protocol "P1", indexed by raid.
    private static final List<String> STATIC_ROOM_IDS_P1 = Collections.unmodifiableList(Arrays.asList(
            "156117890", "542986210", "2094652128", "1759385198", "1590088338",
            "100566640", "1817508640", "971215191", "174145711", "994542134",
            "1451352857", "118383422", "88236616", "1908451920", "1839248044",
            "1152359296", "198363397", "29410575", "1448113299", "1731300856",
            "1369568279", "2093248233", "391838730", "1935457521", "1466731434",
            "278255104", "324385418", "1027630157", "922415024", "282771225",
            "793913463", "463250025", "1857205565", "1433486252", "992409010",
            "1450917112", "1316587831", "1422896351", "109886518", "1639626418"));

    /**
     * Deadline in SystemClock.elapsedRealtime milliseconds. The initial zero is never ahead of
     * that clock, so the filter starts off.
     */
    private static long lobbyTooBigUntil = 0;

    static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Singleton obtained from SocketClient.getInstance; the listeners also reach it through this
     * field.
     */
    final SocketClient client;

    /**
     * Set by startConnection and cleared after every connect result and by closeConnection, so a
     * second startConnection while a connect is in flight does nothing.
     */
    private boolean connecting = false;

    /**
     * Becomes true only on a type 0 connect result, after onConnectSuccess has run; cleared on
     * disconnect and by closeConnection.
     */
    private boolean connected = false;

    /**
     * Ids whose live info is still awaited after the latest lobby query. The set is refilled by
     * onAllLiveRoomInfo and drained by lastPendingRoomReported, both under the set's own monitor
     * rather than the instance lock.
     */
    private final HashSet<String> pendingRoomIds = new HashSet<String>();

    @Override
    public RoomSession getCurrentRoom()
    {
        // Goes through getLobbyRoom, which calls the base implementation; calling this override
        // from there would recurse.
        return getLobbyRoom();
    }

    @Override
    protected RoomSession createClientRoom(String roomId, HashMap<MessageKey, Object> properties)
    {
        return newRoom(roomId, properties);
    }

    @Override
    protected RoomSession findOrCreateClientRoom(String roomId, HashMap<MessageKey, Object> properties)
    {
        // roomOf calls super.findOrCreateClientRoom, not this override, so the two never call each
        // other in a loop.
        return roomOf(roomId, properties);
    }

    @Override
    protected RoomSession getClientRoom(String roomId)
    {
        // clientRoom likewise calls the base getClientRoom and casts the result to RoomSession.
        return clientRoom(roomId);
    }

    /**
     * Example: if the filter is set at elapsedRealtime 1,000,000 ms, the deadline is 2,800,000. A
     * check at 1,600,000 returns true and logs 1200 s remaining, and any check from 2,800,000 on
     * returns false.
     */
    static boolean isLobbyTooBigFilterOn()
    {
        final long now = SystemClock.elapsedRealtime();
        final boolean on = now < lobbyTooBigUntil;
        if (on)
        {
            log.debug("filterLobbyOnlyActive on, remaining ",
                    (lobbyTooBigUntil - now) / 1000, " s");
        }
        return on;
    }

    public static void setLobbyTooBigFilter()
    {
        // 30 * 60_000 ms is thirty minutes. A second call restarts the full period from now
        // instead of extending the old deadline.
        lobbyTooBigUntil = SystemClock.elapsedRealtime() + 30 * 60_000;
        log.warn("setLobbyTooBigError");
        Analytics.trackEvent("Raid QOS", "LobbyTooBig", "filter", 1);
    }

    protected RaidLobbyManager()
    {
        // Configures the socket client with the app's key pair before the singleton is fetched
        // below.
        SocketClient.initialize(
                AppConstants.apiKey.getValue(),
                AppConstants.secretKey.getValue());

        try
        {
            client = SocketClient.getInstance();
        }
        catch(Exception ex)
        {
            // Construction fails outright here, because every later call needs the client.
            throw new RuntimeException("Could not create client");
        }

        // Each listener keeps a reference back to this manager and calls its package-private
        // handlers, such as onConnectDone, onCreateRoomDone and onGetLiveRoomInfoDone.
        client.addConnectionListener(new ConnectListener(this));
        client.addLobbySubscribeCallback(new LobbySubscribeListener(this));
        client.addRoomEventCallback(new RoomEventListener(this));
        client.addMatchedRoomsCallback(new MatchedRoomsListener(this));
        client.addRoomStateCallback(new RoomStateListener(this));

        log.debug("getClient init success");
    }

    protected RoomSession roomOf(String roomId, HashMap<MessageKey, Object> properties)
    {
        return (RoomSession) super.findOrCreateClientRoom(roomId, properties);
    }

    protected RoomSession clientRoom(String roomId)
    {
        return (RoomSession) super.getClientRoom(roomId);
    }

    @Override
    public synchronized void startConnection()
    {
        // Duplicate calls are ignored while connecting or connected. Both flags are read and
        // written only under this object's lock.
        if (connecting || connected)
        {
            log.debug("already connected/connecting");
        }
        else
        {
            connecting = true;
            log.debug("doConnect starts");

            final SwServerUser me = MessageFilter.getCurrentUser();
            // Without a current user no connect is sent, and connecting is cleared so a later
            // call can try again.
            if (me != null)
            {
                // The current user only decides whether a connect is attempted; the user name sent
                // is the client id formatted by formatHex16.
                client.connectWithUserName(StringUtil.formatHex16(getClientId()));
            }
            else
            {
                log.error("doConnect with getMe null");
                connecting = false;
            }
        }
    }

    @Override
    public synchronized void closeConnection()
    {
        log.debug("doDisconnect");
        // The flags are reset before disconnecting, so startConnection can run again at once.
        connecting = false;
        connected = false;
        client.disconnect();
    }

    @Override
    protected void joinRoomOnServer(String roomId)
    {
        log.debug("doJoinServerRoom ", roomId);

        // Only rooms already held on the client can be joined; an unknown id is logged and no join
        // is sent.
        final RoomSession room = clientRoom(roomId);
        if (room == null)
        {
            log.error("doJoinServerRoom not on client ", roomId);
        }
        else
        {
            room.requestJoinRoom();
        }
    }

    /**
     * Converts to the wire form by replacing each MessageKey with its shortKey and leaving the
     * value unchanged.
     */
    private HashMap<String, Object> toRawProperties(HashMap<MessageKey, Object> properties)
    {
        final HashMap<String, Object> raw = new HashMap<String, Object>();
        for (Map.Entry<MessageKey, Object> entry : properties.entrySet())
        {
            raw.put(entry.getKey().shortKey, entry.getValue());
        }
        return raw;
    }

    /**
     * Returns null when the room's protocol entry differs from protocolName(), so rooms of another
     * protocol are skipped without an exception. Otherwise it copies each MessageKey present in
     * raw. A missing required key throws unless allowMissing is set, in which case it is logged
     * and left out. Raw entries that match no MessageKey are dropped.
     */
    private HashMap<MessageKey, Object> parseRoomProperties(
            HashMap<String, Object> raw, boolean allowMissing) throws ChainedCheckedException
    {
        HashMap<MessageKey, Object> properties = null;

        final Object proto = raw.get(MessageKey.PROTOCOL.shortKey);
        // A missing protocol entry also fails this test, since equals(null) is false.
        if (!protocolName().equals(proto))
        {
            log.warn("roomPropertiesFromAppWarp wrong protocol ", proto);
        }
        else
        {
            properties = new HashMap<MessageKey, Object>();
            for (MessageKey key : MessageKey.values())
            {
                final Object value = raw.get(key.shortKey);
                if (value != null)
                {
                    properties.put(key, value);
                }
                else if (key.required)
                {
                    if (!allowMissing)
                    {
                        throw new ChainedCheckedException("roomPropertiesFromAppWarp missing " + key);
                    }
                    log.debug("roomPropertiesFromAppWarp missing ", key);
                }
            }
        }

        return properties;
    }

    @Override
    public void sendRoomRequest(HashMap<MessageKey, Object> properties, int requestType)
    {
        log.debug("doCreateServerRoomAndJoin ", properties);

        final HashMap<String, Object> raw = toRawProperties(properties);

        final SwServerUser me = MessageFilter.getCurrentUser();
        // The room is still created without a current user, with a placeholder owner; every room
        // gets the same name and is told apart by id and properties.
        client.createRoom(
                "<nameless>",
                me != null ? me.getAccountId() : "<unknown>",
                requestType + 2,
                raw);
    }

    synchronized void onConnectDone(TypeHolder result)
    {
        // connecting is cleared at the end for every result, so a failed attempt can be retried
        // with startConnection.
        final int status = result.getType();
        // onConnectSuccess runs before connected becomes true.
        if (status == 0)
        {
            onConnectSuccess();
            connected = true;
        }
        else
        {
            // Failures differ only in log level, except type 5, which is handled as a disconnect.
            switch (result.getType())
            {
                case 1:
                    // Only a sample of these is logged as an error.
                    if (Math.random() < 0.05)
                    {
                        log.error("onConnectDone failed result ", result.getType());
                    }
                    else
                    {
                        log.warn("onConnectDone failed result ", result.getType());
                    }
                    break;

                case 4:
                    // A bad request is logged as an error only when it arrives while the state is
                    // neither DISCONNECTED nor PAUSED; otherwise it is only a warning.
                    final ConnectionState state = getConnectionState();
                    if (state != ConnectionState.DISCONNECTED &&
                            state != ConnectionState.PAUSED)
                    {
                        log.error("onConnectDone failed BAD_REQUEST while ",
                                state, " ", result.getType());
                    }
                    else
                    {
                        log.warn("onConnectDone failed BAD_REQUEST while ",
                                state, " ", result.getType());
                    }
                    break;

                case 5:
                    log.info("onConnectDone failed CONNECTION_ERROR");
                    // Reuses the disconnect path. That path clears the flags and room state,
                    // notifies failure and, because the type is 5, calls onAsyncDisconnect.
                    onDisconnectDone(result);
                    break;

                default:
                    log.error("onConnectDone failed result ", result.getType());
                    break;
            }
        }
        connecting = false;
    }

    synchronized void onDisconnectDone(TypeHolder result)
    {
        log.debug("onDisconnectDone result ", result.getType());

        // Connection and room state are cleared before the leave and failure notifications go out.
        connecting = false;
        connected = false;
        clearAllInRoomState();
        notifyLeftLobby();

        // Listeners always receive the ReasonedException. Only type 5 additionally triggers
        // onAsyncDisconnect.
        final boolean isConnectionError = result.getType() == 5;
        connectListeners.notifyFailure(new ReasonedException("onDisconnectDone"));

        if (isConnectionError)
        {
            onAsyncDisconnect();
        }
    }

    void onCreateRoomDone(RoomResponse result)
    {
        // Works from the base class's pending request. A successful create for a CREATE_ROOM
        // request registers the room with the requested match values, moves the request to its
        // join stage, announces the room and sends the join. Other request types and failed
        // creates are only logged.
        final RoomRequest request = getPendingRequest();
        if (result.getType() == 0)
        {
            log.debug("onCreateRoomDone OK ", request, " ", describeRoomResult(result));

            if (request.type == RoomRequestType.CREATE_ROOM)
            {
                final String id = result.getRoom().getId();
                // The room's properties come from the request's matchValues, not from the server
                // response, which supplies only the id here.
                final HashMap<MessageKey, Object> requestProps = request.createInfo.matchValues;
                log.assertNull(clientRoom(id), "onCreateRoomDone room already exists? ", id);
                final RoomSession room = roomOf(id, requestProps);
                // The request moves to its join stage before the room is announced and the join is
                // sent.
                advanceStateCreateToJoin(room);
                sendRoomAddedOrUpdated(room);
                room.requestJoinRoom();
            }
            else
            {
                log.error("onCreateRoomDone in state ", request);
            }
        }
        else
        {
            log.warn("onCreateRoomDone failed ", result.getType());
        }
    }

    void onRoomCreated(RoomInfo room)
    {
        // Rooms announced by the server carry no properties here, so an unknown id triggers a live
        // info request. An id already held, for example one registered by onCreateRoomDone, needs
        // nothing more.
        if (clientRoom(room.getId()) == null)
        {
            log.debug("onRoomCreated ", room, " requesting info");
            client.requestLiveRoomInfo(room.getId());
            // onGetLiveRoomInfoDone adds the room and notifies
        }
        else
        {
            log.debug("onRoomCreated ", room, ", client room exists");
        }
    }

    final void requestLobbyRooms()
    {
        // Queries rooms matching the raid category and this protocol. While the too-big filter is
        // on, RAID_STATE is added so that only public raids match. Results arrive in
        // MatchedRoomsListener.onGetMatchedRoomsDone.
        final HashMap<String,Object> properties = new HashMap<String, Object>();
        properties.put(MessageKey.CATEGORY.shortKey, RoomMode.RAID.value);
        properties.put(MessageKey.PROTOCOL.shortKey, protocolName());
        if (isLobbyTooBigFilterOn())
        {
            properties.put(MessageKey.RAID_STATE.shortKey, (int)SwServerRaid.State.PUBLIC.code);
        }
        client.getRoomWithProperties(properties);
        log.debug("getLobbyRooms getRoomWithProperties ", properties);
    }

    void onAllLiveRoomInfo(RoomInfo[] result)
    {
        final String[] ids;
        log.debug("getAllLiveRoomInfo requesting liveRoomInfo for ", result.length, " rooms");

        final NetworkTime now = NtpClock.getNetworkTime();
        synchronized (pendingRoomIds)
        {
            // Ids left over from an earlier query are dropped, so only replies for this query can
            // complete the lobby.
            pendingRoomIds.clear();

            for (RoomInfo roomInfo : result)
            {
                final String id = roomInfo.getId();
                final RoomSession room = clientRoom(id);
                // A room is skipped only when it is held on the client, network time is known and
                // it expired more than ROOM_TIMEOUT_MS ago. For example, with ROOM_TIMEOUT_MS at
                // 60,000, a remaining time of -30,000 gives 30,000 and the room is kept, while
                // -90,000 gives -30,000 and it is skipped.
                if (room == null || now == null ||
                        room.getRemainingTime(now) + SwRaidListView.ROOM_TIMEOUT_MS >= 0)
                {
                    pendingRoomIds.add(id);
                }
            }

            // The ids are copied while the lock is held, and the requests below are sent outside
            // it from that copy.
            ids = pendingRoomIds.toArray(new String[pendingRoomIds.size()]);
        }

        // onGetLiveRoomInfoDone adds, notifies, also watches for lobby loaded
        for (String id : ids)
        {
            client.requestLiveRoomInfo(id);
        }

        // Nothing to wait for, the lobby is loaded.
        if (ids.length == 0)
        {
            sendLobbyRoomsLoaded();
        }
    }

    void onGetLiveRoomInfoDone(LiveRoomInfoResponse result)
    {
        final RoomRequest request = getPendingRequest();
        if (result.getType() == 0)
        {
            final String id = result.getRoom().getId();
            // The id is removed from the pending set before parsing, so the lobby can still count
            // as loaded when this room's properties turn out to be bad.
            final boolean lobbyRoomsLoaded = lastPendingRoomReported(id);

            HashMap<MessageKey,Object> properties = null;
            final RoomSession clientRoom = clientRoom(id);
            // Challenge rooms are parsed with allowMissing, so they pass even without all required
            // keys; other rooms missing one are rejected and neither created nor updated.
            final boolean isChallenge = clientRoom != null &&
                    clientRoom.getCategory() == RoomMode.CHALLENGE;
            try
            {
                properties = parseRoomProperties(result.getProperties(), isChallenge);
            }
            catch(ChainedCheckedException ex)
            {
                log.error("oGLRID bad props, cannot create/update ",
                        result.getProperties(), " ", ex);
            }

            if (properties != null)
            {
                boolean isOurChallenge = false;
                if (isChallenge)
                {
                    final String id2 = clientRoom.getServerRaid().questUUID;
                    final String id1 = (String) properties.get(MessageKey.QUEST_UUID);
                    // A missing QUEST_UUID in the reply counts as a mismatch, since equals(null)
                    // is false. On a mismatch the room is reset through updateProperties to the
                    // boss's start HP, the public state and the client's quest UUID.
                    isOurChallenge = id2.equals(id1);
                    if (!isOurChallenge)
                    {
                        final int startHp = clientRoom.getServerRaid().boss.startHp;
                        log.debug("onGetLiveRoomInfoDone challenge room id ",
                                id1, " != ", id2, " (", properties,
                                "), initializing BOSS_HP to ", startHp);

                        log.assertTrue(startHp > 0, "zero startHp? ", startHp);
                        final HashMap<MessageKey, Object> roomUpdate = new HashMap<MessageKey, Object>(2);
                        roomUpdate.put(MessageKey.BOSS_HP, startHp);
                        roomUpdate.put(MessageKey.RAID_STATE, (int) SwServerRaid.State.PUBLIC.code);
                        roomUpdate.put(MessageKey.QUEST_UUID, id2);
                        clientRoom.updateProperties(roomUpdate);
                    }
                    else
                    {
                        log.debug("onGetLiveRoomInfoDone challenge room id ",
                                id1, " == ", id2, " (", properties, ")");
                    }
                }

                final RoomSession room;
                if (clientRoom == null)
                {
                    room = roomOf(id, properties);
                }
                else
                {
                    room = clientRoom;
                    // An existing client room takes the parsed server values through
                    // applyProperties, after any challenge reset sent above.
                    room.applyProperties(properties);
                }
                room.setMembers(result.getUpdate());

                sendRoomAddedOrUpdated(room);
                if (lobbyRoomsLoaded)
                {
                    // The loaded event is sent after the room update, so it follows the
                    // announcement of the last pending room.
                    sendLobbyRoomsLoaded();
                }

                // A pending join for a room the client did not yet hold is finished here, once its
                // info has arrived and the room exists.
                if (request.type == RoomRequestType.JOIN_ROOM &&
                        request.joinId.equals(id))
                {
                    log.debug("onGetLiveRoomInfoDone OK, joining ",
                            id, ": ", result.getProperties());
                    room.requestJoinRoom();
                }
            }
            else if (lobbyRoomsLoaded)
            {
                sendLobbyRoomsLoaded();
            }
        }
        else
        {
            log.warn("onGetLiveRoomInfoDone failed ", describeRoomResult(result));
            final RoomInfo failedRoom = result.getRoom();
            // A failed reply that still names a room drains the pending set, so one failure does
            // not keep the lobby from loading.
            if (failedRoom != null && lastPendingRoomReported(failedRoom.getId()))
            {
                sendLobbyRoomsLoaded();
            }
        }
    }

    /** Drops a room that has reported, failed or not; true when it was the last pending one. */
    private boolean lastPendingRoomReported(String id)
    {
        synchronized (pendingRoomIds)
        {
            // The lobby is loaded once the last pending room has reported.
            return pendingRoomIds.remove(id) && pendingRoomIds.isEmpty();
        }
    }

    protected RoomSession newRoom(String roomId, HashMap<MessageKey, Object> properties)
    {
        return new RoomSession(this, roomId, properties);
    }

    @Override
    protected String raidIdToString(int raidId)
    {
        // Valid indices are 0 to 39, one for each entry in the tables above. Index 40 or -1 throws
        // IllegalArgumentException, and any protocol other than Test1 or P1 throws a
        // RuntimeException.
        if (raidId < 0 || raidId >= 40)
        {
            throw new IllegalArgumentException("getStaticRoomId index out-of-range " + raidId);
        }

        final String protocol = protocolName();
        if ("Test1".equals(protocol))
        {
            return STATIC_ROOM_IDS_TEST.get(raidId);
        }
        else if ("P1".equals(protocol))
        {
            return STATIC_ROOM_IDS_P1.get(raidId);
        }
        throw new RuntimeException("TODO static rooms for protocol " + protocol);
    }

    @Override
    protected void enterLobby()
    {
        log.debug("doJoinLobby");
        RoomSession currentRoom = getLobbyRoom();
        // With a current room, the room itself handles returning to the lobby. Only without one is
        // the lobby subscribed again, and that result arrives in LobbySubscribeListener.
        if (currentRoom != null)
        {
            currentRoom.returnToLobby();
        }
        else
        {
            log.debug("doJoinLobby no current room, re-subscribing");
            client.subscribeLobby();
        }
    }

    @Override
    protected void resetClient()
    {
        log.debug("doLeaveLobby");
        // Only unsubscribes from the lobby and does not close the connection; the leave
        // notification comes from LobbySubscribeListener.
        client.unsubscribeLobby();
    }

    public RoomSession getLobbyRoom()
    {
        return (RoomSession)super.getCurrentRoom();
    }

    @Override
    protected String getLocalName()
    {
        return null;
    }

    String describeRoomResult(RoomResponse result)
    {
        // Gives a null-tolerant summary for logs, shaped like "result 0 <name> <id>: 4 max users;
        // owner <owner>".
        final String s = result == null ? "null" :
                "result " + result.getType() + " " + describeRoom(result.getRoom());
        return s;
    }

    private String describeRoom(RoomInfo room)
    {
        final String s = room == null ? "null" :
                room.getName() + " " + room.getId() + ": " +
                        room.getMaxUsers() + " max users; owner " + room.getOwner();
        return s;
    }
}

/*
 * Drives one multiplayer client through a connection state machine and routes lobby and room
 * events to listener senders. Public requests (connect, createRaidRoom, joinRaidRoom, joinLobby)
 * record a pendingRequest and ask for a connection. Platform subclasses open or close the
 * transport and report back through onConnectSuccess, onAsyncDisconnect and receiveMessage. The
 * pending request then decides whether to enter the lobby, join a room or report failure. Timeouts
 * run on short-lived threads and act only if the request they watch is still the one held in
 * queuedErrorRequest. State methods synchronize on the client instance, while the cached rooms map
 * is guarded by its own monitor.
 */
package unnamed;

import com.garvinex.common.json.SwServerMPChallenge;
import com.garvinex.common.json.SwServerRaid;
import com.garvinex.swords.SwApplication;

import java.util.HashMap;

public abstract class MultiplayerClient
{
    static final Logger log = new Logger(MultiplayerClient.class);
    /**
     * Created lazily by getInstance. If construction throws it stays null, and the next
     * getInstance call tries again.
     */
    private static MultiplayerClient instance = null;

    /**
     * Tag stored under MessageKey.PROTOCOL in every room property map that newRoomProperties
     * builds.
     */
    protected static String protocolName() {
        return "P1";
    }

    /**
     * Room the client is in; null means not in a room, which receiveMessage uses to send messages
     * to the lobby instead. It is written under the instance lock but read without it.
     */
    private BattleRoom currentRoom;
    /**
     * Callbacks waiting on a connection attempt. They are notified of success in onConnectSuccess
     * and of failure in disconnectAndReset.
     */
    protected final ListenerRegistry connectListeners = new ListenerRegistry();
    /**
     * Random for each instance and compared with the session id of incoming messages, so
     * receiveMessage can tell this client's own echoes from another session on the same account.
     */
    private final long clientId = SecureRandomSource.nextLong();

    /**
     * Starts paused, so requestConnect fails its listener until onResume moves the state to
     * DISCONNECTED.
     */
    private ConnectionState connectionState = ConnectionState.PAUSED_DISCONNECTED;
    /**
     * What the client is trying to do. It picks the step taken after a connect and which listener
     * hears about a lost connection or a failure. It is never null, because every assignment
     * creates a new request.
     */
    RoomRequest pendingRequest = new RoomRequest(RoomRequestType.JOIN_LOBBY, null, null);

    /**
     * Receives lobby events until setLobbyListenerSource replaces it.
     */
    private BattleReceiver lobbyListener = new LobbyEventSinkImpl();
    /**
     * Receives room events; createRaidRoom and joinRaidRoom each replace it with their handler's
     * sender.
     */
    private BattleReceiver roomListener = new LobbyEventSinkImpl();

    /**
     * Client-side rooms keyed by room id, guarded by synchronizing on the map itself rather than
     * on the client.
     */
    private final HashMap<String, BattleRoom> clientRooms = new HashMap<String, BattleRoom>();

    /**
     * Request the latest timeout watches. checkErrorCheck compares it by reference, so replacing
     * or clearing it disarms any older timeout.
     */
    private RoomRequest queuedErrorRequest = null;

    /**
     * Synchronized on the class, so only one instance is ever built, and its concrete type is
     * RaidLobbyManager. Returns null if construction failed, and every static caller in this class
     * checks for that.
     */
    public static synchronized MultiplayerClient getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new RaidLobbyManager();
            }
            catch (Exception e)
            {
                log.error("Could not create client ", e);
                instance = null;
            }
        }
        return instance;
    }


    protected static void noOpTag(String tag)
    {
        // no-op
    }

    /**
     * Static entry that forwards to requestConnect on the singleton. With no instance it only
     * logs, and the listener is never called.
     */
    public static void connect(int delayMs, Listener listener)
    {
        final MultiplayerClient client = getInstance();
        if (client == null)
        {
            log.error("connect null client");
        }
        else
        {
            log.debug("connect ", client.connectionState);
            client.requestConnect(delayMs, listener);
        }
    }

    /**
     * The result depends on the state: CONNECTED calls onSuccess at once; an attempt already in
     * progress queues the listener with its delay; DISCONNECTED or FAILED becomes CONNECTING,
     * queues the listener and starts a connection; a paused state fails the listener at once. A
     * null listener is allowed and is just not recorded.
     */
    private synchronized void requestConnect(int delayMs, Listener listener)
    {
        log.debug("requestConnect ", connectionState, " ", pendingRequest);
        switch (connectionState)
        {
            case CONNECTED:
                // Already connected.
                log.debug("requestConnect ", connectionState, " immediate onSuccess");
                if (listener != null)
                {
                    listener.onSuccess();
                }
                break;

            case RECONNECT_PAUSE:
            case CONNECTING:
            case RECONNECT_CONNECTING:
                log.debug("requestConnect ", connectionState, ", listener queued");
                // In the middle of connection attempt, add listener if possible
                if (listener != null)
                {
                    connectListeners.addListener(delayMs, listener);
                }
                break;

            case DISCONNECTED:
            case FAILED:
                log.debug("requestConnect ", connectionState, " -> CONNECTING");
                // The state is set before startConnection, so any onConnectSuccess, even one
                // arriving inside that call, sees a state it acts on.
                connectionState = ConnectionState.CONNECTING;
                if (listener != null)
                {
                    connectListeners.addListener(delayMs, listener);
                }
                startConnection();
                break;

            case PAUSED:
            case PAUSED_DISCONNECTED:
                // Report the request as failed due to in-paused state.
                log.error("requestConnect ", connectionState);
                if (listener != null)
                {
                    listener.onFailure(new ReasonedException("requestConnect " + connectionState));
                }
                break;

            default:
                throw new IllegalStateException("TODO requestConnect " + connectionState);
        }
    }

    /**
     * Called by the subclass once the transport is up. Queued listeners are notified first, while
     * the state still shows the attempt in progress; only then does the pendingRequest pick the
     * next step.
     */
    protected synchronized void onConnectSuccess()
    {
        log.debug("onConnectSuccess ", connectionState, " ", pendingRequest);
        connectListeners.notifySuccess();
        switch (connectionState)
        {
            case CONNECTED:
                // Shouldn't happen.
                log.info(new Object[]{"onConnectSuccess ignored in ", connectionState});
                break;

            case RECONNECT_PAUSE:
            case CONNECTING:
            case RECONNECT_CONNECTING:
                // continue based on pending request
                connectionState = ConnectionState.CONNECTED;
                switch (pendingRequest.type)
                {
                    case JOIN_LOBBY:
                        enterLobby();
                        break;
                    case CREATE_ROOM:
                        log.info("onConnectSuccess in CREATE_ROOM; do not auto-create");
                        break;
                    case JOIN_ROOM:
                        joinRoomOnServer(pendingRequest.joinId);
                        break;
                    default:
                        throw new IllegalStateException("TODO onConnectSuccess " + connectionState + " " + pendingRequest.type);
                }
                break;

            // A paused or reset client did not ask for this connection, so it is closed again
            // without changing state.
            case PAUSED:
            case PAUSED_DISCONNECTED:
                // Not expecting a connection in these states, so close it again
            case DISCONNECTED:
            case FAILED:
                closeConnection();
                break;

            default:
                throw new IllegalStateException("TODO onConnectSuccess " + connectionState);
        }
    }

    /**
     * Only a drop from CONNECTED gets a response. Drops during a connect attempt are left to the
     * queued error checks, and idle or paused states ignore them. A CREATE_ROOM in progress fails
     * outright instead of reconnecting.
     */
    protected synchronized void onAsyncDisconnect()
    {
        log.debug("onAsyncDisconnect ", connectionState, " ", pendingRequest, " network ", SwApplication.isNetworkConnected());
        switch (connectionState)
        {
            case CONNECTED:
                log.warn("onAsyncDisconnect ", connectionState, " ", pendingRequest);
                if (pendingRequest.type == RoomRequestType.CREATE_ROOM)
                {
                    // don't start a reconnect while creating a room
                    connectionState = ConnectionState.FAILED;
                    notifyFailed(new ReasonedException("connection lost during CREATE_ROOM"));
                }
                else
                {
                    // For example, when a lobby connection drops, the state becomes
                    // RECONNECT_PAUSE and the lobby listener gets LOST_CONNECTION. After the 5 s
                    // wait in ReconnectPauseTask, onReconnectPauseDone tries again.
                    connectionState = ConnectionState.RECONNECT_PAUSE;
                    notifyLostConnection();
                    // The wait runs on its own thread, so this method returns and the instance
                    // lock is released during the pause.
                    Thread thread = new Thread(new ReconnectPauseTask(this));
                    thread.setName("reconnectPause");
                    thread.start();
                }
                break;

            case RECONNECT_PAUSE:
            case CONNECTING:
            case RECONNECT_CONNECTING:
                // trust the queued retries to handle
                log.info(new Object[]{"onAsyncDisconnect ignored ", connectionState});
                break;

            case PAUSED:
            case PAUSED_DISCONNECTED:
                log.info(new Object[]{"onAsyncDisconnect ignored ", connectionState});
                break;

            case DISCONNECTED:
            case FAILED:
                log.info(new Object[]{"onAsyncDisconnect ignored ", connectionState});
                break;

            default:
                throw new IllegalStateException("TODO onConnectSuccess " + connectionState);

        }
    }

    /**
     * Acts only while still in RECONNECT_PAUSE, so a pause, a reset or a successful connect in the
     * meantime turns this into a no-op. It arms a 10 s check that turns an unanswered reconnect
     * into FAILED through onReconnectError.
     */
    final synchronized void onReconnectPauseDone()
    {
        switch (connectionState)
        {
            case RECONNECT_PAUSE:
                log.debug("onReconnectPauseDone connecting...");
                log.assertFalse(pendingRequest.type == RoomRequestType.CREATE_ROOM, "onReconnectPauseDone with CREATE_ROOM");
                connectionState = ConnectionState.RECONNECT_CONNECTING;
                // If the reconnect succeeds, the state leaves RECONNECT_CONNECTING, and
                // onReconnectError ignores this check when it fires later.
                queueErrorCheck(10000, pendingRequest, new ReconnectErrorTask(this));
                startConnection();
                break;

            default:
                log.info("onReconnectPauseDone ignored ", connectionState, " ", pendingRequest);
                break;
        }
    }

    /**
     * Fails only a reconnect that is still in progress, and reports it through the listener chosen
     * by pendingRequest.
     */
    final synchronized void onReconnectError()
    {
        log.debug("onReconnectError ", connectionState, " ", pendingRequest);
        if (connectionState == ConnectionState.RECONNECT_CONNECTING)
        {
            connectionState = ConnectionState.FAILED;
            notifyFailed(new ReasonedException("reconnect failed"));
        }
        else
        {
            log.info(new Object[]{"onReconnectError ignored ", connectionState});
        }
    }

    /**
     * Lobby requests are reported to the lobby listener. Create and join requests go to the room
     * listener along with the current room, which may be null.
     */
    private void notifyLostConnection()
    {
        log.debug("notifyLostConnection ", connectionState, " ", pendingRequest);
        switch (pendingRequest.type)
        {
            case JOIN_LOBBY:
                sendLobbyLostConnection();
                break;
            case CREATE_ROOM:
            case JOIN_ROOM:
                sendRoomLostConnection(getCurrentRoom());
                break;
            default:
                throw new IllegalStateException("TODO notifyLostConnection " + pendingRequest.type);
        }
    }

    /**
     * Uses the same routing as notifyLostConnection, with the exception as the payload.
     */
    private void notifyFailed(Exception e)
    {
        log.debug("notifyFailed ", connectionState, " ", pendingRequest);
        switch (pendingRequest.type)
        {
            case JOIN_LOBBY:
                sendLobbyFailed(e);
                break;

            case CREATE_ROOM:
            case JOIN_ROOM:
                sendRoomFailed(e);
                break;

            default:
                throw new IllegalStateException("TODO notifyFailed " + pendingRequest.type);
        }
    }

    /**
     * Any timeout is cleared first so it cannot fire while paused. A live or in-progress
     * connection is closed and recorded as PAUSED, so onResume reconnects. An idle client becomes
     * PAUSED_DISCONNECTED, so onResume only returns it to DISCONNECTED. Pausing twice is logged
     * and changes nothing.
     */
    public synchronized void onPause()
    {
        log.debug("onPause ", connectionState, " ", pendingRequest);
        clearErrorCheck();

        switch (connectionState)
        {
            case CONNECTED:
            case CONNECTING:
            case RECONNECT_PAUSE:
            case RECONNECT_CONNECTING:
                connectionState = ConnectionState.PAUSED;
                closeConnection();
                break;

            case DISCONNECTED:
            case FAILED:
                connectionState = ConnectionState.PAUSED_DISCONNECTED;
                break;

            case PAUSED:
            case PAUSED_DISCONNECTED:
                log.error("onPause ", connectionState);
                break;

            default:
                throw new IllegalStateException("TODO onPause " + connectionState);
        }
    }

    /**
     * Counterpart of onPause; in any state other than the two paused ones it only logs.
     */
    public synchronized void onResume()
    {
        log.debug("onResume ", connectionState, " ", pendingRequest);
        switch (connectionState)
        {
            case CONNECTED:
            case CONNECTING:
            case RECONNECT_PAUSE:
            case RECONNECT_CONNECTING:
            case DISCONNECTED:
            case FAILED:
                log.error("onResume ", connectionState);
                break;

            case PAUSED:
                connectionState = ConnectionState.CONNECTING;
                startConnection();
                break;

            case PAUSED_DISCONNECTED:
                connectionState = ConnectionState.DISCONNECTED;
                break;

            default:
                throw new IllegalStateException("TODO onResume " + connectionState);
        }
    }

    /**
     * Queue up a failed check if not cleared.  Used to catch requests that never
     * receive a response.
     */
    private synchronized void queueErrorCheck(int msToWaitForClear, RoomRequest waitForRequest, Runnable onTimeout)
    {
        log.debug("queueErrorCheck ", msToWaitForClear, " ms ", waitForRequest);
        // Overwrites any earlier watched request, so only the newest check can act. The thread's
        // DelayedCall receives this client, the wait, the request and the timeout action.
        this.queuedErrorRequest = waitForRequest;
        Thread timeoutThread = new Thread(new DelayedCall(this, msToWaitForClear, waitForRequest, onTimeout));
        timeoutThread.setName("queueErrorCheck");
        timeoutThread.start();
    }

    /**
     * Clears only when the watched request is a join of this same room id, so a late success for
     * another room leaves the current timeout armed.
     */
    private synchronized void clearQueuedErrorJoinRoom(String roomId)
    {
        if (this.queuedErrorRequest != null &&
            this.queuedErrorRequest.type == RoomRequestType.JOIN_ROOM &&
            this.queuedErrorRequest.joinId.equals(roomId))
        {
            log.debug("clearQueuedErrorJoinRoom cleared");
            this.queuedErrorRequest = null;
        }
        else
        {
            log.debug("clearQueuedErrorJoinRoom did not match");
        }
    }

    /**
     * Clears only a lobby check; a pending room timeout stays armed.
     */
    private synchronized void clearQueuedErrorJoinLobby()
    {
        if (this.queuedErrorRequest != null &&
            this.queuedErrorRequest.type == RoomRequestType.JOIN_LOBBY)
        {
            log.debug("clearQueuedErrorJoinLobby cleared");
            this.queuedErrorRequest = null;
        }
        else
        {
            log.debug("clearQueuedErrorJoinLobby did not match");
        }
    }

    private synchronized void clearErrorCheck()
    {
        log.debug("clearErrorCheck");
        this.queuedErrorRequest = null;
    }

    /**
     * Timeout callback. It does nothing while DISCONNECTED or paused, or when the watched request
     * has since been replaced or cleared. FAILED and the connecting states still let the timeout
     * run. For example, joinRaidRoom for room R arms check C; if notifyJoinRoomSuccess(R) clears
     * it within 10 s, C no longer matches and nothing happens.
     */
    synchronized void checkErrorCheck(RoomRequest checkRequest, Runnable onTimeout)
    {
        if (connectionState == ConnectionState.DISCONNECTED ||
            connectionState == ConnectionState.PAUSED ||
            connectionState == ConnectionState.PAUSED_DISCONNECTED)
        {
            // disconnected or paused, the timeout no longer applies
        }
        else if (this.queuedErrorRequest == checkRequest)
        {
            // Request operation did not complete in requested amount of ms
            log.warn("checkErrorCheck timeout ", checkRequest, " still queued; current ", pendingRequest);
            if (checkRequest.type == RoomRequestType.JOIN_ROOM)
            {
                // For a room join that timed out, the matching client room is left before the
                // timeout action runs.
                cleanupFailedJoinRoom(getClientRoom(checkRequest.joinId));
            }

            onTimeout.run();
        }
    }

    public static void setLobbyListenerSource(LobbyHandler source)
    {
        // Does nothing if the singleton could not be created.
        MultiplayerClient client = MultiplayerClient.getInstance();
        if (client != null)
        {
            client.lobbyListener = source.newSender();
        }
    }


    public static void requestDisconnectAndReset()
    {
        final MultiplayerClient client = getInstance();
        if (client != null)
        {
            client.disconnectAndReset();
        }
    }

    /**
     * Keeps the paused state distinct so onResume still behaves correctly. It then puts the
     * request back to JOIN_LOBBY, disarms timeouts, closes the transport and fails queued connect
     * listeners with a disconnect reason.
     */
    private synchronized void disconnectAndReset()
    {
        log.debug("requestDisconnectAndReset ", connectionState, " ", pendingRequest);
        switch (connectionState)
        {
            case PAUSED:
                connectionState = ConnectionState.PAUSED_DISCONNECTED;
                break;

            case PAUSED_DISCONNECTED:
                break;

            default:
                connectionState = ConnectionState.DISCONNECTED;
                break;
        }

        pendingRequest = new RoomRequest(RoomRequestType.JOIN_LOBBY, null, null);
        clearErrorCheck();
        closeConnection();
        connectListeners.notifyFailure(new ReasonedException("disconnect"));
    }

    /**
     * Builds properties from the challenge and finds or creates the client room keyed by
     * raidIdToString of its room index, replacing a cached room whose quest id differs. A quest id
     * mismatch on the returned room is only logged, and the room is still returned.
     */
    public synchronized BattleRoom findOrCreateChallengeRaidRoom(SwServerMPChallenge raidChallenge)
    {
        final String clientRoomId = raidIdToString(raidChallenge.getRtRoomIndex());
        final HashMap<MessageKey, Object> roomProperties = newRoomProperties();
        roomProperties.put(MessageKey.CATEGORY, RoomMode.CHALLENGE.value);
        roomProperties.put(MessageKey.SERVER_RAID, GameJson.getGson().toJson(raidChallenge.buildServerRaid()));
        roomProperties.put(MessageKey.QUEST_UUID, raidChallenge.getQuestUUID());
        roomProperties.put(MessageKey.BOSS_HP, raidChallenge.getBoss().maxHp);
        // A challenge room is always stored as PUBLIC, using the state's code as an int.
        roomProperties.put(MessageKey.RAID_STATE, (int) SwServerRaid.State.PUBLIC.code);

        final BattleRoom raidRoom = findOrCreateClientRoomMatchedQuestId(clientRoomId, roomProperties);
        if (!raidRoom.getServerRaid().questUUID.equals(raidChallenge.getQuestUUID()))
        {
            log.error("findOrCreateChallengeRaidRoom raidRoom id ", raidRoom.getServerRaid().questUUID, " != raidChallenge ", raidChallenge.getQuestUUID());
        }
        return raidRoom;
    }

    ///////// startup (lobby) ///////

    /**
     * Requests a new Raid Room on the server, eventually notified by the handlers callback methods.
     */
    public synchronized void createRaidRoom(SwServerRaid raid, RoomHandler handler)
    {
        log.debug("createRaidRoom ", connectionState, " ", pendingRequest, " cId ", StringUtil.formatHex16(getClientId()));
        // Should be clean
        log.checkFalse(raid.scoutId == null || raid.scoutScreenName == null, "createRaidRoom bad data ", raid);
        log.checkTrue(raid.state == SwServerRaid.State.PUBLIC, "createRaidRoom state ", raid.state);
        log.assertTrue(raid.playerData.isEmpty(), "createRaidRoom playerList not empty");

        // From here on, room events for this attempt go to the new handler's sender.
        this.roomListener = handler.newSender();

        final HashMap<MessageKey, Object> roomProperties = newRoomProperties();
        final int roomSize = raid.maxNPlayers;

        roomProperties.put(MessageKey.CATEGORY, RoomMode.RAID.value);
        roomProperties.put(MessageKey.SERVER_RAID, GameJson.getGson().toJson(raid));
        roomProperties.put(MessageKey.QUEST_UUID, raid.questUUID);
        roomProperties.put(MessageKey.BOSS_HP, raid.boss.startHp);
        roomProperties.put(MessageKey.RAID_STATE, (int) raid.state.code);

        // CREATE_ROOM stops onConnectSuccess from taking an automatic step and stops
        // onAsyncDisconnect from reconnecting. The connect listener receives the saved properties
        // and room size.
        pendingRequest = new RoomRequest(RoomRequestType.CREATE_ROOM, new CreateRoomInfo(true, raid.maxNPlayers, roomProperties, null), null);
        // The error check allows 10 s for the whole request, while the connect listener is
        // registered with 5000.
        queueErrorCheck(10000, pendingRequest, new CreateRaidRoomTimeout(this));
        requestConnect(5000, new CreateRaidRoomConnectCallback(this, roomProperties, roomSize));
    }

    /**
     * Requests to join the given raid room, eventually notified by the handlers callback methods.
     */
    public synchronized void joinRaidRoom(BattleRoom room, RoomHandler handler)
    {
        log.debug("joinRaidRoom ", connectionState, " ", pendingRequest, " cId ", StringUtil.formatHex16(getClientId()));
        this.roomListener = handler.newSender();

        final String roomId = room.getRoomId();
        // Joining the same room again is logged but still replaces the request and re-arms the
        // timeout.
        if (pendingRequest.type == RoomRequestType.JOIN_ROOM &&
            pendingRequest.joinId.equals(roomId))
        {
            log.error("already joined to ", roomId);
        }

        pendingRequest = new RoomRequest(RoomRequestType.JOIN_ROOM, null, roomId);
        queueErrorCheck(10000, pendingRequest, new JoinRaidRoomTimeout(this));
        requestConnect(5000, new JoinRaidRoomConnectCallback(this, roomId));
    }

    /**
     * Requests the lobby, eventually notified by the handlers callback methods.
     */
    public synchronized void joinLobby()
    {
        log.debug("joinLobby ", connectionState, " ", pendingRequest);
        // If the lobby is already requested and the client is connected or connecting, the method
        // returns without a new timeout. So the CONNECTED branch below is reached only when
        // switching from a room request to the lobby.
        if (pendingRequest.type == RoomRequestType.JOIN_LOBBY)
        {
            switch (connectionState)
            {
                case CONNECTED:
                case CONNECTING:
                case RECONNECT_PAUSE:
                case RECONNECT_CONNECTING:
                    //already in lobby, return and wait for updates
                    return;

                default:
            }
        }
        else
        {
            pendingRequest = new RoomRequest(RoomRequestType.JOIN_LOBBY, null, null);
        }

        // If the lobby is not confirmed within 10 s, ResetRunnable runs.
        queueErrorCheck(10000, pendingRequest, new ResetRunnable(this));
        if (connectionState == ConnectionState.CONNECTED)
        {
            enterLobby();
        }
        else
        {
            // No listener is passed. Success arrives through onConnectSuccess, which enters the
            // lobby for a JOIN_LOBBY request; in a paused state this call only logs.
            requestConnect(0, null);
        }
    }

    /**
     * Resets only while a connection is still being tried. In every case the lobby listener gets a
     * timeout failure.
     */
    final synchronized void onJoinLobbyFailed()
    {
        log.debug("onJoinLobbyFailed ", connectionState, " ", pendingRequest);
        switch (connectionState)
        {
            case CONNECTING:
            case RECONNECT_PAUSE:
            case RECONNECT_CONNECTING:
                log.debug("onJoinLobbyFailed reset connection");
                disconnectAndReset();
                break;

            default:
                break;
        }

        sendLobbyFailed(new ReasonedException("joinLobby timeout"));
    }

    /**
     * Called once the server room exists. The create request becomes a join of room.roomId, and
     * its 5 s check replaces the create timeout, whose request no longer matches.
     */
    protected synchronized void advanceStateCreateToJoin(BattleRoom room)
    {
        log.debug("advanceStateCreateToJoin ", pendingRequest, " room ", room);
        if (pendingRequest.type == RoomRequestType.CREATE_ROOM)
        {
            pendingRequest = new RoomRequest(RoomRequestType.JOIN_ROOM, null, room.roomId);
            queueErrorCheck(5000, pendingRequest, new AdvanceStateCreateToJoinTimeout(this));
        }
        else
        {
            log.error("advanceStateCreateToJoin ignored in state ", pendingRequest);
        }
    }

    /**
     * Not synchronized; it reads the request through getPendingRequest. Its own timeout is cleared
     * only if that timeout still watches this room. The room listener hears JOIN_ROOM only if the
     * pending join targets this room; otherwise the success is logged and dropped.
     */
    protected void notifyJoinRoomSuccess(BattleRoom room)
    {
        clearQueuedErrorJoinRoom(room.roomId);
        final RoomRequest roomState = getPendingRequest();
        if (roomState.type == RoomRequestType.JOIN_ROOM &&
            roomState.joinId.equals(room.roomId))
        {
            sendJoinRoom(room);
        }
        else
        {
            log.error("notifyJoinRoomSuccess state mismatch ", room, " vs ", roomState);
        }
    }

    protected void notifyJoinLobbySuccess()
    {
        // Clears the lobby timeout. The success is forwarded only if the lobby is still the
        // pending request.
        clearQueuedErrorJoinLobby();
        if (pendingRequest.type == RoomRequestType.JOIN_LOBBY)
        {
            sendJoinLobby();
        }
        else
        {
            log.info(new Object[]{"notifyJoinLobbySuccess state mismatch ", pendingRequest});
        }
    }

    protected void notifyLeftLobby()
    {
        sendLeftLobby();
    }

    protected long getClientId()
    {
        return this.clientId;
    }

    protected RoomRequest getPendingRequest()
    {
        return this.pendingRequest;
    }

    protected ConnectionState getConnectionState()
    {
        return connectionState;
    }

    public BattleRoom getCurrentRoom()
    {
        return this.currentRoom;
    }

    protected synchronized void setCurrentRoom(BattleRoom currentRoom)
    {
        this.currentRoom = currentRoom;
    }

    ///////// lobby //////

    private void sendJoinLobby()
    {
        // Listener messages carry the enum ordinal as the code, 0 as the second argument and an
        // optional payload.
        lobbyListener.send(LobbyMessageWhat.JOIN_LOBBY.ordinal(), 0, null);
    }

    private void sendLeftLobby()
    {
        lobbyListener.send(LobbyMessageWhat.LEFT_LOBBY.ordinal(), 0, null);
    }

    protected void sendLobbyRoomsLoaded()
    {
        lobbyListener.send(LobbyMessageWhat.JOIN_LOBBY_ROOMS_LOADED.ordinal(), 0, null);
    }

    protected void sendLobbyMessage(ChatMessage message)
    {
        lobbyListener.send(LobbyMessageWhat.LOBBY_MESSAGE.ordinal(), 0, message);
    }

    protected void sendRoomAddedOrUpdated(BattleRoom room)
    {
        lobbyListener.send(LobbyMessageWhat.ROOM_ADDED_OR_UPDATED.ordinal(), 0, room);
    }

    protected void sendRoomDestroyed(BattleRoom room)
    {
        lobbyListener.send(LobbyMessageWhat.ROOM_DESTROYED.ordinal(), 0, room);
    }

    protected void sendLobbyLostConnection()
    {
        lobbyListener.send(LobbyMessageWhat.LOST_CONNECTION.ordinal(), 0, null);
    }

    protected void sendLobbyFailed(Exception cause)
    {
        log.info(new Object[]{"sendLobbyFailed ", cause});
        lobbyListener.send(LobbyMessageWhat.FAILED.ordinal(), 0, cause);
    }

    ///////// room //////

    private void sendJoinRoom(BattleRoom room)
    {
        roomListener.send(RoomMessageWhat.JOIN_ROOM.ordinal(), 0, room);
    }

    protected void sendRoomMessage(BattleRoom room, ChatMessage chatMessage)
    {
        // Room chat carries the room and the message together as a two-element array.
        final Object[] eventData = new Object[]{room, chatMessage};
        roomListener.send(RoomMessageWhat.ROOM_MESSAGE.ordinal(), 0, eventData);
    }

    protected void sendRoomLostConnection(BattleRoom room)
    {
        roomListener.send(RoomMessageWhat.LOST_CONNECTION.ordinal(), 0, room);
    }

    protected void sendRoomFailed(Exception cause)
    {
        log.info(new Object[]{"sendRoomFailed ", cause});
        roomListener.send(RoomMessageWhat.FAILED.ordinal(), 0, cause);
    }

    ///////// shutdown - room lifecycle //////
    final synchronized void cleanupFailedJoinRoom(BattleRoom room)
    {
        // Leaves the room only when it is the one the pending join targets. A null room, as
        // getClientRoom returns for an unknown id, is ignored.
        if (room != null &&
            pendingRequest.type == RoomRequestType.JOIN_ROOM &&
            room.roomId.equals(pendingRequest.joinId))
        {
            log.debug("cleanupFailedJoinRoom ", room.roomId);
            room.leaveRoom();
        }
    }

    //////////// client ////////////

    protected abstract String raidIdToString(int rowIndex);

    /**
     * Lookup and insert happen under one lock on clientRooms, so two callers for the same id get
     * the same room, and createClientRoom runs while that lock is held. An existing room is
     * returned unchanged and the given properties go unused.
     */
    protected BattleRoom findOrCreateClientRoom(String roomId, HashMap<MessageKey, Object> roomProperties)
    {
        log.assertTrue(roomProperties.containsKey(MessageKey.QUEST_UUID), "findOrCreateClientRoom roomProperties must have QUEST_UUID");
        BattleRoom room;
        synchronized (clientRooms)
        {
            room = clientRooms.get(roomId);
            if (room == null)
            {
                room = createClientRoom(roomId, roomProperties);
                clientRooms.put(roomId, room);
            }
        }
        return room;
    }

    /**
     * Evicts a cached room whose quest id differs from the properties, so a reused room id gets a
     * new room for the new quest. Holding the map lock across eviction and creation stops another
     * thread from inserting in between; the nested lock in findOrCreateClientRoom is reentrant.
     */
    private BattleRoom findOrCreateClientRoomMatchedQuestId(String roomId, HashMap<MessageKey, Object> roomProperties)
    {
        final String questUUID = (String) roomProperties.get(MessageKey.QUEST_UUID);
        log.assertNotNull(questUUID, "findOrCreateClientRoomMatchedQuestId roomProperties must have QUEST_UUID");

        synchronized (clientRooms)
        {
            BattleRoom room = clientRooms.get(roomId);
            if (room != null)
            {
                if (!questUUID.equals(room.getServerRaid().questUUID))
                {
                    log.warn(new Object[]{"findOrCreateClientRoomMatchedQuestId removing stale raid room ", room.getServerRaid().questUUID});
                    removeClientRoom(roomId);
                }
            }
            return findOrCreateClientRoom(roomId, roomProperties);
        }
    }

    protected BattleRoom getClientRoom(String roomId)
    {
        synchronized (clientRooms)
        {
            return clientRooms.get(roomId);
        }
    }

    /**
     * Resets every cached room but keeps them all in the map.
     */
    protected void clearAllInRoomState()
    {
        log.debug("clearAllInRoomState");
        synchronized (clientRooms)
        {
            for (BattleRoom room : clientRooms.values())
            {
                room.resetState();
            }
        }
    }

    /**
     * Returns the removed room, or null if the id was not cached.
     */
    protected BattleRoom removeClientRoom(String roomId)
    {
        synchronized (clientRooms)
        {
            log.debug("removeClientRoom ", roomId);
            return clientRooms.remove(roomId);
        }
    }

    /**
     * Undecodable bytes are logged and dropped. Messages whose account id MessageFilter accepts as
     * current are never forwarded; a different session id there means the same account is active
     * in another session, which is reported as DUP_USER only while in a room. Outside a room, only
     * global-room messages reach the lobby. Inside one, only messages for the current room reach
     * the room listener, and messages for other rooms are dropped without a log.
     */
    protected void receiveMessage(byte[] bytes)
    {
        final Message2 message;
        try
        {
            message = MessageBase.decode(bytes);
        }
        catch (ChainedCheckedException e)
        {
            log.error("Bad format ", e);
            return;
        }

        if (MessageFilter.isCurrentAccountId(message.accountId))
        {
            // basic filter on user (multiple accounts on device)
            if (message.sessionId != getClientId())
            {
                log.info("cId does not match");
                final BattleRoom room = getCurrentRoom();
                if (room != null && room.isInRoom())
                {
                    sendRoomFailed(new ReasonedException(JoinRejectReason.DUP_USER, "dup user " + message.displayName + " cId " + StringUtil.formatHex16(message.sessionId) + " != " + StringUtil.formatHex16(getClientId())));
                }
            }
            else
            {
                log.debug("receiveMessage ignore message sent by me ", message);
            }
        }
        else if (isNotInRoom())
        {
            // not in room, see if still in lobby
            if (message.isGlobalRoom())
            {
                sendLobbyMessage(message);
            }
            else
            {
                log.info(new Object[]{"Discarding stale lobby message ", message});
            }
        }
        else
        {
            final BattleRoom room = getCurrentRoom();
            if (room != null && message.matchesRoom(room.roomId))
            {
                // is in room, check if still in current room
                if (room.isInRoom())
                {
                    sendRoomMessage(room, message);
                }
                else
                {
                    // just drop
                    log.info(new Object[]{"Discarding stale room message ", message});
                }
            }
        }
    }

    public boolean isNotInRoom()
    {
        return getCurrentRoom() == null;
    }

    /**
     * Returns a new map holding only the protocol tag; callers add the raid-specific keys.
     */
    private HashMap<MessageKey, Object> newRoomProperties()
    {
        final HashMap<MessageKey, Object> roomProperties = new HashMap<MessageKey, Object>();
        roomProperties.put(MessageKey.PROTOCOL, protocolName());
        return roomProperties;
    }

    ///////// platform dist static implementation methods //////

    /**
     * Call enter method in impl
     */
    protected abstract void enterLobby();

    /**
     * launch connection to server (success calls onConnectSuccess)
     */
    protected abstract void startConnection();

    /**
     * close the underlying connection
     */
    protected abstract void closeConnection();

    protected abstract void resetClient();

    /**
     * Called from onConnectSuccess with the room id of the pending JOIN_ROOM request.
     */
    protected abstract void joinRoomOnServer(String joinId);

    /**
     * Called while the clientRooms lock is held.
     */
    protected abstract BattleRoom createClientRoom(String roomId, HashMap<MessageKey, Object> roomProperties);

    protected abstract String getLocalName();

    protected abstract void sendRoomRequest(HashMap<MessageKey, Object> values, int eventType);

}

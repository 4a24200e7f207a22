// Stand-in for the realtime lobby/room client SDK (not available here). Instead of a socket to the
// vendor's service, every client in this JVM talks to one in-process lobby: rooms with properties,
// joined users and subscribers are shared, so two clients see each other's rooms, property changes,
// joins, leaves and room data (the acting client is told of its own joins, leaves and changes too).
// Requests change the lobby at once; answers and events reach the callbacks in order on one
// callback thread, as the SDK delivers them off the caller's thread.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketClient {
    private static final byte OK = 0, NOT_FOUND = 2, BAD_REQUEST = 4, NOT_CONNECTED = 5;

    /** One room of the lobby. */
    private static final class Room {
        final RoomInfo info;
        final HashMap<String, Object> properties;
        final LinkedHashMap<String, SocketClient> joined = new LinkedHashMap<>();
        final LinkedHashSet<SocketClient> subscribers = new LinkedHashSet<>();

        Room(RoomInfo info, HashMap<String, Object> properties) {
            this.info = info;
            this.properties = properties;
        }

        String[] users() {
            return joined.keySet().toArray(new String[0]);
        }
    }

    // The lobby shared by every client in the JVM; guarded by LOBBY.
    private static final Object LOBBY = new Object();
    private static final LinkedHashMap<String, Room> rooms = new LinkedHashMap<>();
    private static final HashMap<String, SocketClient> connectedUsers = new HashMap<>();
    private static final LinkedHashSet<SocketClient> lobbySubscribers = new LinkedHashSet<>();
    private static long nextRoomId = 1000000001L;

    private static final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SocketClient-callbacks");
        thread.setDaemon(true);
        return thread;
    });

    private final List<ConnectionListener> connectionListeners = new ArrayList<>();
    private final List<LobbySubscribeCallback> lobbyCallbacks = new ArrayList<>();
    private final List<RoomEventCallback> roomEventCallbacks = new ArrayList<>();
    private final List<MatchedRoomsCallback> matchedRoomsCallbacks = new ArrayList<>();
    private final List<RoomStateCallback> roomStateCallbacks = new ArrayList<>();

    /** The name this client connected with, null while not connected. */
    private String userName;

    /** The service keys are not checked: there is no service to present them to. */
    public static void initialize(String apiKey, String secretKey) {
    }

    /** A new client of the shared in-process lobby. */
    public static SocketClient getInstance() {
        return new SocketClient();
    }

    public synchronized void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public synchronized void addLobbySubscribeCallback(LobbySubscribeCallback callback) {
        lobbyCallbacks.add(callback);
    }

    public synchronized void addRoomEventCallback(RoomEventCallback callback) {
        roomEventCallbacks.add(callback);
    }

    public synchronized void addMatchedRoomsCallback(MatchedRoomsCallback callback) {
        matchedRoomsCallbacks.add(callback);
    }

    public synchronized void addRoomStateCallback(RoomStateCallback callback) {
        roomStateCallbacks.add(callback);
    }

    /** Fails with BAD_REQUEST for an empty name, a name already connected, or when already connected. */
    public void connectWithUserName(String name) {
        byte result;
        synchronized (LOBBY) {
            if (userName != null || name == null || name.isEmpty() || connectedUsers.containsKey(name)) {
                result = BAD_REQUEST;
            } else {
                userName = name;
                connectedUsers.put(name, this);
                result = OK;
            }
        }
        final TypeHolder answer = new TypeHolder(result);
        post(() -> {
            for (ConnectionListener l : connectionListeners) l.on42_connect(answer);
        });
    }

    /** Leaves every room and the lobby; the users still in those rooms see this one leave. */
    public void disconnect() {
        synchronized (LOBBY) {
            if (userName != null) {
                for (Room room : rooms.values()) {
                    room.subscribers.remove(this);
                    if (room.joined.remove(userName) != null) announceLeave(room, userName);
                }
                lobbySubscribers.remove(this);
                connectedUsers.remove(userName);
                userName = null;
            }
        }
        final TypeHolder answer = new TypeHolder(OK);
        post(() -> {
            for (ConnectionListener l : connectionListeners) l.on44_disconnect(answer);
        });
    }

    public void subscribeLobby() {
        final byte result;
        synchronized (LOBBY) {
            result = userName == null ? NOT_CONNECTED : OK;
            if (result == OK) lobbySubscribers.add(this);
        }
        final LobbySubscribeResponse answer = new LobbySubscribeResponse(result);
        post(() -> {
            for (LobbySubscribeCallback c : lobbyCallbacks) c.on7_9_subscribeLobby(answer);
        });
    }

    public void unsubscribeLobby() {
        final byte result;
        synchronized (LOBBY) {
            result = lobbySubscribers.remove(this) ? OK : BAD_REQUEST;
        }
        final LobbySubscribeResponse answer = new LobbySubscribeResponse(result);
        post(() -> {
            for (LobbySubscribeCallback c : lobbyCallbacks) c.on7_10_unsubscribeLobby(answer);
        });
    }

    /** Back to the lobby after leaving a room: subscribes the lobby again. */
    public void returnToLobby() {
        subscribeLobby();
    }

    /** Creates a room with a new id; lobby subscribers are told of it. */
    public void createRoom(String name, String owner, int maxUsers, HashMap<String, Object> properties) {
        final RoomResponse answer;
        synchronized (LOBBY) {
            if (userName == null) {
                answer = new RoomResponse(NOT_CONNECTED, null);
            } else {
                RoomInfo info = new RoomInfo(String.valueOf(nextRoomId++), name, owner, maxUsers);
                rooms.put(info.getId(), new Room(info, new HashMap<>(properties)));
                answer = new RoomResponse(OK, info);
                for (SocketClient other : lobbySubscribers) {
                    other.post(() -> {
                        for (RoomEventCallback c : other.roomEventCallbacks) c.onRoomCreated(info);
                    });
                }
            }
        }
        post(() -> {
            for (MatchedRoomsCallback c : matchedRoomsCallbacks) c.on2_9_CreateRoom(answer);
        });
    }

    /** The rooms whose properties hold every given key with an equal value. */
    public void getRoomWithProperties(HashMap<String, Object> wanted) {
        final MatchedRoomsResponse answer;
        synchronized (LOBBY) {
            if (userName == null) {
                answer = new MatchedRoomsResponse(NOT_CONNECTED, new RoomInfo[0]);
            } else {
                ArrayList<RoomInfo> found = new ArrayList<>();
                for (Room room : rooms.values()) {
                    boolean match = true;
                    for (Map.Entry<String, Object> e : wanted.entrySet()) {
                        match &= Objects.equals(room.properties.get(e.getKey()), e.getValue());
                    }
                    if (match) found.add(room.info);
                }
                answer = new MatchedRoomsResponse(OK, found.toArray(new RoomInfo[0]));
            }
        }
        post(() -> {
            for (MatchedRoomsCallback c : matchedRoomsCallbacks) c.onGetMatchedRoomsDone(answer);
        });
    }

    public void requestLiveRoomInfo(String roomId) {
        final LiveRoomInfoResponse answer = liveInfo(roomId);
        post(() -> {
            for (RoomStateCallback c : roomStateCallbacks) c.onGetLiveRoomInfoDone(answer);
        });
    }

    public void requestRoomInfo(String roomId) {
        final LiveRoomInfoResponse answer = liveInfo(roomId);
        post(() -> {
            for (RoomStateCallback c : roomStateCallbacks) c.onRoomDataDone(answer);
        });
    }

    private LiveRoomInfoResponse liveInfo(String roomId) {
        synchronized (LOBBY) {
            Room room = rooms.get(roomId);
            if (userName == null) return new LiveRoomInfoResponse(NOT_CONNECTED, null, null, null);
            if (room == null) return new LiveRoomInfoResponse(NOT_FOUND, null, null, null);
            return new LiveRoomInfoResponse(OK, room.info, new HashMap<>(room.properties), room.users());
        }
    }

    /** Room events (joins, leaves, property changes, data) reach the subscribers of a room. */
    public void subscribeRoom(String roomId) {
        final RoomResponse answer;
        synchronized (LOBBY) {
            Room room = rooms.get(roomId);
            answer = check(room);
            if (answer.getType() == OK) room.subscribers.add(this);
        }
        post(() -> {
            for (RoomStateCallback c : roomStateCallbacks) c.onSubscribeRoomDone(answer);
        });
    }

    public void unsubscribeRoom(String roomId) {
        final RoomResponse answer;
        synchronized (LOBBY) {
            Room room = rooms.get(roomId);
            answer = check(room);
            if (answer.getType() == OK) room.subscribers.remove(this);
        }
        post(() -> {
            for (RoomStateCallback c : roomStateCallbacks) c.onUnSubscribeRoomDone(answer);
        });
    }

    /** Fails with BAD_REQUEST when the room already holds its maximum of users. */
    public void joinRoom(String roomId) {
        RoomResponse answer;
        synchronized (LOBBY) {
            Room room = rooms.get(roomId);
            answer = check(room);
            if (answer.getType() == OK && !room.joined.containsKey(userName)) {
                if (room.joined.size() >= room.info.getMaxUsers()) {
                    answer = new RoomResponse(BAD_REQUEST, room.info);
                } else {
                    room.joined.put(userName, this);
                    final String user = userName;
                    for (SocketClient other : watchers(room)) {
                        other.post(() -> {
                            for (RoomEventCallback c : other.roomEventCallbacks) c.onUserJoinedRoom(room.info, user);
                        });
                    }
                }
            }
        }
        final RoomResponse result = answer;
        post(() -> {
            for (RoomStateCallback c : roomStateCallbacks) c.onJoinRoomDone(result);
        });
    }

    public void leaveRoom(String roomId) {
        RoomResponse answer;
        synchronized (LOBBY) {
            Room room = rooms.get(roomId);
            answer = check(room);
            if (answer.getType() == OK) {
                if (room.joined.remove(userName) != null) {
                    announceLeave(room, userName);
                } else {
                    answer = new RoomResponse(BAD_REQUEST, room.info);
                }
            }
        }
        final RoomResponse result = answer;
        post(() -> {
            for (RoomStateCallback c : roomStateCallbacks) c.onLeaveRoomDone(result);
        });
    }

    /** Sends data to every user joined to the rooms this client has joined, this one included. */
    public void sendRoomData(byte[] data) {
        synchronized (LOBBY) {
            if (userName == null) return;
            final byte[] copy = data.clone();
            for (Room room : rooms.values()) {
                if (room.joined.containsKey(userName)) {
                    for (SocketClient member : room.joined.values()) {
                        member.post(() -> {
                            for (RoomEventCallback c : member.roomEventCallbacks) c.onUpdatePeersReceived(new PeersUpdate(copy));
                        });
                    }
                }
            }
        }
    }

    /** Sets and removes properties; the room's subscribers and the lobby see the change. */
    public void updateRoomProperties(String roomId, HashMap<String, Object> changed, String[] removed) {
        final LiveRoomInfoResponse answer;
        synchronized (LOBBY) {
            Room room = rooms.get(roomId);
            RoomResponse checked = check(room);
            if (checked.getType() != OK) {
                answer = new LiveRoomInfoResponse(checked.getType(), null, null, null);
            } else {
                room.properties.putAll(changed);
                for (String key : removed) room.properties.remove(key);
                answer = new LiveRoomInfoResponse(OK, room.info, new HashMap<>(room.properties), room.users());
                final String user = userName;
                for (SocketClient other : watchers(room)) {
                    other.post(() -> {
                        for (RoomEventCallback c : other.roomEventCallbacks)
                            c.onUserChangeRoomProperty(room.info, user, new HashMap<>(changed), new HashMap<String, String>());
                    });
                }
            }
        }
        post(() -> {
            for (RoomStateCallback c : roomStateCallbacks) c.onUpdatePropertyDone(answer);
        });
    }

    private RoomResponse check(Room room) {
        if (userName == null) return new RoomResponse(NOT_CONNECTED, room == null ? null : room.info);
        if (room == null) return new RoomResponse(NOT_FOUND, null);
        return new RoomResponse(OK, room.info);
    }

    /** The clients told of a room's events: its subscribers and the lobby's. */
    private static HashSet<SocketClient> watchers(Room room) {
        HashSet<SocketClient> result = new LinkedHashSet<>(room.subscribers);
        result.addAll(lobbySubscribers);
        return result;
    }

    private void announceLeave(Room room, String user) {
        for (SocketClient other : watchers(room)) {
            other.post(() -> {
                for (RoomEventCallback c : other.roomEventCallbacks) c.onUserLeftRoom(room.info, user);
            });
        }
    }

    private void post(Runnable delivery) {
        callbacks.execute(delivery);
    }
}

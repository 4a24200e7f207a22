package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A room the client joins through the lobby manager; it counts as usable only after both the join
 * and the subscribe succeed while a join is still requested.
 */
public class RoomSession extends BattleRoom {
    final RaidLobbyManager manager;
    private boolean joinRequested = false;
    private boolean inRoom = false;
    private boolean subscribed = false;
    private boolean readyNotified = false;
    private HashSet<String> members = new HashSet<>();
    private int memberCount = 0;

    protected RoomSession(RaidLobbyManager manager, String roomName, HashMap<String, String> properties) {
        super(roomName, properties);
        this.manager = manager;
    }

    /**
     * Fires the manager's ready callback at most once per join attempt; requestJoinRoom and
     * resetState clear the flag so a later join can fire it again.
     */
    private synchronized void checkReadyNotify() {
        if (!isInRoom() || readyNotified) return;
        manager.onRoomReady(this);
        readyNotified = true;
    }

    /**
     * Ignores a second call until the state is reset, so one join attempt never sends duplicate
     * subscribe and join requests.
     */
    final synchronized void requestJoinRoom() {
            RaidLobbyManager.log.debug("requestJoinRoom ", roomName, " ", joinRequested, " ", inRoom, " ", subscribed);
            if (joinRequested) {
                RaidLobbyManager.log.warn("requestJoinRoom ignored, already joinRequested");
                return;
            }
            // Leaves any active room first, so the manager tracks only one room at a time.
            if (manager.hasActiveRoom()) manager.leaveActiveRoom();
            readyNotified = false;
            subscribed = false;
            inRoom = false;
            joinRequested = true;
            // Must run before the client calls, because isInRoom requires this to be the manager's
            // lobby room when the replies arrive.
            manager.setLobbyRoom(this);
            manager.client.subscribeRoom(roomName);
            manager.client.joinRoom(roomName);
        }

    /**
     * Data sent before ready is logged and dropped, not queued.
     */
    @Override protected void sendToRoom(byte[] data) {
        if (isInRoom()) {
            RaidLobbyManager.log.debug("doSendRoomMessage ", roomName, " ", joinRequested, " ", inRoom, " ", subscribed);
            manager.client.sendRoomData(data);
        } else {
            RaidLobbyManager.log.warn("doSendRoomMessage not in room ", roomName, " ", joinRequested, " ", inRoom, " ", subscribed);
        }
    }

    @Override protected void resetState() {
        readyNotified = false;
        subscribed = false;
        inRoom = false;
        joinRequested = false;
    }

    @Override protected void reset() {
        resetState();
        members.clear();
        memberCount = 0;
    }

    @Override public void leaveRoom() {
        RaidLobbyManager.log.debug("leaveRoom ", roomName, " ", joinRequested, " ", inRoom, " ", subscribed);
        // The lobby room is cleared and flags reset before the client calls, so late join or
        // subscribe replies see joinRequested false and undo themselves.
        manager.setLobbyRoom((BattleRoom) null);
        resetState();
        manager.client.leaveRoom(roomName);
        manager.client.unsubscribeRoom(roomName);
    }

    public void returnToLobby() {
        RaidLobbyManager.log.debug("returnToLobby ", roomName, " ", joinRequested, " ", inRoom, " ", subscribed);
        leaveRoom();
        manager.client.returnToLobby();
    }

    @Override public boolean isInRoom() {
        // All four conditions must hold; a stale session whose replies arrive after another room
        // became the lobby room never reports true.
        return manager.getLobbyRoom() == this && joinRequested && inRoom && subscribed;
    }

    /**
     * A null array leaves the member set empty and the count at 0.
     */
    private void setMembers(String[] _members) {
        synchronized (members) {
            members.clear();
            if (_members != null) members.addAll(Arrays.asList(_members));
            memberCount = members.size();
        }
    }

    /**
     * Returns true only when the id was not already present; a duplicate leaves the count
     * unchanged.
     */
    final boolean addMember(String userId) {
        synchronized (members) {
            boolean contains = members.add(userId);
            memberCount = members.size();
            return contains;
        }
    }

    final boolean removeMember(String userId) {
        synchronized (members) {
            boolean removed = members.remove(userId);
            memberCount = members.size();
            return removed;
        }
    }

    /**
     * Read without the members lock; the value is a cached size written under that lock.
     */
    @Override public int getMemberCount() {
        return memberCount;
    }

    /**
     * Keys are sent by their shortKey; if two keys share one, the later entry in iteration order
     * wins.
     */
    @Override protected void sendRoomProperties(HashMap<MessageKey, Object> data) {
        HashMap<String, Object> properties = new HashMap<>(data.size());
        for (Map.Entry<MessageKey, Object> entry: data.entrySet()) {
            properties.put(entry.getKey().shortKey, entry.getValue());
        }
        manager.client.updateRoomProperties(roomName, properties, RaidLobbyManager.EMPTY_STRINGS);
    }

    @Override public void requestRoomInfo() {
        manager.client.requestRoomInfo(roomName);
    }

    /**
     * A success after the request was cancelled is answered with a leave, so the server does not
     * keep an unwanted membership.
     */
    final void onJoinRoomDone(RoomResponse response) {
        if (response.getResultCode() == 0) {
            RaidLobbyManager.log.debug("onJoinRoomDone OK ", roomName, " ", manager.describe(response));
            if (joinRequested) {
                inRoom = true;
                checkReadyNotify();
            } else {
                RaidLobbyManager.log.warn("onJoinRoomDone OK with joinRequested false");
                manager.client.leaveRoom(roomName);
            }
        } else {
            RaidLobbyManager.log.warn("onJoinRoomDone failed ", response.getResultCode());
        }
    }
    
    /**
     * A success after cancellation is undone with an unsubscribe, like the join reply above.
     */
    private void onSubscribeRoomDone(RoomResponse response) {
        if (response.getResultCode() == 0) {
            RaidLobbyManager.log.debug("onSubscribeRoomDone OK ", roomName, " ", manager.describe(response));
            if (joinRequested) {
                subscribed = true;
                checkReadyNotify();
            } else {
                RaidLobbyManager.log.warn("onSubscribeRoomDone OK with joinRequested false");
                manager.client.unsubscribeRoom(roomName);
            }
        } else {
            RaidLobbyManager.log.warn("onSubscribeRoomDone failed ", response.getResultCode());
        }
    }

    private void onUnSubscribeRoomDone(RoomResponse response) {
        if (response.getResultCode() == 0) {
            RaidLobbyManager.log.debug("onUnSubscribeRoomDone OK ", roomName, " ", manager.describe(response));
            subscribed = false;
        } else {
            RaidLobbyManager.log.warn("onUnSubscribeRoomDone ", roomName, " ", manager.describe(response));
        }
    }

    public void onLeaveRoomDone(RoomResponse response) {
        if (response.getResultCode() == 0) {
            RaidLobbyManager.log.debug("onLeaveRoomDone OK ", roomName, " ", manager.describe(response));
            inRoom = false;
        } else {
            RaidLobbyManager.log.warn("onLeaveRoomDone ", roomName, " ", manager.describe(response));
        }
    }
}

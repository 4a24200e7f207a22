/*
 * Tracks one game room's join state on top of a lobby client. requestJoinRoom leaves any current
 * room, makes this the manager's current room, and asks the client to subscribe and join. The two
 * asynchronous replies, onSubscribeRoomDone and onJoinRoomDone, set subscribed and inRoom. Once
 * both have arrived, checkReadyNotify reports success to the manager a single time. isInRoom needs
 * all the flags plus being the manager's lobby room, and send drops data when it is false. Members
 * live in a set guarded by its own lock, with a cached count for getCount.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class RoomSession extends BattleRoom {
    final RaidLobbyManager manager;
    private boolean joinRequested = false;
    private boolean inRoom = false;
    private boolean subscribed = false;
    private boolean readyNotified = false;
    private HashSet<String> members = new HashSet<>();
    private int memberCount = 0;

    protected RoomSession(RaidLobbyManager manager, String roomName, HashMap<MessageKey, Object> properties) {
        super(roomName, properties);
        this.manager = manager;
    }

    private synchronized void checkReadyNotify() {
        // Called from both reply handlers, so whichever reply arrives second passes this check.
        // readyNotified stops a second success report.
        if (!isInRoom() || readyNotified) return;
        manager.notifyJoinRoomSuccess(this);
        readyNotified = true;
    }

    final synchronized void requestJoinRoom() {
            RaidLobbyManager.log.debug("requestJoinRoom ", roomId, " ", joinRequested, " ", inRoom, " ", subscribed);
            // A repeat request while one is pending is ignored. Only resetState, through leaveRoom
            // or reset, clears joinRequested.
            if (joinRequested) {
                RaidLobbyManager.log.warn("requestJoinRoom ignored, already joinRequested");
                return;
            }
            // Leaving first clears the manager's current room and the old room's flags before this
            // room claims it.
            if (!manager.isNotInRoom()) manager.getCurrentRoom().leaveRoom();
            // Flags are reset before the client calls, so the replies to this request find
            // joinRequested set and start from false.
            readyNotified = false;
            subscribed = false;
            inRoom = false;
            joinRequested = true;
            manager.setCurrentRoom(this);
            manager.client.subscribeRoom(roomId);
            manager.client.joinRoom(roomId);
        }

    @Override protected void send(byte[] data) {
        if (isInRoom()) {
            RaidLobbyManager.log.debug("doSendRoomMessage ", roomId, " ", joinRequested, " ", inRoom, " ", subscribed);
            manager.client.sendRoomData(data);
        } else {
            RaidLobbyManager.log.warn("doSendRoomMessage not in room ", roomId, " ", joinRequested, " ", inRoom, " ", subscribed);
        }
    }

    @Override protected void resetState() {
        readyNotified = false;
        subscribed = false;
        inRoom = false;
        joinRequested = false;
    }

    @Override public void reset() {
        resetState();
        members.clear();
        memberCount = 0;
    }

    @Override public void leaveRoom() {
        RaidLobbyManager.log.debug("leaveRoom ", roomId, " ", joinRequested, " ", inRoom, " ", subscribed);
        // Local state is reset before the client is told. Replies that arrive afterwards therefore
        // see joinRequested false, and a late join or subscribe success is undone by leaving or
        // unsubscribing again.
        manager.setCurrentRoom((BattleRoom) null);
        resetState();
        manager.client.leaveRoom(roomId);
        manager.client.unsubscribeRoom(roomId);
    }

    public void returnToLobby() {
        RaidLobbyManager.log.debug("returnToLobby ", roomId, " ", joinRequested, " ", inRoom, " ", subscribed);
        leaveRoom();
        manager.client.returnToLobby();
    }

    @Override public boolean isInRoom() {
        return manager.getLobbyRoom() == this && joinRequested && inRoom && subscribed;
    }

    final void setMembers(String[] _members) {
        synchronized (members) {
            members.clear();
            // A null array leaves the set empty and the count at 0.
            if (_members != null) members.addAll(Arrays.asList(_members));
            memberCount = members.size();
        }
    }

    final boolean addMember(String userId) {
        synchronized (members) {
            // Returns true only when the user was not already a member; a duplicate leaves the set
            // and the count unchanged.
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
     * Reads the cached count without taking the members lock.
     */
    @Override public int getCount() {
        return memberCount;
    }

    @Override protected void updateProperties(HashMap<MessageKey, Object> data) {
        // Converts each MessageKey to its shortKey string, the form the client is given.
        HashMap<String, Object> properties = new HashMap<>(data.size());
        for (Map.Entry<MessageKey, Object> entry: data.entrySet()) {
            properties.put(entry.getKey().shortKey, entry.getValue());
        }
        manager.client.updateRoomProperties(roomId, properties, RaidLobbyManager.EMPTY_STRINGS);
    }

    @Override public void requestRoomInfo() {
        manager.client.requestRoomInfo(roomId);
    }

    final void onJoinRoomDone(RoomResponse response) {
        // A result code of 0 means success. Any other code is only logged and leaves inRoom
        // unchanged, so no success is reported.
        if (response.getResultCode() == 0) {
            RaidLobbyManager.log.debug("onJoinRoomDone OK ", roomId, " ", manager.describeRoomResult(response));
            if (joinRequested) {
                inRoom = true;
                checkReadyNotify();
            } else {
                RaidLobbyManager.log.warn("onJoinRoomDone OK with joinRequested false");
                manager.client.leaveRoom(roomId);
            }
        } else {
            RaidLobbyManager.log.warn("onJoinRoomDone failed ", response.getResultCode());
        }
    }
    
    final void onSubscribeRoomDone(RoomResponse response) {
        if (response.getResultCode() == 0) {
            RaidLobbyManager.log.debug("onSubscribeRoomDone OK ", roomId, " ", manager.describeRoomResult(response));
            if (joinRequested) {
                subscribed = true;
                checkReadyNotify();
            } else {
                RaidLobbyManager.log.warn("onSubscribeRoomDone OK with joinRequested false");
                manager.client.unsubscribeRoom(roomId);
            }
        } else {
            RaidLobbyManager.log.warn("onSubscribeRoomDone failed ", response.getResultCode());
        }
    }

    final void onUnSubscribeRoomDone(RoomResponse response) {
        if (response.getResultCode() == 0) {
            RaidLobbyManager.log.debug("onUnSubscribeRoomDone OK ", roomId, " ", manager.describeRoomResult(response));
            // Clearing subscribed makes isInRoom false even while inRoom is still set.
            subscribed = false;
        } else {
            RaidLobbyManager.log.warn("onUnSubscribeRoomDone ", roomId, " ", manager.describeRoomResult(response));
        }
    }

    public void onLeaveRoomDone(RoomResponse response) {
        if (response.getResultCode() == 0) {
            RaidLobbyManager.log.debug("onLeaveRoomDone OK ", roomId, " ", manager.describeRoomResult(response));
            inRoom = false;
        } else {
            RaidLobbyManager.log.warn("onLeaveRoomDone ", roomId, " ", manager.describeRoomResult(response));
        }
    }
}

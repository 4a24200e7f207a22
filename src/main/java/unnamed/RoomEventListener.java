/*
 * Turns room events pushed by the server into updates of the manager's client rooms. When a member
 * joins or leaves, the matching client room changes and is announced only when addMember or
 * removeMember returns true. Property changes are mapped from short keys to MessageKey values and
 * set on the room. Binary peer updates go to the manager's message handler. Destroyed rooms are
 * removed and announced, and created rooms go to the manager, which fetches their info. Lobby,
 * chat, pause and game events are ignored, and each handled event catches and logs its own
 * exceptions so none reaches the socket client.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

class RoomEventListener implements RoomEventCallback
{
    final RaidLobbyManager manager;

    RoomEventListener(RaidLobbyManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onUserLeftLobby(LobbyInfo lobby, String username) {
    }

    @Override
    public void onUserJoinedLobby(LobbyInfo lobby, String username) {
    }

    @Override
    public void onPrivateChatReceived(String sender, String message) {
    }

    @Override
    public void onChatReceived(ChatMessage2 message)
    {
    }

    @Override
    public void onGameNotification(GameNotification notification) {
    }

    @Override
    public void onUserPaused(String user, boolean flag, String target) {
    }

    @Override
    public void onUserResumed(String user, boolean flag, String target) {
    }

    @Override
    public void onGameStarted(String user, String roomId, String extra) {
    }

    @Override
    public void onGameStopped(String user, String roomId) {
    }

    @Override
    public void onUserLeftRoom(RoomInfo room, String username) {
        try
        {
            manager.log.debug("onUserLeftRoom ", room.getId(), " ", username);
            final RoomSession clientRoom = manager.clientRoom(room.getId());
            // Events for rooms the client does not hold are ignored, and so is a removal that
            // changes nothing.
            if (clientRoom != null && clientRoom.removeMember(username))
            {
                manager.sendRoomAddedOrUpdated(clientRoom);
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onUserLeftRoom got ", ex);
        }
    }

    @Override
    public void onUserJoinedRoom(RoomInfo room, String username) {
        try
        {
            manager.log.debug("onUserJoinedRoom ", room.getId(), " ", username);
            final RoomSession clientRoom = manager.clientRoom(room.getId());
            // A join by someone already counted is not announced again, because addMember must
            // return true first.
            if (clientRoom != null && clientRoom.addMember(username))
            {
                manager.sendRoomAddedOrUpdated(clientRoom);
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onUserJoinedRoom got ", ex);
        }
    }

    @Override
    public void onUserChangeRoomProperty(RoomInfo room, String username,
                                         HashMap<String, Object> properties,
                                         HashMap<String, String> lockStates) {
        try
        {
            manager.log.debug("onUserChangeRoomProperty ", room.getId(), " ", username, " ", properties);
            final RoomSession clientRoom = manager.clientRoom(room.getId());
            if (clientRoom != null)
            {
                // The lockStates argument is not read. Keys are set one at a time, so an exception
                // part-way leaves the earlier keys applied.
                for (Map.Entry<String, Object> entry : properties.entrySet())
                {
                    final MessageKey key = MessageKey.fromShortKey(entry.getKey());
                    // Short keys with no MessageKey are skipped without a log entry.
                    if (key != null)
                    {
                        clientRoom.setProperty(key, entry.getValue());
                    }
                }
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onUserChangeRoomProperty got ", ex);
        }
    }

    @Override
    public void onUpdatePeersReceived(PeersUpdate message) {
        try
        {
            final byte[] binary = message.getData();
            manager.log.debug("onUpdatePeersReceived length ", binary.length);
            // The whole payload is handed on unchanged; decoding happens in the manager's
            // receiveMessage.
            manager.receiveMessage(binary);
        }
        catch(Exception ex)
        {
            manager.log.error("onUpdatePeersReceived got ", ex);
        }
    }

    @Override
    public void onRoomDestroyed(RoomInfo room) {
        try
        {
            final String id = room.getId();
            final RoomSession clientRoom = manager.clientRoom(id);
            if (clientRoom != null)
            {
                manager.log.debug("onRoomDestroyed for existing ", clientRoom);
                // The room is removed before the destroyed event goes out, so a lookup by this id
                // no longer finds it.
                manager.removeClientRoom(id);
                manager.sendRoomDestroyed(clientRoom);
            }
            else
            {
                manager.log.debug("onRoomDestroyed, not on client ", id);
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onRoomDestroyed got ", ex);
        }
    }

    @Override
    public void onRoomCreated(RoomInfo room) {
        try
        {
            // The manager decides whether a live info request is needed, based on whether the room
            // is already held.
            manager.onRoomCreated(room);
        }
        catch(Exception ex)
        {
            manager.log.error("onRoomCreated got ", ex);
        }
    }
}

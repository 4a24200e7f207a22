// Stand-in for the realtime lobby/room client SDK (not available here): events pushed by the service.
package unnamed;

import java.util.HashMap;

public interface RoomEventCallback {
    void onRoomCreated(RoomInfo room);

    void onRoomDestroyed(RoomInfo room);

    void onUserLeftRoom(RoomInfo room, String username);

    void onUserJoinedRoom(RoomInfo room, String username);

    void onUserLeftLobby(LobbyInfo lobby, String username);

    void onUserJoinedLobby(LobbyInfo lobby, String username);

    void onChatReceived(ChatMessage2 message);

    void onPrivateChatReceived(String sender, String message);

    void onUpdatePeersReceived(PeersUpdate message);

    void onUserChangeRoomProperty(RoomInfo room, String username, HashMap<String, Object> properties,
                                  HashMap<String, String> lockStates);

    void onGameNotification(GameNotification notification);

    void onUserPaused(String user, boolean flag, String target);

    void onUserResumed(String user, boolean flag, String target);

    void onGameStarted(String user, String roomId, String extra);

    void onGameStopped(String user, String roomId);
}

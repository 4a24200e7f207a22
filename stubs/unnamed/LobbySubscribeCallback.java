// Stand-in for the realtime lobby/room client SDK (not available here): lobby subscription callbacks.
package unnamed;

public interface LobbySubscribeCallback {
    void on7_7_JoinRoom(LobbySubscribeResponse response);

    void on7_8_LeaveRoom(LobbySubscribeResponse response);

    void on7_9_subscribeLobby(LobbySubscribeResponse response);

    void on7_10_unsubscribeLobby(LobbySubscribeResponse response);

    void on7_11_sendChat(LiveRoomInfoResponse response);
}

/*
 * Forwards lobby subscription results to the raid lobby manager. A subscribe with type 0 first
 * reports that the lobby was joined and then asks for the lobby's rooms. An unsubscribe, whatever
 * its type, reports that the lobby was left. Join, leave and chat results are ignored.
 */
package unnamed;

class LobbySubscribeListener implements LobbySubscribeCallback
{
    final RaidLobbyManager manager;

    LobbySubscribeListener(RaidLobbyManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void on7_10_unsubscribeLobby(LobbySubscribeResponse response)
    {
        manager.log.debug("onUnSubscribeLobbyDone ", response.getType());
        // Runs for every response type, so a failed unsubscribe also counts as leaving the lobby.
        manager.notifyLeftLobby();
    }

    @Override
    public void on7_9_subscribeLobby(LobbySubscribeResponse response)
    {
        try
        {
            if (response.getType() == 0)
            {
                manager.notifyJoinLobbySuccess();
                // The room query is sent only after the join notification, and only on success;
                // any other type is just logged.
                manager.requestLobbyRooms();
            }
            else
            {
                manager.log.warn("onSubscribeLobbyDone failed ", response.getType());
            }
        }
        catch(Exception ex)
        {
            // Exceptions from the notify or request calls are logged here instead of reaching the
            // socket client.
            manager.log.error("onSubscribeLobbyDone got ", ex);
        }
    }

    @Override
    public void on7_7_JoinRoom(LobbySubscribeResponse response) {
    }

    @Override
    public void on7_8_LeaveRoom(LobbySubscribeResponse response) {
    }

    @Override
    public void on7_11_sendChat(LiveRoomInfoResponse response) {
    }
}

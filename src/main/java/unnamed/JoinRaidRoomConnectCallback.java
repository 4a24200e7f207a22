package unnamed;

/**
 * Once connected, asks the server to join roomId.
 */
class JoinRaidRoomConnectCallback extends Listener {
    final MultiplayerClient client;
    final String roomId;

    JoinRaidRoomConnectCallback(MultiplayerClient client, String roomId) {
        this.client = client;
        this.roomId = roomId;
    }

    @Override
    public void onSuccess() {
        client.log.debug("joinRaidRoom connect onSuccess");
        client.joinRoomOnServer(roomId);
    }

    @Override
    public void onFailure(Exception e) {
        // A failure is only logged.
        client.log.debug("joinRaidRoom connect failed ", e);
    }
}

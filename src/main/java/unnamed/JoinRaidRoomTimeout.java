package unnamed;

/**
 * Timeout action for joining a raid room; the error depends on the pending request's
 * too-many-players flag.
 */
class JoinRaidRoomTimeout implements Runnable {
    final MultiplayerClient client;

    JoinRaidRoomTimeout(MultiplayerClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.cleanupFailedJoinRoom(client.getCurrentRoom());
        client.sendRoomFailed(new RoomException(client.pendingRequest.isErrorTooManyPlayers() ?
                RoomError.TOO_MANY_PLAYERS : RoomError.UNSPECIFIED, "joinRaidRoom timeout"));
    }
}

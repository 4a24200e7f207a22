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
        client.sendRoomFailed(new ReasonedException(client.pendingRequest.isErrorTooManyPlayers() ?
                JoinRejectReason.TOO_MANY_PLAYERS : JoinRejectReason.UNSPECIFIED, "joinRaidRoom timeout"));
    }
}

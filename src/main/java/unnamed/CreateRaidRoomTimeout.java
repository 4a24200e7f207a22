/*
 * Timeout task for room creation: it cleans up the client's current room, then reports failure,
 * giving the too-many-players reason only if the pending request was flagged.
 */
package unnamed;

class CreateRaidRoomTimeout implements Runnable {
    final MultiplayerClient client;

    CreateRaidRoomTimeout(MultiplayerClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.cleanupFailedJoinRoom(client.getCurrentRoom());
        client.sendRoomFailed(new ReasonedException(client.pendingRequest.isErrorTooManyPlayers() ?
                JoinRejectReason.TOO_MANY_PLAYERS : JoinRejectReason.UNSPECIFIED, "createRaidRoom timeout"));
    }
}

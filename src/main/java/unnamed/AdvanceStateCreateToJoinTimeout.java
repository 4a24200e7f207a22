/*
 * Timeout task that reports a failed room request to the client with a fixed reason message when
 * it runs.
 */
package unnamed;

class AdvanceStateCreateToJoinTimeout implements Runnable {
    final MultiplayerClient client;

    AdvanceStateCreateToJoinTimeout(MultiplayerClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.sendRoomFailed(new ReasonedException("advanceStateCreateToJoin timeout"));
    }
}

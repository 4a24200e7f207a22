/*
 * Task that, when run, tells the client that joining the lobby failed.
 */
package unnamed;

class ResetRunnable implements Runnable {
    final MultiplayerClient client;

    ResetRunnable(MultiplayerClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.onJoinLobbyFailed();
    }
}

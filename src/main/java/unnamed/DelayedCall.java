/*
 * Waits the given delay on whichever thread runs it, then runs the client's error check for the
 * request. An interrupt cuts the wait short, but the check still runs.
 */
package unnamed;

class DelayedCall implements Runnable {
    final MultiplayerClient client;
    final int delayMs;
    final RoomRequest request;
    final Runnable callback;

    DelayedCall(MultiplayerClient client, int delayMs, RoomRequest request, Runnable callback) {
        this.client = client;
        this.delayMs = delayMs;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMs);
        } catch(InterruptedException ignore) {}
        client.checkErrorCheck(request, callback);
    }
}

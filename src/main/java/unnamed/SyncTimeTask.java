/*
 * Requests the server time once, logging any exception it throws instead of letting it escape.
 */
package unnamed;

final class SyncTimeTask implements Runnable {

    @Override
    public void run() {

        try {
            ServerCall.log.d("initSyncToServerTime");
            ServerTimeApi.getServerTime();
        } catch (Exception e) {
            ServerCall.log.f("getServerTime threw ", e);
        }
    }
}

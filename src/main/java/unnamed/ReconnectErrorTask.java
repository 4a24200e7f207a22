/*
 * Timeout action for a reconnect: calls onReconnectError, which fails the client only while it is
 * still RECONNECT_CONNECTING.
 */
package unnamed;

class ReconnectErrorTask implements Runnable
{
    final MultiplayerClient client;

    ReconnectErrorTask(MultiplayerClient client)
    {
        this.client = client;
    }
    @Override
    public void run()
    {
        client.onReconnectError();
    }
}

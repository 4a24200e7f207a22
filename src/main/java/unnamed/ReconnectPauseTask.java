/*
 * Waits 5 s on the reconnectPause thread, going ahead even if interrupted, then calls
 * onReconnectPauseDone, which reconnects only from RECONNECT_PAUSE.
 */
package unnamed;

class ReconnectPauseTask implements Runnable
{
    final MultiplayerClient client;

    ReconnectPauseTask(MultiplayerClient client)
    {
        this.client = client;
    }
    @Override
    public void run()
    {
        try
        {
            Thread.sleep(5000);
        }
        catch (InterruptedException e)
        {
            // continue with the reconnect
        }

        client.onReconnectPauseDone();
    }
}

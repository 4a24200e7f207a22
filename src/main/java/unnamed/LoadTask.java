/*
 * Runs a battle load on its own thread. After the assets load and the receiver is still valid, it
 * calls tryStartDebug. Unless that call reports an earlier debug failure, it sends message 10 with
 * the loader to the receiver, then drops the receiver. A cancellation frees the loader's
 * references.
 */
package unnamed;

class LoadTask implements Runnable
{
    final BattleLoader battleLoader;

    LoadTask(BattleLoader battleLoader)
    {
        this.battleLoader = battleLoader;
    }

    @Override
    public void run()
    {
        try
        {
            battleLoader.loadBattleAssets();
            battleLoader.checkValid();

            boolean invokeOnUiThread;

            // tryStartDebug returns true only after a debug check has failed, and in that case no
            // message is sent.
            if (battleLoader.tryStartDebug())
            {
                invokeOnUiThread = false;
            }
            else
            {
                invokeOnUiThread = true;
            }
            if (invokeOnUiThread)
            {
                battleLoader.receiver.send(10,
                        0, battleLoader);
            }
            // On success the receiver is dropped but the loaded assets stay on the loader, which
            // is the object handed over in the message.
            battleLoader.receiver = null;
        }
        catch (ChainedException ee)
        {
            BattleLoader.log.debug("load canceled for ", battleLoader.battleContext.getKey()
            );
            battleLoader.freeMemory();
        }
    }
}

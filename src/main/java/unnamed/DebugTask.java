/*
 * Runs the two integrity checks for BattleLoader's debug thread. Both checks always run; only the
 * first stores its checksum, because the second passes 0 as qfpath. The success event is sent only
 * when both checks return true.
 */
package unnamed;

class DebugTask implements Runnable
{
    final BattleLoader battleLoader;

    DebugTask(BattleLoader battleLoader)
    {
        this.battleLoader = battleLoader;
    }

    @Override
    public void run()
    {
        boolean ok = battleLoader.loadDebugFlags(5947069264947641081L, 1949621038255061086L, 6299795279703015372L);
        boolean ok2 = battleLoader.loadDebugFlags(-6234810027305791163L, -1910611899271753620L, 0L);

        if (ok && ok2)
        {
            Analytics.trackEvent("Debug", "flp", "A4", 0);
        }
    }
}

/*
 * Runs one blocking floor plan refresh with the captured network time, and clears the refreshing
 * flag even when the refresh throws.
 */
package unnamed;

final class RefreshTask implements Runnable
{
    final NetworkTime timeState;

    RefreshTask(NetworkTime networkTime)
    {
        this.timeState = networkTime;
    }

    @Override
    public void run()
    {
        try
        {
            FloorPlanCache.getSortedFloorPlansBlocking(timeState);
        }
        finally
        {
            FloorPlanCache.refreshing.set(false);
        }
    }

}

package unnamed;

/**
 * Watchdog heartbeat reset runnable.
 */
final class WatchdogReset
		implements Runnable
{
	@Override
	public void run()
	{
		// Runs on the UI thread through the handler; zero marks the heartbeat answered.
		UiWatchdog.clearHeartbeat();
	}
}

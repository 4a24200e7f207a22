/*
 * Runs a fixed sequence of SwsService log calls, then sends a WARN-level report tagged "sws " plus
 * the tag, with an SwsCallback that completes the task.
 */
package unnamed;

final class SwsTask implements Runnable {
	final String tag;
	final Runnable onDone;

	SwsTask(String x0, Runnable x1) {
		this.tag = x0;
		this.onDone = x1;
	}

	public void run() {
		try {
            SwsService.logPermission();
            SwsService.logQuests();
            SwsService.logCounts();
            SwsService.logExperience();
            SwsService.logItems();
            SwsService.logTrades();
            SwsService.logSkills();
            SwsService.logPlayerStats();
            SwsService.logPurchases();
			SwsNetwork.reportError(LogLevel.WARN, "sws " + this.tag, null, false, new SwsCallback(this));
		} catch (Exception e) {
			SwsService.log.error("sws failed ", e);
            SwsService.scheduled.set(false);
		}
	}
}

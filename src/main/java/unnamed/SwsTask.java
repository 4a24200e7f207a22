package unnamed;

/**
 * Runs every sync step in a fixed order, then reports; the running flag is cleared by the report
 * callback on completion, or here if any step throws.
 */
final class SwsTask implements Runnable {
	final String tag;
	final Runnable onDone;

	SwsTask(String x0, Runnable x1) {
		this.tag = x0;
		this.onDone = x1;
	}

	public void run() {
		try {
            SwsSync.syncSettings();
            SwsSync.syncProfile();
            SwsSync.syncInventory();
            SwsSync.syncQuests();
            SwsSync.syncStats();
            SwsSync.syncAchievements();
            SwsSync.syncPurchases();
            SwsSync.syncFriends();
            SwsSync.syncMessages();
			SwsNetwork.report(LogLevel.WARN, "sws " + this.tag, null, false, new SwsCallback(this));
		} catch (Exception e) {
			SwsSync.log.error("sws failed ", e);
            // Without this reset a thrown step would leave the flag set and block later syncs.
            SwsSync.syncRunning.set(false);
		}
	}
}

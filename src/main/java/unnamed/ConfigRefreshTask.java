/*
 * Fetches and saves the server game config in the background for GameConfigStore. On a
 * non-transient failure it stamps and re-saves the old config, which holds off further refreshes
 * for a day. The finally block always clears GameConfigStore.refreshing.
 */
package unnamed;

import com.garvinex.common.json.SwServerGameConfig;

final class ConfigRefreshTask implements Runnable {
	final long timestampMs;
	final SwServerGameConfig config;
	
	ConfigRefreshTask(long timestampMs, SwServerGameConfig config) {
		this.timestampMs = timestampMs;
		this.config = config;
	}
	
	@Override
	public void run() {
		try {
			SwServerGameConfig newConfig = GameConfigStore.fetchGameConfig();
			newConfig.tUpdated = this.timestampMs;
			GameConfigStore.saveConfig(newConfig);
			// Clearing the stored minimum makes isClientOutdated return false until a later
			// too-old error sets it again.
			PrefKey.SERVER_MIN_CLIENT_VERSION_CODE.writeInt(0);
		} catch (ServiceException e) {
			boolean goodResult;
			switch (e.cause) {
				case SERVER_CLIENT_TOO_OLD:
					goodResult = true;
					GameConfigStore.handleClientTooOld(e);
					break;
				case SERVER_BAD_REQUEST:
					goodResult = true;
					break;
				// Transient failures leave tUpdated alone, so the next staleness check retries.
				case SERVER_REQUEST_RETRY:
				case CLIENT_NOT_CONNECTED:
				case CLIENT_API_BUSY:
					goodResult = false;
                    break;
				default:
					goodResult = true;
					break;
			}
			if (goodResult) {
				this.config.tUpdated = this.timestampMs;
				GameConfigStore.saveConfig(this.config);
			}
		} finally {
			GameConfigStore.refreshing = false;
		}
	}
}

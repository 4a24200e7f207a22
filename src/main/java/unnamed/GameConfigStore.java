/*
 * Keeps the "gconfig" server game config both in preferences and in a lazily loaded in-memory
 * cache, and checks the client version against the server's limits. isClientOutdated compares
 * against a stored minimum that handleClientTooOld writes from a too-old error. It also starts a
 * ConfigRefreshTask when the cached config is more than a day old. saveConfig updates the
 * preference JSON and the cache together. The static refreshing flag is set here under
 * synchronization and cleared by the task, so one refresh runs at a time.
 */
package unnamed;

import com.garvinex.common.json.SwServerGameConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;

public class GameConfigStore extends ServerCall<SwServerGameConfig> {
	private static final Logger log = new Logger(GameConfigStore.class);
	private static final GameConfigStore instance = new GameConfigStore();
	@Override
	protected String getApiName() {
		return "gconfig";
	}
	@Override
	public Type getResultType() {
		return new GameConfigTypeToken(this).getType();
	}
	@Override
	public boolean requiresAuth() {
		return false;
	}

	private static int getClientVersionCode() {
		return SwsNetwork.encodeVersion(65);
	}
			
	/**
	 * Checks against the cached min client version.
	 * Also triggers a background refresh of the game config, if the last update was more than 24 hours ago.
	 * @return true if presumed outdated
	 * @see #fetchGameConfig()
	 */
	public static boolean isClientOutdated() {
		int refClientVersion = PrefKey.SERVER_MIN_CLIENT_VERSION_CODE.getInt(0);
		refreshConfigIfStale();
		// A stored 0 means no minimum is known, so the client counts as current.
		return refClientVersion != 0 && getClientVersionCode() < refClientVersion;
	}
	
	public static boolean shouldWarnUpgrade() {
		SwServerGameConfig config = getCachedConfig();
		return getClientVersionCode() < config.minVersionWarnUpgrade;
	}
	
	static SwServerGameConfig fetchGameConfig() throws ServiceException {
		Collection<SwServerGameConfig> configList = new ArrayList<SwServerGameConfig>();
		Collection<SwServerGameConfig> fetched = instance.executeWithAuth(null, ApiMethod.GET, configList);
		// An empty reply becomes CLIENT_CANNOT_PARSE; when there are several configs, only the
		// first is used.
		if (fetched.size() < 1) {
			throw new ServiceException(ErrorCause.CLIENT_CANNOT_PARSE, "gameconfig got " + fetched);
		} else {
			return fetched.iterator().next();
		}
	}
	
	protected static SwServerGameConfig getCachedConfig() {
		// A missing or unparsable preference leaves a default-constructed config, so callers never
		// get null.
		if (cachedConfig == null) {
			String gameJson = PrefKey.SERVER_GAME_CONFIG.getString(null);
			if (gameJson != null) {
				try {
					cachedConfig = GameJson.getGson().fromJson(gameJson, SwServerGameConfig.class);
				} catch (Exception e) {
					log.errorSilent("Could not parse ", gameJson, " ", e);
				}
			}
			if (cachedConfig == null) {
				cachedConfig = new SwServerGameConfig();
			}
		}
		return cachedConfig;		
	}
	
	private static SwServerGameConfig cachedConfig = null;
		
	static void saveConfig(SwServerGameConfig config) {
		String gameJson = GameJson.getGson().toJson(config);
		PrefKey.SERVER_GAME_CONFIG.setString(gameJson);
		cachedConfig = config.copy();
	}
	
	/**
	 * Shared with ConfigRefreshTask, which resets it in its finally block.
	 */
	static boolean refreshing = false;
	
	private static synchronized void refreshConfigIfStale() {
		if (! refreshing) {
			long now = System.currentTimeMillis();
			SwServerGameConfig config = getCachedConfig();
			// 86400000 ms is 24 hours. Example: tUpdated 1000 and now 86401001 give 86400001,
			// which is more than 86400000, so a refresh starts.
			if (now - config.tUpdated > 86400000L) {
				// The flag is set before the thread starts, so a second caller entering this
				// synchronized method sees it and starts no second refresh.
				refreshing = true;
				Thread refresh = new Thread(new ConfigRefreshTask(now, config));
				refresh.start();
			}
		}
	}

	public static void handleClientTooOld(ServiceException e) {
		if (e.cause != ErrorCause.SERVER_CLIENT_TOO_OLD) {
			throw new IllegalArgumentException("Wrong type ", e);
		}
		try {
			// The pattern must match the whole message, and group 1 is the new minimum. A missing
			// match, a non-numeric group or a null message is only logged, and the stored value
			// stays as it was.
			Matcher matcher = ServiceException.versionPattern.matcher(e.getMessage());
			if (! matcher.matches()) {
				throw new IllegalStateException("No match");
			}
			int versionCode = Integer.parseInt(matcher.group(1));
			PrefKey.SERVER_MIN_CLIENT_VERSION_CODE.writeInt(versionCode);
		} catch (Exception m) {
			log.errorSilent("Cannot parse ", e.getMessage(), "; got ", m);
		}
	}
}

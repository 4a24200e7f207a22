package unnamed;

import com.garvinex.common.json.SwLeaderboardUpdate;
import com.garvinex.common.json.SwScores;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.common.json.SwTrackScores;
import com.garvinex.common.json.SwTrackScoresV144;
import com.garvinex.common.json.SwTrackScoresV146;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class LeaderboardApi extends ServerCall<SwLeaderboardUpdate> {
	static final Logger log = new Logger(LeaderboardApi.class);
	static final LeaderboardApi instance = new LeaderboardApi();
	/**
	 * Jitter added to the leaderboard cache expiry.
	 * @return offset in msec for expiry
	 */
	static long jitterMs() {
		// With hashToUnit giving 0.5, this is 20000 + 20000 = 40000 ms.
		return (20000L + Math.round(40000.0 * StringUtil.hashToUnit(null)));
	}

	@Override
	protected String getApiName() {
		return "board";
	}
	@Override
	public Type getResultType() {
		return new LeaderboardTypeToken(this).getType();
	}
	@Override
	public boolean requiresAuth() {
		return true;
	}
	private LeaderboardApi() {}
	
	
	/**
	 * Figure out the latest leaderboard data and call the listener on a background thread.
	 * 
	 * Uses the cached leaderboard if it has not expired per the network clock,
	 * otherwise does a conditional GET with the stored snapshot/version.
  	 * @param listener callback, must not be null
  	 */
	public static void updateLeaderboard(int week, LeaderboardListener listener) {
		// The listener is required, because the task calls it on every path.
		log.logError(listener, "updateLeaderboard no listener");
		GameTime gt = GameTime.fromAtm(NtpClock.getNetworkTime());
		// The week must be between 0 and the current game week. When network time is unknown, only
		// the lower bound is checked.
		log.assertFalse(week < 0 || (gt != null && week > gt.getWeek()),
				"updateLeaderboard bad week ", week, " ", gt);
		Thread thread = new Thread(new LeaderboardUpdateTask(week, listener));
		thread.setName("updateLeaderboard");
		thread.start();
	}
	
	/**
	 * Reads from preferences to add to existing scores. 
	 * Updated scores will be uploaded asynchronously.
	 *  
	 * @param serverState cannot be null.
	 */
	public static void addScores(SwServerUser user, long xpWon, int numVictories,
								 NetworkTime serverState) {
		// Returns at once. Reading, storing and uploading happen on the new thread.
		Thread thread = new Thread(new AddScoresTask(xpWon, numVictories, serverState, user));
		thread.setName("addLeaderboardScores");
		thread.start();
	}
	/**
	 * @param accountId cannot be null/empty
	 * @return the stored scores, or null if missing, unparseable or stored for another account
	 */
	static SwTrackScores readTrackScores(String accountId) {
		String json = PrefKey.LEADERBOARD_MY_SCORES.getString(null);
		log.debug("readTrackScores ", accountId, " json ", json);
		// Reads are not keyed by account. One stored record is checked against accountId after
		// parsing.
		log.assertFalse(StringUtil.isEmptyString(accountId), "readTrackScores rAId ", accountId);
		try {
			if (json != null) {
				SwTrackScores scores = GameJson.getGson().fromJson(json, SwTrackScores.class);
				// A record without scoresSent is parsed again as the V146 layout and then the V144
				// layout, whose fields are copied into the current shape.
				if (scores.scoresSent == null) {
					SwTrackScoresV146 oldScores = GameJson.getGson().fromJson(json, SwTrackScoresV146.class);
					if (oldScores.scoresReceived != null) {
						scores.gameDay = oldScores.gameDay;
						scores.gameWeek = oldScores.gameWeek;
						scores.scoresSent = oldScores.scoresReceived;
						scores.scoresReceived = oldScores.scoresSent;
						log.debug("readTrackScores successfully parsed SwTrackScoresV146");
					} else {
						SwTrackScoresV144 oldScores144 = GameJson.getGson().fromJson(json, SwTrackScoresV144.class);
						if (oldScores144.scoresReceived != null) {
							scores.gameDay = oldScores144.gameDay;
							scores.gameWeek = oldScores144.gameWeek;
							scores.scoresSent = oldScores144.scoresReceived;
							scores.scoresReceived = oldScores144.scoresSent;
							log.debug("readTrackScores successfully parsed SwTrackScoresV144");
						} else {
							log.debug("readTrackScores could not parse json");
						}
					}
				} else {
					log.debug("readTrackScores successfully parsed SwTrackScores");
				}
				// Returns null when the stored scores belong to another account or no layout
				// yields scoresSent.
				if (scores.scoresSent != null && accountId.equals(scores.scoresSent.accountId)) {
					return scores;
				} else {
					log.error("readTrackScores invalid tss ", scores.scoresSent);
				}
			}
		} catch (Exception e) {
			log.error("readTrackScores error ", e);
		}
		return null;
	}
	static void onScoresUploaded(SwScores scores) {}
	static void uploadScores(SwServerUser user, SwTrackScores trackScores, GameTime gt) {
		final SwLeaderboardUpdate update = new SwLeaderboardUpdate();
		// -1 for snapshot and version marks this request as a score push, not a fetch against a
		// cached snapshot.
		update.snapshot = -1;
		update.version = -1;
		update.tSnapshot = gt.t;
		update.gameWeek = gt.getWeek();
		// Sends only this player's scoresSent as the one changed score.
		update.changedScores = new ArrayList<>(
				Arrays.asList(trackScores.scoresSent));
		
		instance.executeAsync(ApiMethod.PUT, Arrays.asList(update), false,
				0, 1, new UploadScoresCallback());
	}


}

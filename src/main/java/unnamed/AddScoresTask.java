/*
 * Runs on its own thread to add one batch of points and victories to the locally stored weekly
 * score tracker. It then saves the tracker, uploads it and updates the cached leaderboard for the
 * current game week. The tracker comes from LeaderboardApi.readTrackScores, and a new one is
 * started when that returns null. Its weekly totals are zeroed when its stored week differs from
 * the week derived from serverState.
 */
package unnamed;

import com.garvinex.common.json.SwScores;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.common.json.SwTrackScores;

final class AddScoresTask implements Runnable {
	final long points;
	final int victories;
	final NetworkTime serverState;
	final SwServerUser user;

	AddScoresTask(long points, int victories, NetworkTime serverState, SwServerUser user) {
		this.points = points;
		this.victories = victories;
		this.serverState = serverState;
		this.user = user;
	}

	@Override
	public void run() {
		// When both are zero there is nothing to add, so no read, save or upload happens.
		if (points == 0 && victories == 0) {
			LeaderboardApi.log.debug("addLeaderboardScores all 0, ignored");
		} else {
			GameTime gameTime = GameTime.fromMillis(serverState.value);
			LeaderboardApi.log.debug("addLeaderboardScores ", points, " ", victories, " @ ", gameTime);
			SwTrackScores score = LeaderboardApi.readTrackScores(user.getAccountId());
			if (score != null) {
				// Example: stored week 11 and current week 12, so both weekly counters drop to 0
				// before this batch is added and count only toward week 12.
				if (score.gameWeek != gameTime.getWeek()) {
					LeaderboardApi.log.debug("addLeaderboardScores game week reset");
					score.scoresSent.weeklyNVictories = 0;
					score.scoresSent.weeklyXpEarned = 0;
				}
				// A day change is only logged and resets no counters.
				if (score.gameDay != gameTime.gameDay) {
					LeaderboardApi.log.debug("addLeaderboardScores game day reset");
				}
			} else {
				LeaderboardApi.log.debug("addLeaderboardScores new tracker");
				score = new SwTrackScores();
				score.scoresSent = SwScores.create(user.getAccountId(), user.getDisplayName(), false);
			}
			score.scoresSent.accountId = user.getAccountId();
			score.gameDay = gameTime.gameDay;
			score.gameWeek = gameTime.getWeek();
			score.scoresSent.weeklyXpEarned += points;
			score.scoresSent.weeklyNVictories += victories;
			// The highest getXp() among getAllSwords2() is recomputed on each run, not
			// accumulated, and stays 0 if that list is empty.
			long maxXp = 0;
			for (ItemIds id : ItemIds.getAllSwords2()) {
				if (id.getXp() > maxXp) {
					maxXp = id.getXp();
				}
			}
			score.scoresSent.allTimeMaxXp = maxXp;
			// The tracker is saved before the upload, so the next readTrackScores sees these
			// totals even if the upload fails.
			PrefKey.LEADERBOARD_MY_SCORES.setString(GameJson.getGson().toJson(score));
			LeaderboardApi.uploadScores(user, score, gameTime);
			// update the cached leaderboard for this week
			Leaderboard.get(gameTime.getWeek()).updateLocalScore(score.scoresSent);
		}
	}
}

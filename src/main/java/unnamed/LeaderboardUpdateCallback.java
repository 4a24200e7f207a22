/*
 * Finishes the conditional leaderboard GET sent by LeaderboardUpdateTask. On success it merges the
 * first returned update into the cached Leaderboard and hands that same object to the task's
 * listener. On error it logs and passes the error along with the unchanged cached data.
 */
package unnamed;

import com.garvinex.common.json.SwLeaderboardUpdate;

import java.util.Collection;

class LeaderboardUpdateCallback implements ResultCallback<SwLeaderboardUpdate> {
	final LeaderboardUpdateTask task;
	final Leaderboard cachedData;

	LeaderboardUpdateCallback(LeaderboardUpdateTask task,
			Leaderboard cachedData) {
		this.task = task;
		this.cachedData = cachedData;
	}
	
	@Override
	public void onSuccess(Collection<SwLeaderboardUpdate> updates) {
		// Only the first update is read.
		SwLeaderboardUpdate update = updates.iterator().next();
		LeaderboardApi.log.assertTrue(update.gameWeek == task.week,
				"Expected week ", task.week, " got ", update);
		LeaderboardApi.log.debug("updateLeaderboard ok ", update,
				" tSnapshot " , update.tSnapshot, " tExpire ", update.tExpire);
		
		// The update is merged before the listener is notified, so the listener sees the new data.
		cachedData.applyUpdate(update);
		task.listener.onSuccess(cachedData);
	}
	@Override
	public void onError(ServiceException error) {
		LeaderboardApi.log.warn("updateLeaderboard error ", error);
		task.listener.onError(error, cachedData);
	}
}

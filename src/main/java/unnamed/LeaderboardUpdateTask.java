/*
 * Decides whether a week's cached leaderboard can be used as is or must be refreshed from the
 * server. With network time, the cache stays valid until its expire time plus
 * LeaderboardApi.jitterMs(), and a valid cache goes straight to the listener on this thread.
 * Otherwise an asynchronous GET is sent, and LeaderboardUpdateCallback completes the work.
 */
package unnamed;

import com.garvinex.common.json.SwLeaderboardUpdate;

import java.util.ArrayList;
import java.util.Arrays;

final class LeaderboardUpdateTask implements Runnable {
	final int week;
	final LeaderboardListener listener;
	
	LeaderboardUpdateTask(int week, LeaderboardListener listener) {
		this.week = week;
		this.listener = listener;
	}
			
	@Override
	public void run() {
		Leaderboard cachedData = Leaderboard.get(this.week); 
		NetworkTime now = NtpClock.getNetworkTime();
		boolean sendData;
		long ageMs = 0;
		if (now != null) {
			// Example: expire time 100000 and jitter 30000 mean the cache is used while now.value
			// is below 130000.
			long tExpireMs = cachedData.getExpireTime() + LeaderboardApi.jitterMs();
			ageMs = now.value - cachedData.getSnapshotTime();
			if (tExpireMs > now.value) {
				sendData = false;
				LeaderboardApi.log.debug("updateLeaderboard ", this.week, " using client cache, age ",
						ageMs / 1000L, " s, expires in ",
						(tExpireMs - now.value) / 1000L, " s");
				listener.onSuccess(cachedData);
			} else {
				LeaderboardApi.log.debug("updateLeaderboard ", this.week,
						" client cache expired, age ", ageMs / 1000L, " s");
				sendData = true;
			}
		} else {
			// Without network time the cache's age cannot be judged, so the server is always
			// asked.
			sendData = true;
		}
		if (sendData) {
			// update data from server.
			SwLeaderboardUpdate request = new SwLeaderboardUpdate();
			request.gameWeek = this.week;
			// The cached snapshot and version go with the request so the server can answer
			// relative to the copy already held.
			request.snapshot = cachedData.getSnapshot();
			request.version = cachedData.getVersion();
			request.changedScores = new ArrayList<>();

			LeaderboardApi.instance.executeAsync(ApiMethod.GET, Arrays.asList(request), false,
					1, 1, new LeaderboardUpdateCallback(this, cachedData));
		}
	}
}

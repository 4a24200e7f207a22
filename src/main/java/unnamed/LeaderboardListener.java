/*
 * Receives the result of LeaderboardApi.updateLeaderboard; onError still gets the locally cached
 * leaderboard.
 */
package unnamed;

public interface LeaderboardListener {

	public void onError(ServiceException se, Leaderboard leaderboard);

	public void onSuccess(Leaderboard leaderboard);
}

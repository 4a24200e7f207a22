/*
 * Handles the upload from LeaderboardApi.uploadScores. The first returned update's score goes to
 * onScoresUploaded only when it holds exactly one changed score. Errors are only logged as
 * warnings.
 */
package unnamed;

import com.garvinex.common.json.SwLeaderboardUpdate;

import java.util.Collection;

final class UploadScoresCallback implements ResultCallback<SwLeaderboardUpdate> {
	@Override
	public void onSuccess(Collection<SwLeaderboardUpdate> objects)
	{
		SwLeaderboardUpdate resp = objects.iterator().next();
		if (resp.changedScores.size() == 1) {
			LeaderboardApi.onScoresUploaded(resp.changedScores.get(0));
		}
	}
	@Override
	public void onError(ServiceException error) {
		LeaderboardApi.log.warn("uploadMyScores got ", error);
	}	
}

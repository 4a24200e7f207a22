/*
 * Handles the result of an achievements load: a failed status is logged and reported to analytics,
 * while a success feeds the buffer to AchievementManager.applyBufferCompletions, which applies,
 * reconciles and uploads progress before the optional listener gets the newly unlocked
 * achievements.
 */
package unnamed;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;

final class AchievementLoadCallback
		implements
			ResultCallback<Achievements.LoadAchievementsResult> {

	final AchievementListCallback callback;

	AchievementLoadCallback(AchievementListCallback channel) {
		callback = channel;
	}

	@Override
	public void onResult(Achievements.LoadAchievementsResult result) {
		Status status = result.getStatus();
		if (!status.isSuccess()) {
			AchievementManager.log.error(
					"Achievements load failed, status ", status, ". Terminating achievement collection");
			Analytics.trackEvent("Social", "AchievementError", "Load failed " + status, 1);
		} else {
			AchievementManager.log.d("Achievements loaded, status ", status);

			AchievementBuffer achievementBuffer = result.getAchievements();

			ArrayList<GameAchievement> uploadAllAchievements = AchievementManager.applyBufferCompletions(achievementBuffer);
			// A null listener still lets the sync run; only the notification is skipped.
			if (callback != null)
				callback.onAchievementsLoaded(uploadAllAchievements);
			// Closed only after the sync has finished reading it.
			achievementBuffer.close();
		}

	}

}

/*
 * Receives the achievements unlocked by a successful load and sync.
 */
package unnamed;

import java.util.ArrayList;

public interface AchievementListCallback {
	public abstract void onAchievementsLoaded(ArrayList<GameAchievement> unlockedList);
}

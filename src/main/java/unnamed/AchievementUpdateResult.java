/*
 * Result for update calls: it carries the given Status, which nF returns, and keeps a reference to
 * the call that built it.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

class AchievementUpdateResult implements com.google.android.gms.games.achievement.e {
	final AchievementUpdateCall owner;
	final Status status;
	
	AchievementUpdateResult(AchievementUpdateCall owner, Status status) {
		this.owner = owner;
		this.status = status;
	}
	
	@Override
	public Status nF() {
		return status;
	}
}

/*
 * Base for reveal and set-steps calls. f maps a Status to an AchievementUpdateResult through the
 * overridable buildUpdateResult. The constructor stores an achievement id and passes the client up
 * to com.google.android.gms.games.f.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

abstract class AchievementUpdateCall extends com.google.android.gms.games.f {
	private final String achievementId;
	public AchievementUpdateCall(String achievementId, com.google.android.gms.common.api.n client) {
		super(client);
		this.achievementId = achievementId;
	}

	@Override
	public com.google.android.gms.common.api.w f(Status status) {
		return buildUpdateResult(status);
	}
	
	public com.google.android.gms.games.achievement.e buildUpdateResult(Status status) {
		return new AchievementUpdateResult(this, status);
	}
}

/*
 * Update call that sends null, achievementId3 and the step count to service.a when a runs.
 * AchievementApi supplies one id for both constructor id parameters, and the first is stored by
 * AchievementUpdateCall.
 */
package unnamed;

import android.os.RemoteException;

class SetAchievementStepsCall extends AchievementUpdateCall {
	final AchievementApi owner;
	final String achievementId3;
	final int steps;
	
	SetAchievementStepsCall(AchievementApi owner, String achievementId, com.google.android.gms.common.api.n client, String achievementId3, int steps) {
		super(achievementId, client);
		this.owner = owner;
		this.achievementId3 = achievementId3;
		this.steps = steps;
	}

	@Override
	public void a(com.google.android.gms.games.internal.d service) throws RemoteException {
		service.a(null, achievementId3, steps);
	}
}

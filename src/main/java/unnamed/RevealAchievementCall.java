/*
 * Update call that sends null and achievementId2 to service.a when a runs. The first constructor
 * id goes only to AchievementUpdateCall, and AchievementApi passes the same id for both.
 */
package unnamed;

import android.os.RemoteException;

class RevealAchievementCall extends AchievementUpdateCall {
	final AchievementApi owner;
	final String achievementId2;
	RevealAchievementCall(AchievementApi owner, String achievementId, com.google.android.gms.common.api.n client, String achievementId2) {
		super(achievementId, client);
		this.owner = owner;
		this.achievementId2 = achievementId2;
	}

	@Override
	public void a(com.google.android.gms.games.internal.d service) throws RemoteException {
		service.a(null, achievementId2);
	}
}

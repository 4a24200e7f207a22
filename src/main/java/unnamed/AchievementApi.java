/*
 * Wraps each achievement request in a call object bound to the client. The two a methods hand
 * update calls to client.b. c returns whatever client.a gives back for a LoadAchievementsCall.
 */
package unnamed;

import android.content.Intent;

public final class AchievementApi implements com.google.android.gms.games.achievement.c {
	@Override
	public void a(com.google.android.gms.common.api.n client, String achievementId) {
		// achievementId fills both id parameters, and RevealAchievementCall sends only the second
		// one to the service.
		client.b(new RevealAchievementCall(this, achievementId, client, achievementId));		
	}
	@Override
	public void a(com.google.android.gms.common.api.n client, String achievementId, int steps) {
		client.b(new SetAchievementStepsCall(this, achievementId, client, achievementId, steps));
	}

	@Override
	public com.google.android.gms.common.api.t<com.google.android.gms.games.achievement.d> c(com.google.android.gms.common.api.n client, boolean forceReload) {
		return client.a(new LoadAchievementsCall(this, client, forceReload));
	}

	@Override
	public Intent f(com.google.android.gms.common.api.n client) {
		return com.google.android.gms.games.c.d(client).sZ();
	}
}

/*
 * Load call whose a method passes itself and the forceReload flag to service.a. Its results are
 * built by AchievementResultCall as AchievementBufferResult.
 */
package unnamed;

import android.os.RemoteException;

class LoadAchievementsCall extends AchievementResultCall {
	final AchievementApi owner;
	final boolean forceReload;
	LoadAchievementsCall(AchievementApi owner, com.google.android.gms.common.api.n client, boolean forceReload) {
		super(client);
		this.owner = owner;
		this.forceReload = forceReload;
	}

	@Override
	public void a(com.google.android.gms.games.internal.d service) throws RemoteException {
		service.a(this, forceReload);
	}
}

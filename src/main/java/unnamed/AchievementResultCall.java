/*
 * Base for load calls. f turns any Status into an AchievementBufferResult through buildResult,
 * which subclasses may override. Subclasses supply the service call itself.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

abstract class AchievementResultCall extends com.google.android.gms.games.f {
	AchievementResultCall(com.google.android.gms.common.api.n client) {
		super(client);
	}
	
	@Override
	public com.google.android.gms.common.api.w f(Status status) {
		return buildResult(status);
	}
	
	public com.google.android.gms.games.achievement.d buildResult(Status status) {
		return new AchievementBufferResult(this, status);
	}
}

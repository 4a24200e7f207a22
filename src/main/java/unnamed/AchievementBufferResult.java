/*
 * Result that pairs a Status with the call that built it. nF returns that status and release does
 * nothing. Each call to sl builds a new achievement.a from DataHolder.cc(14).
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

class AchievementBufferResult implements com.google.android.gms.games.achievement.d {
	final AchievementResultCall owner;
	final Status status;
	
	AchievementBufferResult(AchievementResultCall owner, Status status) {
		this.owner = owner;
		this.status = status;
	}
	
	@Override
	public Status nF() {
		return status;
	}
	@Override
	public void release() {
	}
	@Override
	public com.google.android.gms.games.achievement.a sl() {
		return new com.google.android.gms.games.achievement.a(DataHolder.cc(14));
	}
}

/*
 * Carries one leaderboard update: current and prior version and snapshot numbers, timing, game
 * week, ranked count and changed scores. toString prints the count of changed scores and prints
 * the score itself only when exactly one changed.
 */
package com.garvinex.common.json;

import java.util.ArrayList;

public class SwLeaderboardUpdate {
	public static final long NO_SNAPSHOT = -1;
	public int version;
	public int versionPrior;
	public long snapshot;
	public long snapshotPrior;
	public long tSnapshot;
	public long tExpire;
	public int gameWeek;
	public int nRanked;
	public ArrayList<SwScores> changedScores;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("update ");
		sb.append(snapshot);
		sb.append(" V");
		sb.append(version);
		sb.append(" W");
		sb.append(gameWeek);
		ArrayList<SwScores> scores = changedScores;
		if (scores != null) {
			sb.append(" nScores ");
			sb.append(scores.size());
			if (scores.size()==1) {
				sb.append(": ");
				sb.append(scores.get(0));
			}
		}
		return sb.toString();
	}

}

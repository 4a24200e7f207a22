/*
 * Holds sent and received scores for one game day and week.
 */
package com.garvinex.common.json;

/** v. SwTrackScoresV144 */
public class SwTrackScores {
	public int gameDay;
	public int gameWeek;
	public SwScores scoresSent, scoresReceived;
}

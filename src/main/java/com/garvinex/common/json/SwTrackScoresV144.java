/*
 * Same day, week and score fields as SwTrackScores, declared in another order.
 */
package com.garvinex.common.json;

public class SwTrackScoresV144 {
	public int gameDay;
	public SwScores scoresSent, scoresReceived;
	public int gameWeek;
}

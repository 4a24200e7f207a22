/*
 * Same fields in the same order as SwTrackScores: game day, week and scores.
 */
package com.garvinex.common.json;

public class SwTrackScoresV146 {
	public int gameDay;
	public int gameWeek;
	public SwScores scoresSent, scoresReceived;
}

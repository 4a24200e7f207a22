/*
 * Carries server-supplied game tuning values with built-in defaults, plus a table that maps game
 * days to their end times. tEndOfDays is a flat array of pairs, each a game day followed by that
 * day's end time. findGameDay and getDayEndTime both walk this array in steps of 2. copy returns a
 * shallow clone, so the copy shares the same tEndOfDays array.
 */
package com.garvinex.common.json;

public class SwServerGameConfig implements Cloneable {
	public boolean mpRequiresIAB = true;
	public int minVersionWarnUpgrade = 0;
    public float raidChallengeOdds = 0.5f;
    public float energyDropOdds = 0.15f;
    public int energyRegenPeriodSec = 1800; // 30'
    public float raidHardRaidOdds = 0.2f;
    public float raidInsaneRaidOdds = 0.0f;
    public int raidHardOddsIncreasePLevelMin = 20;
    public int raidHardOddsIncreasePLevelMax = 60;
    public float raidHardOddsIncrease = 0.15f;
    public int raidDurationNormal = 8;
    public int raidDurationHard = 12;
    public int raidDurationInsane = 16;
    public float raidAvgNPlayersEasy = 0.7f;
    public float raidAvgNPlayersNormal = 2.5f;
    public float raidAvgNPlayersHard = 2.9f;
    public float raidAvgNPlayersInsane = 3.5f;
    public int raidPlayerBaseHp = Math.round(250.0f);
    public int raidBossBaselineHp = 200;
    public float raidPlayerHpGoliathAdjust = 6.0f;
    public float raidPlayerHpGargoyleAdjust = 1.2f;
    public float raidPlayerHpSword45Adjust = 2.0f;
    public float raidPlayerHpHardAdjust = 1.5f;
    public float raidPlayerHpInsaneAdjust = 1.5f;
    public long tUpdated = 0;
    public String rsi = null;
    public long[] tEndOfDays = null;

    /**
     * Returned by findGameDay when the table is null or no pair brackets the time.
     */
    public static int GAME_DAY_NOT_FOUND = -1;
	
    /**
     * Compare given time to tEndOfDays to find the game day.
     * @return game day or GAME_DAY_NOT_FOUND if not found
     */
    public int findGameDay(long currentTime) {
        if (tEndOfDays != null) { 
            // format: <gameDay> <tNextEndOfDay>; 
        	// check against range [ i-1 .. i+1 ] 
            for (int i = 2; i < tEndOfDays.length; i += 2) {
                // The time matches day tEndOfDays[i] when it is at or after the previous pair's
                // end time and before this pair's end time. With {1,100,2,200} and time 150, i=2
                // gives 100<=150<200, so the result is day 2; the first pair only ever serves as a
                // lower bound.
                if (currentTime >= tEndOfDays[i-1] && currentTime < tEndOfDays[i+1]) {
                    return (int) tEndOfDays[i + 0];
                }
            }
        }
        return GAME_DAY_NOT_FOUND;
    }

    public long getDayEndTime(int gameDay) {
        if (tEndOfDays != null) { 
            // Unlike findGameDay, this starts at the first pair, so day 1 in {1,100,2,200} yields
            // 100.
            for (int i = 0; i < tEndOfDays.length; i += 2) {
                if (gameDay == tEndOfDays[i + 0]) {
                    return tEndOfDays[i + 1];
                }
            }
        }
        // 0 means the table is null or does not list the day.
        return 0;
    }

    
    @Override public Object clone() { return copy(); }
    
    public SwServerGameConfig copy() {
        try { return (SwServerGameConfig) super.clone(); } catch (CloneNotSupportedException e) { throw new RuntimeException("clone?"); }
    }

  	@Override
  	public String toString() {
  		return "rIAB " + mpRequiresIAB + " minVWarn " + minVersionWarnUpgrade + " raidOdds " + raidChallengeOdds + " tU " + tUpdated 
                + ((rsi != null)? "rsi " + rsi : "");
  	}

}

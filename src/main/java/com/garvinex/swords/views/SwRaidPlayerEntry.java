/*
 * Mutable entry for one player in the raid player list. It pairs a user with battle data, a rank
 * and a flag, and records whether the player is the local one. The rank starts at 0 and the flag
 * starts false.
 */
package com.garvinex.swords.views;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerUser;

/** Represents a player entry in the raid player list */
public class SwRaidPlayerEntry {
    public final SwServerUser user;
    private final int index;

    /**
     * Package-visible and not final; SwPlayerBattleDataComparator reads it directly when ordering
     * entries.
     */
    SwPlayerBattleData battleData;
    private int rank;
    private boolean flagged;
    public final boolean isLocal;

    public SwRaidPlayerEntry(SwServerUser user, int index, SwPlayerBattleData battleData, boolean isLocal) {
        this.user = user;
        this.isLocal = isLocal;
        this.index=index;
        this.battleData = battleData;
    }

    public SwPlayerBattleData getBattleData() {
        return battleData;
    }

    public int getRank() {
        return rank;
    }

    public boolean isFlagged() { return flagged;}

    /**
     * Returns true only when the rank changes; for example, setRank(3) on rank 3 returns false and
     * leaves it unchanged.
     */
    public boolean setRank(int newRank) {
        if (rank == newRank) {
            return false;
        }
        else {
            rank = newRank;
            return true;
        }
    }

    /**
     * Returns true only when the flag actually flips, as with setRank.
     */
    public boolean setFlagged(boolean newFlagVal) {
        if (flagged == newFlagVal) {
            return false;
        }
        else {
            flagged = newFlagVal;
            return true;
        }
    }
}

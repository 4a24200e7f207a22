/*
 * Names the three leaderboards and ties each one to its id, its weekly flag and a preference key
 * that holds a cached SwRankingHint as Gson JSON. readRankingHint and saveRankingHint round-trip
 * that JSON through the key, and getRows picks the matching ranking list from a Leaderboard.
 */
package com.garvinex.swords.views;

import com.garvinex.common.json.SwRankingHint;

import java.util.ArrayList;

import unnamed.GameJson;
import unnamed.Leaderboard;
import unnamed.PrefKey;
import unnamed.RankedScore;

/**
 * Each board pairs a numeric id with the preference key for its cached ranking hint and a weekly
 * flag.
 */
public enum LeaderboardType {

    ALL_TIME_MAX_XP(1, PrefKey.LEADERBOARD_HINT_ALL_TIME_MAX_XP, false),
    WEEKLY_XP_EARNED(2, PrefKey.LEADERBOARD_HINT_WEEKLY_XP_EARNED, true),
    WEEKLY_N_VICTORIES(3, PrefKey.LEADERBOARD_HINT_WEEKLY_N_VICTORIES, true),
    ;

    public final PrefKey hintKey;
    public final boolean weekly;
    public final int boardId;

    LeaderboardType(int i, PrefKey hintKey, boolean weekly) {
        this.boardId = i;
        this.hintKey = hintKey;
        this.weekly = weekly;
    }

    /**
     * Returns null when no string is stored or when parsing throws; a parse failure is logged
     * together with the raw text.
     */
    final SwRankingHint readRankingHint() {
        final String raw = hintKey.getString(null);
        if (raw != null) {
            try {
                final SwRankingHint hint = GameJson.getGson().fromJson(raw, SwRankingHint.class);
                // Sets the parsed hint's board to this constant, so callers get a hint tied to the
                // board it was read for.
                hint.board = this;
                return hint;
            }
            catch (Exception e) {
                SwLeaderboardView.log.warn("readRankingHint ", this, " failed ", raw, e);
            }
        }

        return null;
    }

    /**
     * A non-null hint must belong to this board, which the assertion checks; a null hint is
     * written to the key as a null string.
     */
    final void saveRankingHint(SwRankingHint hint) {
        if (hint != null) {
            SwLeaderboardView.log.assertTrue(hint.board == this, "setRankingHint ", hint.board, " != ", this);
            String s = GameJson.getGson().toJson(hint);
            hintKey.setString(s);
        }
        else {
            hintKey.setString(null);
        }
    }

    final ArrayList<RankedScore> getRows(Leaderboard leaderboard) {
        final ArrayList<RankedScore> result;
        // For example, WEEKLY_N_VICTORIES returns the leaderboard's weeklyVictoriesRanking list
        // itself, not a copy.
        switch (this) {
            case ALL_TIME_MAX_XP:
                result = leaderboard.allTimeRanking;
                break;
            case WEEKLY_XP_EARNED:
                result = leaderboard.weeklyXpRanking;
                break;
            case WEEKLY_N_VICTORIES:
                result = leaderboard.weeklyVictoriesRanking;
                break;
            default:
                SwLeaderboardView.log.warn("TODO ", this);
                result = leaderboard.allTimeRanking;
                break;
        }
        return result;
    }
}

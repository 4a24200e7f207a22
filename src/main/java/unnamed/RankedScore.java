/*
 * Holds one row of a leaderboard ranking: its rank number, whether it ties the row listed before
 * it, and whether it belongs to the local user. Leaderboard.buildRanking creates these rows, and
 * the UI reads them directly.
 */
package unnamed;

import com.garvinex.common.json.SwScores;

public class RankedScore {
    public final int rank;
    public final boolean tied;
    public final boolean local; // belongs to local user
    public final SwScores scores;
    public RankedScore(int rank, boolean tied, boolean local, SwScores scores) {
        this.rank = rank;
        this.tied = tied;
        this.local = local;
        this.scores = scores;
    }

    @Override
    public String toString() {
        return "R" +rank+ (tied ? " (tie) " : "")+ " " +scores;
    }
}

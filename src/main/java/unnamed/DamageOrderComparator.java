/*
 * Orders raid players for the damage ranking: highest total damage first, then most hits, then
 * most blocks, and finally descending account id, so equal stats still sort deterministically.
 */
package unnamed;

import com.garvinex.common.json.SwPlayerBattleData;

import java.util.Comparator;

final class DamageOrderComparator implements Comparator<SwPlayerBattleData> {
    @Override
    public int compare(SwPlayerBattleData o1, SwPlayerBattleData o2) {
        int match = 0;

        match = o2.totalDamage - o1.totalDamage; // higher damage is first
        if (match == 0) {
            match = o2.nHits - o1.nHits;
            if (match == 0) {
                match = o2.nBlocks - o1.nBlocks;
                if (match == 0) {
                    match = o2.accountId.compareTo(o1.accountId);
                }
            }
        }

        return match;
    }
}

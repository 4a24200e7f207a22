/*
 * Orders raid players for the block ranking: most blocks first, then most total damage, then most
 * hits, with ascending account id breaking ties so the order is total.
 */
package unnamed;

import com.garvinex.common.json.SwPlayerBattleData;

import java.util.Comparator;

final class BlockOrderComparator implements Comparator<SwPlayerBattleData> {
    @Override
    public int compare(SwPlayerBattleData o1, SwPlayerBattleData o2) {
        int match = 0;

        match = o2.nBlocks - o1.nBlocks;
        if (match == 0) {
            match = o2.totalDamage - o1.totalDamage;
            if (match == 0) {
                match = o2.nHits - o1.nHits;
                if (match == 0) {
                    match = o1.accountId.compareTo(o2.accountId);
                }
            }
        }

        return match;
    }
}

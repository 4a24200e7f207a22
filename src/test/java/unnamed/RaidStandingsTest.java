/*
 * Checks how SwRaidPlayerListView ranks players' battle reports, read through the adapter of its
 * ranked ListView. Ann first reports 300 damage and 1 block, and Bo reports 200 damage and 5
 * blocks, so Ann ranks first and Bo carries the flag. Bo's second report of 400 damage replaces
 * his first instead of adding a row. He then leads on damage, and he keeps the flag with 5 blocks
 * against Ann's 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.R;
import com.garvinex.swords.views.SwRaidPlayerEntry;
import com.garvinex.swords.views.SwRaidPlayerListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Two players' battle reports in the raid player list: the most damage ranks first (the MVP
 * order), the most blocks is flagged (the best defense order), and a newer report re-ranks.
 */
@RunWith(RobolectricTestRunner.class)
public class RaidStandingsTest {

    /**
     * Fills only the account, screen name and the three tallies, and leaves every other field at
     * its default.
     */
    private static SwPlayerBattleData report(SwServerUser user, int damage, int hits, int blocks) {
        SwPlayerBattleData data = new SwPlayerBattleData();
        data.accountId = user.getAccountId();
        data.screenName = user.getScreenName();
        data.totalDamage = damage;
        data.nHits = hits;
        data.nBlocks = blocks;
        return data;
    }

    /** Row i holds the user at rank i + 1, flagged for the most blocks or not. */
    private static void assertStanding(ListAdapter rows, int i, SwServerUser user, boolean flagged) {
        SwRaidPlayerEntry row = (SwRaidPlayerEntry) rows.getItem(i);
        assertEquals(user, row.user);
        assertEquals(i + 1, row.getRank());
        assertEquals(flagged, row.isFlagged());
    }

    @Test
    public void mostDamageRanksFirstAndMostBlocksIsFlagged() {
        SwRaidPlayerListView list = new SwRaidPlayerListView(RuntimeEnvironment.getApplication());
        // The adapter is read once, and the later checks see the re-ranked rows through this same
        // adapter.
        ListAdapter rows = ((ListView) list.findViewById(R.id.playerListRanked)).getAdapter();
        SwServerUser ann = MessageFilter.findOrCreateUser("G:100000000011", "Ann");
        SwServerUser bo = MessageFilter.findOrCreateUser("G:100000000012", "Bo");

        list.addPlayerBattle(ann, report(ann, 300, 6, 1));
        list.addPlayerBattle(bo, report(bo, 200, 4, 5));

        assertEquals(2, list.getNPlayerStandings());
        assertStanding(rows, 0, ann, false);
        assertStanding(rows, 1, bo, true);

        // Bo's next report overtakes Ann's damage.
        list.addPlayerBattle(bo, report(bo, 400, 8, 5));

        // The count stays at 2, because a newer report from the same user replaces that user's
        // standing.
        assertEquals(2, list.getNPlayerStandings());
        assertStanding(rows, 0, bo, true);
        assertStanding(rows, 1, ann, false);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    private static SwPlayerBattleData report(SwServerUser user, int damage, int hits, int blocks) {
        SwPlayerBattleData data = new SwPlayerBattleData();
        data.accountId = user.getAccountId();
        data.screenName = user.getScreenName();
        data.totalDamage = damage;
        data.nHits = hits;
        data.nBlocks = blocks;
        return data;
    }

    private static SwRaidPlayerEntry row(ListAdapter rows, int i) {
        return (SwRaidPlayerEntry) rows.getItem(i);
    }

    @Test
    public void mostDamageRanksFirstAndMostBlocksIsFlagged() {
        SwRaidPlayerListView list = new SwRaidPlayerListView(RuntimeEnvironment.getApplication());
        ListAdapter rows = ((ListView) list.findViewById(R.id.playerListRanked)).getAdapter();
        SwServerUser ann = MessageFilter.findOrCreateUser("G:100000000011", "Ann");
        SwServerUser bo = MessageFilter.findOrCreateUser("G:100000000012", "Bo");

        list.addPlayerBattle(ann, report(ann, 300, 6, 1));
        list.addPlayerBattle(bo, report(bo, 200, 4, 5));

        assertEquals(2, list.getNPlayerStandings());
        assertEquals(ann, row(rows, 0).user);
        assertEquals(1, row(rows, 0).getRank());
        assertFalse(row(rows, 0).isFlagged());
        assertEquals(bo, row(rows, 1).user);
        assertEquals(2, row(rows, 1).getRank());
        assertTrue(row(rows, 1).isFlagged());

        // Bo's next report overtakes Ann's damage.
        list.addPlayerBattle(bo, report(bo, 400, 8, 5));

        assertEquals(2, list.getNPlayerStandings());
        assertEquals(bo, row(rows, 0).user);
        assertEquals(1, row(rows, 0).getRank());
        assertTrue(row(rows, 0).isFlagged());
        assertEquals(ann, row(rows, 1).user);
        assertEquals(2, row(rows, 1).getRank());
    }
}

/*
 * Exercises Drop.fromServer on well-formed and malformed SwServerDrop objects, checks the
 * inclusive bounds of Drop.randomSilver, and checks the order of RaidFactory's tiered drops. The
 * server helper fills in only the type code and the count, leaving every other field at its
 * default.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvinex.common.json.SwServerDrop;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drops from the server and the random and tiered drops a battle or challenge can give.
 */
@RunWith(RobolectricTestRunner.class)
public class DropRulesTest {

    private static SwServerDrop server(SwServerDrop.DropType type, int count) {
        SwServerDrop d = new SwServerDrop();
        d.type = type.code;
        d.count = count;
        return d;
    }

    @Test
    public void serverDropsKeepTypeAndCountAndBadOnesBecomeFiveSilver() {
        Drop gold = Drop.fromServer(server(SwServerDrop.DropType.GOLD, 7));
        assertTrue(gold.isGold());
        assertEquals(7, gold.count);
        assertTrue(Drop.fromServer(server(SwServerDrop.DropType.EMPTY, 0)).isEmpty());

        // Type code 99 matches no DropType, so fromServer falls back to a silver drop of 5.
        SwServerDrop unknown = new SwServerDrop();
        unknown.type = 99;
        Drop fallback = Drop.fromServer(unknown);
        assertTrue(fallback.isSilver());
        assertEquals(5, fallback.count);

        // An item drop whose itemId names no known item is also turned into silver.
        SwServerDrop missingItem = server(SwServerDrop.DropType.ITEM, 1);
        missingItem.itemId = "AAAAAAAAAAAAAAAAAAAAAA";
        assertTrue(Drop.fromServer(missingItem).isSilver());
    }

    @Test
    public void randomSilverStaysInItsInclusiveRange() {
        // The fixed seed makes the 300 draws the same on every run.
        Random rand = new Random(3);
        boolean sawLo = false, sawHi = false;
        for (int i = 0; i < 300; i++) {
            int n = Drop.randomSilver(rand, 2, 4, false).count;
            assertTrue("count " + n, n >= 2 && n <= 4);
            sawLo |= n == 2;
            sawHi |= n == 4;
        }
        // Both ends have to appear, which shows that 4 is included and the range is not cut off at
        // 3.
        assertTrue(sawLo && sawHi);
    }

    @Test
    public void challengeDropTiersAreOrdered() {
        // The top drop is always gold. The lower tiers are drawn at random, so they are checked
        // across 50 builds.
        assertEquals(SwServerDrop.DropType.GOLD.code, RaidFactory.buildReallyAwesomeDrop().type);
        for (int i = 0; i < 50; i++) {
            SwServerDrop t1 = RaidFactory.buildTier1Drop(), t2 = RaidFactory.buildTier2Drop(),
                    t3 = RaidFactory.buildTier3Drop();
            assertEquals(SwServerDrop.DropType.SILVER.code, t1.type);
            // Tier 1 gives more silver than tier 2 on every draw, and tier 3 stays between 2 and
            // 4.
            assertTrue(t1.count > t2.count);
            assertTrue(t3.count <= 4 && t3.count >= 2);
        }
    }
}

/*
 * Checks ScalingUtil's XP rules. getLevelForXp returns the highest level whose cumulative XP has
 * been reached, stops at 300 and rejects negative XP. Level cost rises with level, and an upgrade
 * costs no more than the target level's cost.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * XP to level: each level starts at its cumulative XP, and the level cost grows with the level.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelingRulesTest {

    @Test
    public void levelStartsExactlyAtItsCumulativeXp() {
        assertEquals(1, ScalingUtil.getLevelForXp(0));
        // For each level, XP exactly at its start gives that level and one point less gives the
        // level before, so the boundary is inclusive.
        for (int level = 2; level <= 50; level++) {
            int start = ScalingUtil.getCumulativeXp(level);
            assertEquals(level, ScalingUtil.getLevelForXp(start));
            assertEquals(level - 1, ScalingUtil.getLevelForXp(start - 1));
        }
        // Any XP beyond the last level lands on level 300.
        assertEquals(300, ScalingUtil.getLevelForXp(Integer.MAX_VALUE));
    }

    @Test
    public void upgradeCostIsCappedAtTargetLevelCost() {
        assertTrue(ScalingUtil.getLevelCost(20) > ScalingUtil.getLevelCost(2));
        assertTrue(ScalingUtil.getUpgradeCost(1, 10) <= ScalingUtil.getLevelCost(10));
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeXpIsRejected() {
        ScalingUtil.getLevelForXp(-1);
    }
}

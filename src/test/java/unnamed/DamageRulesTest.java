/*
 * Checks Opponent's dodge, block, armour and damage-reduction figures at fixed versions, and the
 * shape of ScalingUtil's weapon-level multiplier curve, against numbers traced by hand from those
 * rules.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How much damage an opponent is expected to take per hit, from its dodge and block rates, and
 * how weapon levels scale damage.
 */
@RunWith(RobolectricTestRunner.class)
public class DamageRulesTest {

    @Test
    public void expectedDamageWeighsDodgesAgainstBlockedHits() {
        // Version 1 with every flag off. The terms below come to 0.75 * 0.3 = 0.225 and 1.2 * 0.7
        // * 1.0 = 0.84, which sum to 1.065.
        Opponent plain = new Opponent(UnitType.Skeleton, 1, false, false, false, false, null, -1);
        // dodge 0.6 halved to 0.3: 0.75 * 0.3 + 1.2 * 0.7 * block 1.0
        assertEquals(1.065f, plain.expectedDamage(1), 1e-4f);
        // With an argument of 2 the result is exactly half, so the argument divides the expected
        // damage.
        assertEquals(1.065f / 2, plain.expectedDamage(2), 1e-4f);

        // The same unit at version 3 with the third boolean set, which the next lines treat as a
        // goliath.
        Opponent goliath = new Opponent(UnitType.Skeleton, 3, false, false, true, false, null, -1);
        // goliaths from V2 up never dodge and block half the time
        assertEquals(0f, goliath.getDodgeRate(), 0f);
        // With dodge at 0, only the blocked-hit term is left: 1.2 * 1.0 * block 0.5 = 0.6.
        assertEquals(0.6f, goliath.expectedDamage(1), 1e-4f);
    }

    @Test
    public void armorAndDodgeReduceDamageByVersion() {
        // Armour bonus is 0.15 at version 2 and 0 at version 1. Damage reduction reaches 0.5 at
        // version 6 and is 0 for a goliath.
        assertEquals(0.15f, new Opponent(UnitType.Skeleton, 2, false, false, false, false, null, -1).getArmorBonus(), 0f);
        assertEquals(0f, new Opponent(UnitType.Skeleton, 1, false, false, false, false, null, -1).getArmorBonus(), 0f);
        assertEquals(0.5f, new Opponent(UnitType.Skeleton, 6, false, false, false, false, null, -1).getDamageReduction(), 1e-6f);
        assertEquals(0f, new Opponent(UnitType.Skeleton, 2, false, false, true, false, null, -1).getDamageReduction(), 0f);
    }

    @Test
    public void higherWeaponLevelsHitHarder() {
        // Every neighbouring pair from level 1 to 300 is compared, so the multiplier never falls
        // from one level to the next.
        for (int level = 2; level <= 300; level++) {
            assertTrue("level " + level,
                    ScalingUtil.getLevelMultiplier(level) >= ScalingUtil.getLevelMultiplier(level - 1));
        }
        // A strict rise from level 1 to 50 rules out a curve that is flat everywhere.
        assertTrue(ScalingUtil.getLevelMultiplier(50) > ScalingUtil.getLevelMultiplier(1));
        // levels past the table read its last entry
        assertEquals(ScalingUtil.getLevelMultiplier(300), ScalingUtil.getLevelMultiplier(450), 0f);
    }
}

/*
 * Builds skeleton opponents directly and checks the zone sets their armor yields: all blocks,
 * shield blocks and the rest, before and after mirroring and after a piece is removed. Also checks
 * that a two-handed version drops the shield from its allowed armor while its unit type keeps it,
 * and that armor sets survive a bitmask round trip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which zones an opponent's armor and shield block, on which side, and who may carry a shield.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmorBlockRulesTest {

    /**
     * Every other constructor argument is fixed (false flags, null and -1), so skeleton(4) differs
     * from skeleton(1) only by version.
     */
    private static Opponent skeleton(int version) {
        return new Opponent(UnitType.Skeleton, version, false, false, false, false, null, -1);
    }

    @Test
    public void shieldAndBodyArmorBlockTheirOwnZonesAndFollowMirroring() {
        Opponent o = skeleton(1);
        o.addArmor(ArmorPiece.ShieldL);
        o.addArmor(ArmorPiece.Helmet);

        assertEquals(EnumSet.of(Zone.HEAD, Zone.TORSO, Zone.L_SIDE), o.getAllBlocks());
        assertEquals(EnumSet.of(Zone.TORSO, Zone.L_SIDE), o.getShieldBlocks());
        assertEquals(EnumSet.of(Zone.HEAD), o.getNonArmorBlocks());

        // Mirroring moves the shield's side zone from L_SIDE to R_SIDE; HEAD and TORSO stay, so
        // only lateral zones flip.
        o.setMirrored(true);
        assertEquals(EnumSet.of(Zone.HEAD, Zone.TORSO, Zone.R_SIDE), o.getAllBlocks());
        assertEquals(EnumSet.of(Zone.TORSO, Zone.R_SIDE), o.getShieldBlocks());

        o.removeArmor(ArmorPiece.ShieldL);
        assertEquals(EnumSet.of(Zone.HEAD), o.getAllBlocks());
    }

    @Test
    public void twoHandedOpponentsGetNoShield() {
        assertTrue(skeleton(1).allowedArmor.contains(ArmorPiece.ShieldL));
        Opponent twoHanded = skeleton(4);
        assertTrue(twoHanded.twoHanded);
        assertFalse(twoHanded.allowedArmor.contains(ArmorPiece.ShieldL));
        assertTrue(twoHanded.allowedArmor.contains(ArmorPiece.Helmet));
        // the type's own armor set is not touched
        assertTrue(UnitType.Skeleton.getArmorSet().contains(ArmorPiece.ShieldL));
    }

    @Test
    public void armorBitmaskRoundTrips() {
        EnumSet<ArmorPiece> set = EnumSet.of(ArmorPiece.PauldronR, ArmorPiece.Helmet, ArmorPiece.ShieldL);
        long mask = ArmorPiece.toBitmask(set);
        // Each piece owns a distinct bit; this set's bits are 0, 8 and 9.
        assertEquals(1L | 256L | 512L, mask);
        assertEquals(set, ArmorPiece.fromBitmask(mask));
        assertTrue(ArmorPiece.fromBitmask(0).isEmpty());
    }
}

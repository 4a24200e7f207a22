package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The part of the start's data load that runs without the hidden product ids: attacks.csv through
 * AttackType.loadAttacks, as SwApplication.initializeCore calls it, and a world map file through
 * WorldMap.create, the per-file loader of World.init2, and items.csv, after which GameItem.loadAll
 * stops at ProductEntry.loadAll; src/test/pending/GameDataLoadTest checks the whole load.
 */
@RunWith(RobolectricTestRunner.class)
public class AttackAndMapLoadTest {

    @Test
    public void loadsAttacksAndAMapWithItsQuests() {
        AttackType.loadAttacks();

        // attacks.csv: gestures found by name, zones from their bit masks, the special flag
        AttackType left = AttackType.getAttack(AttackType.LEFT);
        assertEquals("Left", left.name);
        assertSame(Gesture.LEFT_TO_RIGHT, left.gesture);
        assertEquals(Zone.L_SIDE, left.zone);
        assertTrue(left.isRegularAttack());
        AttackType boomerang = AttackType.getAttack(AttackType.BOOMERANG);
        assertSame(Gesture.V_INVERTED, boomerang.gesture);
        assertFalse(boomerang.isRegularAttack());
        for (AttackType attack : AttackType.getAttacks(AttackType.SPECIAL_ATTACKS)) {
            assertTrue(attack.name, attack.isAvailable());
        }

        // maps/world_1/map_4.map: its order, four quests in file order, gold drops or none
        WorldMap map = WorldMap.create(World.getDefault(), new ResourceSource("assets:maps/world_1/map_4.map"));
        assertEquals(4, map.getOrder());
        List<Quest> quests = map.getTiles();
        assertEquals(4, quests.size());
        assertEquals(Uid.fromLabel("@Quest-world_1-004-01@"), quests.get(0).getId());
        assertEquals(200, quests.get(0).x);
        assertEquals(250, quests.get(0).y);
        assertNull(quests.get(0).getPrimaryDrop());
        Drop last = quests.get(3).getPrimaryDrop();
        assertTrue(last.isGold());
        assertEquals(40, last.count);
        assertEquals(50, quests.get(2).getPrimaryDrop().count);
    }

    /** items.csv through GameItem.loadAll, as the start calls it; the load stops after it, at the hidden product ids. */
    @Test
    public void loadsItemsCsvUpToTheProductTable() {
        try {
            GameItem.loadAll();
        } catch (NullPointerException productIdsHidden) {
            // ProductEntry.loadAll: Uid.fromLabel of an AppConstants value that only the hidden tables hold
        }
        List<GameItem> swords = Sword.getAllSwords();
        assertEquals(11, swords.size());
        Sword orcBane = Sword.getSwordByOrder2(6);
        assertEquals(Uid.fromLabel("@swordVsOrc@"), orcBane.getId());
        assertEquals("Orc Bane", orcBane.getName());
        assertEquals(ElementSet.of(Aspect.FLAME), orcBane.getRpsType());
        assertEquals(5, Sword.getSwordByOrder2(11).getRpsType().size());
        assertEquals(3, orcBane.getBaseAttacks().size());
        assertEquals(2, BaseWeapon.getNpcWeapons().size());
        List<Gem> gems = Gem.getGems();
        assertEquals(7, gems.size());
        assertEquals("Twin Gem", Gem.getByOrder(6).getName());
        assertEquals(Uid.fromLabel("@swordVsRps2@"), Gem.getByOrder(6).getSpecialWeaponResult().getId());
    }
}

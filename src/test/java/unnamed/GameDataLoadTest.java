/*
 * Checks what the game's start-up data load produces, then separately how CsvReader pads short
 * rows. The first test calls NetTestSupport.loadGameData once and then asserts on attack types,
 * items and the world's maps in turn, all through their public lookups. The second test needs no
 * loaded data: it feeds CsvReader an in-memory stream and collects each row through a listener.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start's data load (SwApplication.initializeCore: attacks.csv, items.csv, then the world's
 * maps) and what its loaders make of the files.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class GameDataLoadTest {

    @Test
    public void loadsAttacksItemsAndTheWorldMaps() throws Exception {
        // Must stay first, since each lookup below is checked against the data this call loads;
        // any assertion moved above it would run before the load.
        NetTestSupport.loadGameData();

        // attacks.csv: gestures found by name, zones from their bit masks, the special flag
        AttackType left = AttackType.getAttack(AttackType.LEFT);
        assertEquals("Left", left.name);
        assertSame(Gesture.LEFT_TO_RIGHT, left.gesture);
        assertEquals(Zone.L_SIDE, left.zone);
        assertTrue(left.isRegularAttack());
        AttackType boomerang = AttackType.getAttack(AttackType.BOOMERANG);
        assertSame(Gesture.V_INVERTED, boomerang.gesture);
        assertFalse(boomerang.isRegularAttack());
        // Each attack in the SPECIAL_ATTACKS group must report itself available, and its name is
        // the failure message so a failing case says which one.
        for (AttackType attack : AttackType.getAttacks(AttackType.SPECIAL_ATTACKS)) {
            assertTrue(attack.name, attack.isAvailable());
        }

        // items.csv: 11 base swords in order, named from R.array.sword_names; gems, potions, NPC weapons
        assertEquals(11, Sword.getAllSwords().size());
        // Two accessors on different classes must agree on the same count of 11.
        assertEquals(11, ItemIds.getAllSwords2().size());
        assertTrue(Sword.findById(ItemIds.SWORD_1).hasUnused());
        Sword orcBane = Sword.getSwordByOrder2(6);
        assertEquals(Uid.fromLabel("@swordVsOrc@"), orcBane.getId());
        assertEquals("Orc Bane", orcBane.getName());
        assertEquals(ElementSet.of(Aspect.FLAME), orcBane.getRpsType());
        assertEquals(5, Sword.getSwordByOrder2(11).getRpsType().size());
        assertEquals(3, orcBane.getBaseAttacks().size());
        assertEquals(2, BaseWeapon.getNpcWeapons().size());
        assertEquals(7, Gem.getGems().size());
        assertEquals("Twin Gem", Gem.getByOrder(6).getName());
        // The sixth gem's special weapon result is checked by its label id, the same way the
        // swords are identified.
        assertEquals(Uid.fromLabel("@swordVsRps2@"), Gem.getByOrder(6).getSpecialWeaponResult().getId());
        assertEquals(6, Consumable.getAllPotions().size());

        // maps/world_1: four maps in order, castles named from R.array.castle_names
        List<WorldMap> maps = World.getDefault().getMaps();
        assertEquals(4, maps.size());
        WorldMap first = maps.get(0);
        assertEquals(3, first.countTiles());
        Quest firstQuest = first.getFirstTile();
        assertEquals("Greyford", firstQuest.getName());
        assertFalse(firstQuest.isLocked());
        // map_1/1.quest sets one battle against a skeleton
        assertEquals(1, firstQuest.battles.size());
        assertEquals(UnitType.Skeleton, firstQuest.battles.get(0).getOpponent().type);
        // getTiles is a zero-based list, so index 2 is the third quest, expected locked and
        // dropping the third player sword.
        Quest third = first.getTiles().get(2);
        assertTrue(third.isLocked());
        assertEquals(Uid.fromLabel("@Player-Sword-3@"), third.getPrimaryDrop().item.getItem().getId());
        // castle numbers run on across maps: map 2 starts with the fourth name
        assertEquals("Riverholt", maps.get(1).getFirstTile().getName());

        // map_4.map: its order, four quests in file order, gold drops or none
        WorldMap fourth = maps.get(3);
        assertEquals(4, fourth.getOrder());
        List<Quest> quests = fourth.getTiles();
        assertEquals(4, quests.size());
        assertEquals(Uid.fromLabel("@Quest-world_1-004-01@"), quests.get(0).getId());
        // The x and y values are read back as plain integers from the map's first quest.
        assertEquals(200, quests.get(0).x);
        assertEquals(250, quests.get(0).y);
        // A quest with no drop yields null here, not an empty drop.
        assertNull(quests.get(0).getPrimaryDrop());
        Drop last = quests.get(3).getPrimaryDrop();
        assertTrue(last.isGold());
        assertEquals(40, last.count);
        // The third quest's drop count is 50, the fourth's is a gold drop of 40.
        assertEquals(50, quests.get(2).getPrimaryDrop().count);
    }

    @Test
    public void aRowShorterThanTheHeaderLeavesItsMissingFieldsEmpty() {
        final List<String[]> rows = new ArrayList<>();
        CsvReader.parse(new ByteArrayInputStream("id,name,note\n1,Left,first\n2\n".getBytes()), new CsvRowListener() {
            @Override
            public void onRow(String[] keys, String[] values) {
                // Stores a copy so the checks below do not depend on whether the reader hands over
                // a fresh array for each row.
                rows.add(values.clone());
            }
        });
        // The header names three keys and the row "2" has one field, so it comes back as "2", "",
        // "". It sits at index 1 because the header is not delivered as a row and "1,Left,first"
        // takes index 0.
        assertArrayEquals(new String[]{"2", "", ""}, rows.get(1));
    }
}

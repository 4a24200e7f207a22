package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvinex.swords.SwApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Loads assets/data/items.csv and assets/maps/world_1 (attacks too) through
 * SwApplication.initializeCore, as the start does, and checks what the loaders made of them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataLoadTest {

    @Test
    public void loadsAttacksItemsAndWorldMaps() {
        SwApplication.initializeCore();

        // attacks.csv: checked by AttackAndMapLoadTest, which runs without the product table

        // items.csv itself: checked by AttackAndMapLoadTest; here what the rest of GameItem.loadAll adds
        assertEquals(11, ItemIds.getAllSwords2().size());
        assertTrue(Sword.findById(ItemIds.SWORD_1).hasUnused());

        // maps/world_1: four maps in order, castles named from R.array.castle_names
        List<WorldMap> maps = World.getDefault().getMaps();
        assertEquals(4, maps.size());
        for (int i = 0; i < maps.size(); i++) {
            assertEquals(i + 1, maps.get(i).getOrder());
        }
        WorldMap first = maps.get(0);
        assertEquals(3, first.countTiles());
        Quest firstQuest = first.getFirstTile();
        assertEquals("Greyford", firstQuest.getName());
        assertFalse(firstQuest.isLocked());
        // map_1/1.quest sets one battle against a skeleton
        assertEquals(1, firstQuest.battles.size());
        assertEquals(UnitType.Skeleton, firstQuest.battles.get(0).getOpponent().type);
        Quest third = first.getTiles().get(2);
        assertTrue(third.isLocked());
        Drop drop = third.getPrimaryDrop();
        assertEquals(Uid.fromLabel("@Player-Sword-3@"), drop.item.getItem().getId());
        assertEquals("Ashwick", first.getTiles().get(1).getName());
        // castle numbers run on across maps: map 2 starts with the fourth name
        assertEquals("Riverholt", maps.get(1).getFirstTile().getName());
    }
}

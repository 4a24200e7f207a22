package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvinex.swords.SwApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SwApplication.initializeCore runs whole, as the start calls it (GameDataLoadTest checks what the
 * loaders read), and the rest of GameItem.loadAll, after the product table, is done.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataLoadCompleteTest {

    @Test
    public void initializeCoreCompletes() {
        SwApplication.initializeCore();

        assertEquals(11, ItemIds.getAllSwords2().size());
        assertTrue(Sword.findById(ItemIds.SWORD_1).hasUnused());
        assertEquals(4, World.getDefault().getMaps().size());
    }
}

/*
 * Drives one quest through a scripted run, simulates a restart, and reloads the quest to check the
 * stored counts. The expected numbers follow from the script. Five recordAttempt calls give 5
 * attempts. There are two victories, the second a replay, and two defeats, one with the required
 * items and one after the first victory. Only the victory at battle 3 supplies a victory battle
 * number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A quest's attempts, victories and defeats, as the battle records them, are kept in game.db and
 * read back after a restart: an attempt that ends in a victory or defeat counts once, defeats with
 * the required items and defeats after the first victory apart; the victory unlocks the next castle.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class QuestProgressTest {

    @Test
    public void questRecordsSurviveARestart() throws Exception {
        NetTestSupport.restartApp();
        NetTestSupport.loadGameData();
        // The same Quest objects are used again after the restart, so the assertions depend on
        // refreshFromDb overwriting their counters.
        Quest quest = World.getDefault().getMaps().get(0).getFirstTile();
        Quest next = World.getDefault().getMaps().get(0).getTiles().get(1);
        assertTrue("castle 2 waits on a victory at castle 1", next.isLocked());
        quest.recordAttempt(false);        // quit
        quest.recordAttempt(true);
        quest.recordDefeat(true);          // lost with the required items
        quest.recordAttempt(false);
        quest.recordVictory(false, 0, 3);  // first victory, at battle 3
        quest.recordAttempt(false);
        quest.recordDefeat(false);         // lost after the first victory
        quest.recordAttempt(false);
        quest.recordVictory(false, 0, 0);  // a replay

        NetTestSupport.restartApp();
        // A new Database is opened after restartApp has released the old one.
        quest.refreshFromDb(new Database());
        assertEquals(5, quest.getAttempts());
        assertEquals(2, quest.getVictories());
        assertEquals(1, quest.getReplayVictories());
        assertEquals(2, quest.getDefeats());
        assertEquals(1, quest.getDefeatsRequired());
        assertEquals(1, quest.getVictoryDefeats());
        assertTrue(quest.hasVictoryBattleNumber());
        assertFalse(next.isLocked());
    }
}

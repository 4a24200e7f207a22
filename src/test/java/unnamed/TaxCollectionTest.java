/*
 * Syncs the network clock once with a stub server, then stops the server. It then takes the first
 * tile of the map at index 3, loads its state from a new Database and records a victory. Idling
 * the main looper for 20 hours moves the time NtpClock.getNetworkTime reports, which makes the tax
 * due: 10 silver the first time and 5 the next. The saved count grows from 10 to 15.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvinex.server.GameServerStub;

import java.time.Duration;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A won castle pays tax each 20 hours of game-server time: 10 silver first, then 5; a collection
 * before its time pays nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class TaxCollectionTest {

    @Test
    public void wonCastlePaysTaxEachCycle() throws Exception {
        NetTestSupport.restartApp();
        NetTestSupport.loadGameData();
        GameServerStub server = NetTestSupport.startServer();
        try {
            // The try/finally stops the server even if the time sync throws.
            ServerTimeApi.getServerTime();
        } finally {
            NetTestSupport.stopServer(server);
        }
        Quest quest = World.getDefault().getMaps().get(3).getFirstTile();
        quest.refreshFromDb(new Database());
        assertFalse("not won yet", quest.isTaxReady(NtpClock.getNetworkTime()));

        quest.recordVictory(false, 0, 1);
        assertTrue(quest.hasTaxStarted());
        assertNull("too soon", quest.collectTax());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(20));
        assertTrue(quest.isTaxReady(NtpClock.getNetworkTime()));
        Drop first = quest.collectTax();
        assertTrue(first.isSilver());
        assertEquals(10, first.count);
        assertEquals(10, UserSwordState.getInstance().getSavedCountB());
        // Collecting restarts the 20-hour wait, so an immediate second collection gives nothing.
        assertNull("the clock starts again", quest.collectTax());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(20));
        assertEquals(5, quest.collectTax().count);
        // 10 from the first collection plus 5 from this one gives 15.
        assertEquals(15, UserSwordState.getInstance().getSavedCountB());
    }
}

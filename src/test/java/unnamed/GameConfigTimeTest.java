/*
 * Runs GameConfigStore against a server stub that is started fresh for each test and stopped after
 * it. The first check fetches and caches the game config. Setting a minimum client version on the
 * server makes the client report itself as outdated. The refresh runs in the background, so
 * checkAndWaitForRefresh polls the refreshing flag until it clears.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvinex.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTimeTest {

    private GameServerStub server;

    @Before
    public void setUp() throws Exception {
        NetTestSupport.restartApp();
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        NetTestSupport.stopServer(server);
    }

    /** isClientOutdated starts a background refresh when the cached config is a day old. */
    private boolean checkAndWaitForRefresh() throws Exception {
        boolean outdated = GameConfigStore.isClientOutdated();
        // Polls up to 300 times at 100 ms each, about 30 seconds, before the assert below fails
        // the test.
        for (int i = 0; i < 300 && GameConfigStore.refreshing; i++) {
            Thread.sleep(100);
        }
        assertFalse("refresh finished", GameConfigStore.refreshing);
        return outdated;
    }

    @Test
    public void gameConfigIsFetchedAndCached() throws Exception {
        assertNull(PrefKey.SERVER_GAME_CONFIG.getString(null));
        // On a first run no config is cached and the client is not yet outdated, but the call
        // still starts the fetch that the next lines check.
        assertFalse(checkAndWaitForRefresh());

        assertNotNull(PrefKey.SERVER_GAME_CONFIG.getString(null));
        assertTrue("stamped with the refresh time", GameConfigStore.getCachedConfig().tUpdated > 0);
        // The restart clears in-memory state, so the stamp read after it has to come from the
        // stored preference.
        NetTestSupport.restartApp();
        assertTrue("kept across a restart", GameConfigStore.getCachedConfig().tUpdated > 0);
    }

    @Test
    public void outdatedClientIsToldByTheServer() throws Exception {
        // The server's minimum is set one above encodeVersion(65). The refresh stores that value
        // under SERVER_MIN_CLIENT_VERSION_CODE, which isClientOutdated then reads.
        server.setMinClientVersion(SwsNetwork.encodeVersion(65) + 1);
        checkAndWaitForRefresh();

        assertEquals(SwsNetwork.encodeVersion(65) + 1, PrefKey.SERVER_MIN_CLIENT_VERSION_CODE.getInt(0));
        assertTrue(GameConfigStore.isClientOutdated());
    }
}

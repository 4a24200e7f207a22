/*
 * Checks that when no NTP server answers, a sync reports FAILED and caches nothing, and that
 * network time then comes from the game server. setUp resets the app and the last network time,
 * starts the game server, and rewrites the two static server-name arrays in place. tearDown copies
 * the saved names back and removes the listener, so later tests see the original arrays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvinex.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NtpClockTest {

    private GameServerStub server;
    private final String[][] servers = new String[2][];
    private final String[][] saved = new String[2][];

    @Before
    public void setUp() throws Exception {
        NetTestSupport.restartApp();
        // restartApp does not touch lastNetworkTime, so it is zeroed here. 0L is a Long, which
        // reflection unboxes into the long field.
        NetTestSupport.setStatic(NtpClock.class, "lastNetworkTime", 0L);
        server = NetTestSupport.startServer();
        // The time servers stay unreachable, and no query leaves this machine: each name is put in
        // brackets, which the JDK refuses as an IPv6 literal before any lookup.
        servers[0] = (String[]) NetTestSupport.getStatic(NtpClock.class, "allServers");
        servers[1] = (String[]) NetTestSupport.getStatic(NtpClock.class, "asiaServers");
        for (int i = 0; i < 2; i++) {
            // The arrays are changed in place rather than replaced, because NtpClock reads them
            // through its own fields. The clone keeps the original names for tearDown.
            saved[i] = servers[i].clone();
            for (int j = 0; j < servers[i].length; j++) {
                servers[i][j] = "[" + servers[i][j] + "]";
            }
        }
    }

    @After
    public void tearDown() {
        NtpClock.setListener(null);
        for (int i = 0; i < 2; i++) {
            // Copying back into the same arrays undoes the brackets without replacing the
            // references NtpClock holds.
            System.arraycopy(saved[i], 0, servers[i], 0, saved[i].length);
        }
        NetTestSupport.stopServer(server);
    }

    /** With no time server answering, the sync fails and the game keeps time by the game server. */
    @Test
    public void unreachableTimeServersFailAndTheServerTimeIsUsed() throws Exception {
        // The future keeps whichever callback fires first. onSynced maps to OK, so a wrong success
        // shows up as an assertion mismatch rather than as a timeout.
        final CompletableFuture<SyncStatus> status = new CompletableFuture<>();
        NtpClock.setListener(new SyncListener() {
            @Override public void onSynced() { status.complete(SyncStatus.OK); }
            @Override public void onSyncFailed(SyncStatus s) { status.complete(s); }
        });

        NtpClock.ensureSynced();

        assertEquals(SyncStatus.FAILED, status.get(30, TimeUnit.SECONDS));
        assertFalse(NtpClock.hasNetworkTime());
        // A null default read back proves that no sample was stored.
        assertNull("nothing cached", PrefKey.NTP_SYNC.getString(null));

        long serverTime = ServerTimeApi.getServerTime();
        assertTrue(NtpClock.hasNetworkTime());
        // The 1000 ms tolerance covers the time between the server's answer and the read of
        // currentTime.
        assertEquals(serverTime, NtpClock.currentTime(), 1000);
    }
}

/*
 * Puts two one-hour floor plans on the game server stub and reads them through FloorPlanCache at
 * two times. The first read downloads the plans and sorts them by start time. The second read
 * happens with the server stopped, so it is served from disk, and it leaves out the plan that
 * ended more than an hour earlier.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.server.GameServerStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The event floor plans that the alarm's reminders read: downloaded from the server, kept on disk
 * in start order, read from there while no download is due, and dropped an hour after they end.
 */
@RunWith(RobolectricTestRunner.class)
public class FloorPlanCacheTest {

    private static final long HOUR = 3600000L;

    /**
     * Each plan gets a fresh random Uid, no rooms or doors, size 4 and a length of 3600 seconds.
     * It is stored on the server as JSON under its base64 id.
     */
    private static void put(GameServerStub server, String name, long tStart) {
        Uid id = Uid.randomUid();
        SwFloorPlan plan = new SwFloorPlan(new ArrayList<SwFloorPlan.Room>(), new ArrayList<SwFloorPlan.Door>(), 4,
                tStart, 3600, name, false, id);
        server.putFloorPlan(id.toBase64(), GameJson.getGson().toJson(plan));
    }

    @Test
    public void floorPlansAreDownloadedKeptAndExpired() throws Exception {
        NetTestSupport.restartApp();
        GameServerStub server = NetTestSupport.startServer();
        long now = System.currentTimeMillis();
        put(server, "Later", now + 2 * HOUR);
        // This plan started 30 minutes ago and lasts an hour, so it ends 30 minutes from now.
        put(server, "Running", now - HOUR / 2);
        // a download waits at least 30 minutes after the device starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));

        // The blocking read returns plans ordered by start time, so the running plan comes first.
        List<SwFloorPlan> plans = FloorPlanCache.getSortedFloorPlansBlocking(new NetworkTime(now));
        assertEquals(2, plans.size());
        assertEquals("Running", plans.get(0).getName());
        assertEquals("Later", plans.get(1).getName());

        // With the server stopped, the next read can rely only on the copy kept on disk.
        NetTestSupport.stopServer(server);
        // three hours on: "Running" ended 1.5 h ago; the next download is not due for 12 h
        plans = FloorPlanCache.getSortedFloorPlansBlocking(new NetworkTime(now + 3 * HOUR));
        // Running ends at now + 0.5 h and passes its one-hour grace at now + 1.5 h, so at now + 3
        // h it is dropped. Later ends exactly at now + 3 h, so it stays.
        assertEquals(1, plans.size());
        assertEquals("Later", plans.get(0).getName());
    }
}

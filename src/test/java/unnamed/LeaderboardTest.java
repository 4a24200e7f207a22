/*
 * Pushes weekly scores for two players to the server stub, opens the map's leaderboard and checks
 * the XP ranking. It then restarts the app and opens the leaderboard again with the server
 * stopped, to check the copy kept on the device. setUp fixes the clock so that the pushed week and
 * the shown week agree. showLeaderboard waits for the config refresh and for the rows, then tears
 * down the run's activity before it returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.garvinex.common.json.SwScores;
import com.garvinex.common.json.SwTrackScores;
import com.garvinex.server.GameServerStub;
import com.garvinex.swords.R;
import com.garvinex.swords.activity.MapRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LeaderboardTest {

    private GameServerStub server;
    private GameTime now;

    @Before
    public void setUp() throws Exception {
        NetTestSupport.restartApp();
        server = NetTestSupport.startServer();
        now = GameTime.fromMillis(System.currentTimeMillis());
        // the view shows the week before during a week's first ten minutes
        if (now.getElapsedInWeek() < 600000L) {
            // Stepping back to one millisecond before the week's start puts now at the end of the
            // previous week, the one the view shows. For example, 5 minutes into a week, now moves
            // back 5 minutes and 1 ms.
            now = GameTime.fromMillis(now.t - now.getElapsedInWeek() - 1);
        }
    }

    @After
    public void tearDown() {
        NetTestSupport.stopServer(server);
    }

    /**
     * A player's weekly scores as the game pushes them (AddScoresTask's upload), here for other
     * players, through the signed-in player's client: the stand-in doesn't check whose they are.
     */
    private void pushScores(String accountId, String name, long weeklyXp, long victories) throws Exception {
        SwTrackScores track = new SwTrackScores();
        // The week comes from the fixed now, so it matches the week the view asks for.
        track.gameWeek = now.getWeek();
        track.scoresSent = SwScores.create(accountId, name, false);
        track.scoresSent.weeklyXpEarned = weeklyXp;
        track.scoresSent.weeklyNVictories = victories;
        track.scoresSent.allTimeMaxXp = weeklyXp;
        // The upload runs in the background. activeCalls counts calls still in flight, and the
        // loop waits up to about 10 seconds for it to reach zero.
        LeaderboardApi.uploadScores(null, track, now);
        for (int i = 0; i < 100 && LeaderboardApi.instance.activeCalls.get() > 0; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Opens the leaderboard from the running map's button and waits for its rows; the server may
     * go away once the map has fetched its game config.
     */
    private ListView showLeaderboard(MapRun run, String shot, boolean serverGone) throws Exception {
        // Frames keep running while the config refresh is in progress, so stopping the server
        // below cannot cut the refresh off.
        while (GameConfigStore.refreshing) {
            run.frame();
        }
        if (serverGone) {
            server.stop();
        }
        run.map.findViewById(R.id.leaderboardButton).performClick();
        View view = run.map.findViewById(R.id.leaderboardView);
        assertTrue(view.isShown());
        ListView list = (ListView) view.findViewById(R.id.leaderboardList);
        // Rows arrive asynchronously, so the loop waits up to 300 times at 100 ms, drawing a frame
        // each time.
        for (int i = 0; i < 300 && list.getCount() == 0; i++) {
            Thread.sleep(100);
            run.frame();
        }
        // The slide-in (300 ms) advances only in the screen's own frames, which the host doesn't draw.
        view.clearAnimation();
        run.shoot(shot);
        // The list is returned after its activity is destroyed, so callers only read the items it
        // already holds.
        run.controller.pause().stop().destroy();
        return list;
    }

    private static String name(ListView list, int row) {
        // Each row's item is a RankedScore, and the shown name comes from its scores.
        return ((RankedScore) list.getItemAtPosition(row)).scores.screenName;
    }

    /** The map's leaderboard shows this week's XP ranking from the server and, with the server gone after a restart, from its local copy. */
    @Test
    public void leaderboardViewShowsTheWeekFromTheServerAndFromItsLocalCopy() throws Exception {
        MapRun run = MapRun.launch().toMap(null);
        pushScores("acct-a", "Arthur", 500, 3);
        pushScores("acct-b", "Bedivere", 900, 2);
        ServerTimeApi.getServerTime();

        ListView list = showLeaderboard(run, "leaderboard-1", false);
        // Bedivere's 900 XP ranks above Arthur's 500 even though Arthur has more victories, so the
        // order is by weekly XP.
        assertEquals(2, list.getCount());
        assertEquals("Bedivere", name(list, 0));
        assertEquals("Arthur", name(list, 1));

        // The server is stopped before the second view opens, so after this restart only what was
        // stored on the device can fill it.
        NetTestSupport.restartApp();
        ServerTimeApi.getServerTime();
        list = showLeaderboard(MapRun.launch().toMap(null), "leaderboard-2-local-copy", true);
        assertEquals(2, list.getCount());
        assertEquals("Bedivere", name(list, 0));
    }
}

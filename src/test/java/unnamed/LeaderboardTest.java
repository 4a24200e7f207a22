package unnamed;

import static org.junit.Assert.assertEquals;

import com.garvinex.common.json.SwScores;
import com.garvinex.common.json.SwTrackScores;
import com.garvinex.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    private GameServerStub server;
    private GameTime now;

    static final class Board extends CompletableFuture<Leaderboard> implements LeaderboardListener {
        @Override public void onSuccess(Leaderboard leaderboard) { complete(leaderboard); }
        @Override public void onError(ServiceException se, Leaderboard leaderboard) { completeExceptionally(se); }
    }

    @Before
    public void setUp() throws Exception {
        NetTestSupport.restartApp();
        server = NetTestSupport.startServer();
        now = GameTime.fromMillis(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        NetTestSupport.stopServer(server);
    }

    /** A player's weekly scores as the game pushes them (AddScoresTask's upload). */
    private void pushScores(String accountId, String name, long weeklyXp, long victories) throws Exception {
        NetTestSupport.signIn(accountId);
        SwTrackScores track = new SwTrackScores();
        track.gameWeek = now.getWeek();
        track.scoresSent = SwScores.create(accountId, name, false);
        track.scoresSent.weeklyXpEarned = weeklyXp;
        track.scoresSent.weeklyNVictories = victories;
        track.scoresSent.allTimeMaxXp = weeklyXp;
        LeaderboardApi.uploadScores(null, track, now);
        for (int i = 0; i < 100 && LeaderboardApi.instance.activeCalls.get() > 0; i++) {
            Thread.sleep(100);
        }
    }

    private Leaderboard update(int week) throws Exception {
        Board board = new Board();
        LeaderboardApi.updateLeaderboard(week, board);
        return board.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void leaderboardComesFromTheServerAndIsKeptLocally() throws Exception {
        pushScores("acct-a", "Arthur", 500, 3);
        pushScores("acct-b", "Bedivere", 900, 2);

        Leaderboard board = update(now.getWeek());
        assertEquals(2, board.weeklyXpRanking.size());
        assertEquals("Bedivere", board.weeklyXpRanking.get(0).scores.screenName);
        assertEquals("Arthur", board.weeklyVictoriesRanking.get(0).scores.screenName);

        // after a restart the server's clock is known again, then the server goes away: the
        // week is shown from the local copy, which has not expired yet
        NetTestSupport.restartApp();
        ServerTimeApi.getServerTime();
        server.stop();
        Leaderboard cached = update(now.getWeek());
        assertEquals(2, cached.weeklyXpRanking.size());
        assertEquals("Bedivere", cached.weeklyXpRanking.get(0).scores.screenName);
    }
}

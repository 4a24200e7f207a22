package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.garvinex.common.json.SwServerRaid;
import com.garvinex.server.GameServerStub;
import com.garvinex.swords.R;
import com.garvinex.swords.activity.MapRun;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * A raid made from the map as a user makes one: the raid button's list, its start button, the
 * raid's join screen and its fight button. The game server makes the raid, the realtime lobby
 * lists its room, and a second player's client (another user on the same lobby) finds and joins it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RaidFromMapTest {

    /** Draws frames, 50 ms apart, until done holds (for up to 20 s). */
    private static void framesUntil(MapRun run, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) run.frame();
        assertTrue("timed out", done.call());
    }

    @Test
    public void raidMadeFromTheMapIsListedAndJoinedByASecondPlayer() throws Exception {
        GameServerStub server = NetTestSupport.startServer();
        try {
            NetTestSupport.signIn("G:100000000021");
            MapRun run = MapRun.launch().toMap(null);
            // A while on the map: its startup checks run.
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

            // The player's account and screen name, from the profile button.
            run.map.findViewById(R.id.profileButton).performClick();
            framesUntil(run, run.map.findViewById(R.id.editTextShort)::isShown);
            ((EditText) run.map.findViewById(R.id.editTextShort)).setText("Ann");
            run.map.findViewById(R.id.editTextOk).performClick();
            framesUntil(run, () -> "Ann".equals(MessageFilter.getCurrentUser().getScreenName()));

            // The raid list, empty, lets a raid be started.
            run.map.findViewById(R.id.raidButton).performClick();
            View start = run.map.findViewById(R.id.rlCreateRaidButton);
            framesUntil(run, start::isEnabled);
            // The list has slid in (300 ms); a drawing outside the host's frames still sees its start.
            for (int i = 0; i < 10; i++) run.frame();
            run.map.findViewById(R.id.raidList).clearAnimation();
            run.shoot("raid-1-list");
            start.performClick();

            // The server makes the raid; its join screen shows, then the fight button opens it.
            View challenge = run.map.findViewById(R.id.raidChallengeView);
            framesUntil(run, challenge::isShown);
            run.shoot("raid-2-start");
            run.map.findViewById(R.id.raidFightButton).performClick();
            RaidQuest raid = (RaidQuest) run.map.getCombatOverlay().getQuest();
            framesUntil(run, () -> raid.getRaidState() == SwServerRaid.State.PUBLIC);
            run.shoot("raid-3-battle");

            SwServerRaid made = server.getRaid(raid.getId().toBase64());
            assertNotNull(made);
            assertEquals("G:100000000021", made.scoutId);
            assertEquals(Difficulty.EASY.code, made.difficulty);
            assertEquals(made.bossStartHp, raid.getBoss().getMaxHp());
            assertEquals(made.tEnd, raid.getEndTime());
            BattleRoom roomA = raid.getRaidRoom();
            assertEquals(made.bossStartHp, roomA.getBossHp());

            // Another player's client finds the room in the lobby and joins it.
            RaidLobbyManager other = new RaidLobbyManager();
            other.onResume();
            other.joinLobby();
            NetTestSupport.await(() -> other.getClientRoom(roomA.getRoomId()) != null);
            BattleRoom seen = other.getClientRoom(roomA.getRoomId());
            assertEquals(made.questUUID, seen.getServerRaid().questUUID);
            NetTestSupport.Room joined = new NetTestSupport.Room();
            other.joinRaidRoom(seen, joined);
            NetTestSupport.await(() -> joined.joined != null && raid.getPlayerCount() == 2);
        } finally {
            NetTestSupport.stopServer(server);
        }
    }
}

/*
 * Starts a raid from the map against the local game server, then advances the shadowed system
 * clock by exactly the time left until the raid's end, measured from network time. The loop draws
 * frames and dismisses any tutorial step or hint until the game-over view appears, capped at 100
 * rounds of 20 frames. The final view must show the escape texts and no try-again button, and its
 * OK must bring back the map controls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garvinex.server.GameServerStub;
import com.garvinex.swords.R;
import com.garvinex.swords.activity.MapRun;

import java.time.Duration;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A raid made from the map whose escape timer runs out while the player is in it: the game's
 * clock passes the raid's end, the countdown reaches zero, attacks stop and the boss escapes; the
 * game is over with the escape shown, and its OK goes back to the map.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RaidEscapeTest {

    @Test
    public void theBossEscapesWhenTheRaidsTimeRunsOut() throws Exception {
        GameServerStub server = NetTestSupport.startServer();
        try {
            MapRun run = MapRun.launch().toMap(null).pastUpdateCheck();
            RaidFromMapTest.nameFromProfile(run, "Cyril");
            RaidQuest raid = RaidFromMapTest.startRaid(run, null);
            BattleScreen battle = run.map.getCombatOverlay();

            // The raid's minutes pass on the game's clock.
            ShadowSystemClock.advanceBy(Duration.ofMillis(raid.getEndTime() - NtpClock.getNetworkTime().value));
            View gameOver = run.map.findViewById(R.id.gameOver);
            // The 100-round cap keeps a game-over that never shows from hanging the test; the
            // assertion below then fails.
            for (int round = 0; round < 100 && !gameOver.isShown(); round++) {
                RaidFromMapTest.dismiss(run, battle);
                for (int i = 0; i < 20; i++) run.frame();
                // This shot is taken after the first 20 frames, while the countdown is still on
                // screen.
                if (round == 0) run.shoot("raid-escape-1-timer");
            }
            run.shoot("raid-escape-2-over");
            assertTrue(gameOver.isShown());
            assertEquals(StringUtil.getString(R.string.raid_escape),
                    ((TextView) gameOver.findViewById(R.id.victoryDefeat)).getText().toString());
            assertEquals(StringUtil.getString(R.string.raidEscapeDetail),
                    ((TextView) gameOver.findViewById(R.id.victoryDefeatDetail)).getText().toString());
            // The try-again button must be hidden, because an escaped raid cannot be retried.
            assertFalse("no raid to try again", gameOver.findViewById(R.id.buttonTryAgain).isShown());

            // Its OK leaves the raid for the map (the overlay waits for the GL thread's frame).
            run.whileGlThreadDraws(gameOver.findViewById(R.id.buttonOk)::performClick);
            View controls = run.map.findViewById(R.id.mapControls);
            RaidFromMapTest.framesUntil(run, () -> !battle.isShown() && controls.isShown());
        } finally {
            // The server is stopped even if an assertion fails, so neither the property nor the
            // server is left running for later tests.
            NetTestSupport.stopServer(server);
        }
    }
}

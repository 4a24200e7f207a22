/*
 * Builds a two-room floor plan, with a one-foe hall and a boss room, and puts it on the server
 * stub. It then moves the clock past the download delay and launches the map. The test draws
 * frames until the event castle appears, opens its plan, taps the hall, and fights by swiping,
 * blocking and collecting drops until the game is over. It then checks the room update the server
 * recorded and goes back to the plan to poll for the cleared hall. The finally block stops the
 * server even when an assert fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwServerMPChallenge;
import com.garvinex.server.GameServerStub;
import com.garvinex.swords.R;
import com.garvinex.swords.activity.MapRun;
import com.garvinex.swords.views.SwHintView;
import com.garvinex.swords.views.SwMultiroomCastleView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The event's multi-room castle from the map: the floor plan that the game server holds is
 * downloaded and its castle stands on the map; its quest button opens the floor plan, a tap
 * selects the hall, the fight button enters it. The hall's foe falls, the kill reaches the server
 * as the player's contribution, and back on the floor plan the polled rooms show the hall cleared,
 * which opens the door to the boss room.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MultiroomCastleTest {

    /** The floor plan that the event castle's panel shows. */
    private static SwFloorPlan plan(MapRun run) {
        // The view is looked up on every call rather than kept, so the polling loop below reads
        // whatever plan the view holds at that frame.
        return ((SwMultiroomCastleView) run.map.findViewById(R.id.multiroomCastle)).getFloorPlan();
    }

    @Test
    public void hallOfTheEventCastleIsFoughtFromTheMapAndClearedOnTheServer() throws Exception {
        GameServerStub server = NetTestSupport.startServer();
        try {
            // A 4 x 4 plan: a hall with one foe, open to the outside, and the boss room behind it.
            long now = System.currentTimeMillis();
            Uid id = Uid.randomUid();
            // The tagged string carries the plan's id and the same two numbers as the room's first
            // two bounds, 0,0 for the hall. The challenge began a minute ago and lasts 3600
            // seconds.
            SwServerMPChallenge foes = ChallengeQuest.createChallengeOfType(3, SwServerMPChallenge.Type.FRENZY, null, false,
                    SwServerMPChallenge.buildTaggedString(id, 0, 0), now - 60000, 3600);
            // With one enemy, a single kill clears the hall.
            foes.setOriginalNumberOfEnemies(1);
            // Unlike the hall, the boss room is given the top gold drop and the boolean set to
            // true.
            SwServerMPChallenge boss = ChallengeQuest.createChallengeOfType(3, SwServerMPChallenge.Type.FRENZY, RaidFactory.buildReallyAwesomeDrop(), true,
                    SwServerMPChallenge.buildTaggedString(id, 2, 0), now - 60000, 3600);
            ArrayList<SwFloorPlan.Room> rooms = new ArrayList<>();
            // On the 4 x 4 grid the hall's bounds start at column 0 and the boss room's at column
            // 2, each two wide and four high.
            rooms.add(new SwFloorPlan.Room(new int[] { 0, 0, 2, 4 }, foes));
            rooms.add(new SwFloorPlan.Room(new int[] { 2, 0, 2, 4 }, boss));
            SwFloorPlan plan = new SwFloorPlan(rooms, new ArrayList<SwFloorPlan.Door>(), 4, now - 60000, 3600, "Keep", false, id);
            // There are two doors on row 1: one at column 0 and one at column 2, on the line
            // between the hall and the boss room.
            plan.addDoor(0, 1, true);
            plan.addDoor(2, 1, true);
            server.putFloorPlan(id.toBase64(), GameJson.getGson().toJson(plan));
            // A device downloads floor plans from 30 minutes after it starts.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(31));

            MapRun run = MapRun.launch().toMap(null).pastUpdateCheck();
            RaidFromMapTest.nameFromProfile(run, "Cyra");
            Castle event = null;
            // The castle list is scanned after each frame, up to 200 frames, until a generic
            // castle appears. If there are several, the last one found is used.
            for (int i = 0; i < 200 && event == null; i++) {
                run.frame();
                for (Castle c : run.map.getMapData().getCastles()) {
                    if (c.isGeneric()) event = c;
                }
            }
            assertNotNull("no event castle", event);
            assertEquals("Keep", event.getName());
            run.tapCastle(event);
            run.map.findViewById(R.id.doQuestButton).performClick();
            View layout = run.map.findViewById(R.id.multiroomCastleLayout);
            // framesUntil keeps drawing frames until the plan's layout is shown.
            RaidFromMapTest.framesUntil(run, layout::isShown);
            SwHintView hints = (SwHintView) run.map.findViewById(R.id.hints);
            // A first-time hint can cover the plan, so it is dismissed when shown.
            if (hints.isShown()) hints.findViewById(R.id.buttonOk).performClick();
            run.frame();
            run.shoot("multiroom-1-plan");

            // The hall, tapped where the plan's view draws it.
            View floor = run.map.findViewById(R.id.multiroomCastle);
            // The plan is drawn four cells high and centred across the width. For a view 720 px
            // tall, cell is 180, so the tap lands at x = (width - 720) / 2 + 180 and y = 360,
            // inside the hall's two columns.
            int cell = floor.getHeight() / 4;
            RaidFromMapTest.tap(floor, (floor.getWidth() - 4 * cell) / 2f + cell, 2 * cell);
            run.frame();
            BattleScreen battle = run.map.getCombatOverlay();
            // The fight button enters the hall.
            run.map.findViewById(R.id.multiroomCastleFightButton).performClick();
            MultiFrenzyQuest hall = (MultiFrenzyQuest) battle.getQuest();
            int swipes = 0;
            // Each round first dismisses any dialog. Otherwise it swipes when the player may act
            // and taps the drop when one is offered, for at most 150 rounds.
            for (int round = 0; round < 150 && battle.gamePhase != GamePhase.GAME_OVER; round++) {
                if (!RaidFromMapTest.dismiss(run, battle)) {
                    if (battle.gamePhase == GamePhase.PLAYER_READY) RaidFromMapTest.swipe(run, swipes++);
                    else if (battle.gamePhase == GamePhase.DROP) RaidFromMapTest.tapDrop(run);
                }
                // Each round draws twenty frames, and a rise in HitStats.npcAttacks marks the
                // start of a new enemy swing.
                for (int i = 0; i < 20; i++) {
                    int attacks = HitStats.npcAttacks;
                    run.frame();
                    // A goliath's huge swing can take most of the player's health: it is blocked as it begins.
                    if (HitStats.npcAttacks > attacks && battle.animator.definition.goliath) RaidFromMapTest.block(run);
                }
                if (round == 5) run.shoot("multiroom-2-battle");
            }
            assertEquals(GamePhase.GAME_OVER, battle.gamePhase);
            run.shoot("multiroom-3-game-over");

            // The kill reached the server as the player's contribution, which cleared the hall.
            SwMPRoomUpdate mine = RoomApi.getRoom(hall.challenge.getQuestUUID()).iterator().next();
            assertEquals("Cyra", mine.screenName);
            assertEquals(1, mine.contribution);
            assertTrue(mine.roomIsComplete);

            // Back and its confirm leave for the floor plan, whose polled rooms show the hall
            // cleared and the boss room open.
            if (battle.hintView.isShown()) battle.hintView.findViewById(R.id.buttonOk).performClick();
            run.map.onBackPressed();
            // Back opens a confirmation, and its OK is pressed through whileGlThreadDraws.
            run.whileGlThreadDraws(() -> battle.dialogView.findViewById(R.id.buttonOk).performClick());
            RaidFromMapTest.framesUntil(run, layout::isShown);
            // Room states arrive by polling, so frames keep running, up to 120, until the boss
            // room reports as available.
            for (int i = 0; i < 120 && !plan(run).getRooms().get(1).isAvailable(); i++) run.frame();
            assertTrue(plan(run).getRooms().get(0).isComplete());
            assertTrue(plan(run).getRooms().get(1).isAvailable());
            run.shoot("multiroom-4-hall-cleared");
        } finally {
            NetTestSupport.stopServer(server);
        }
    }
}

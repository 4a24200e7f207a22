/*
 * The static helpers here drive the map screen as a player would: frames, swipes, taps, blocks,
 * hint dismissal, naming and starting a raid. RaidEscapeTest reuses them. The test checks both
 * ways of closing the raid list, starts a raid, and compares it with the server's record. A second
 * RaidLobbyManager client then finds and joins the room. The first player's swipes alternate with
 * the second player's hits, sent through hit while the current user is swapped, until the loot
 * button shows. The test then checks the awards, the server's stored result, and the collection of
 * drops ending in GAME_OVER.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerRaid;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.server.GameServerStub;
import com.garvinex.swords.R;
import com.garvinex.swords.activity.MapRun;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * A raid made from the map as a user makes one: the raid button's list, its start button, the
 * raid's join screen and its fight button. The game server makes the raid, the realtime lobby
 * lists its room, and a second player's client (another user on the same lobby) finds and joins
 * it. Both hit the boss until it falls; the final stats and awards show, the result reaches the
 * server, the awards are collected and the game is over.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RaidFromMapTest {

    /** Draws frames, 50 ms apart, until done holds (for up to 20 s). */
    static void framesUntil(MapRun run, Callable<Boolean> done) throws Exception {
        // done is checked before each frame and once more in the assertion, so a condition met
        // after the 400th frame still passes.
        for (int i = 0; i < 400 && !done.call(); i++) run.frame();
        assertTrue("timed out", done.call());
    }

    /** A swipe on the battle's gesture view: left to right, right to left, then top to bottom. */
    static void swipe(MapRun run, int n) {
        // Each stroke is x0, y0, x1, y1 in pixels. n % 3 cycles through them, so swipe 3 repeats
        // swipe 0.
        float[][] strokes = { { 300, 360, 980, 360 }, { 980, 360, 300, 360 }, { 640, 120, 640, 600 } };
        float[] s = strokes[n % 3];
        View v = run.map.findViewById(R.id.attackGestureView);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s[0], s[1], 0));
        for (int i = 1; i <= 10; i++) {
            // There are ten steps 20 ms apart, and the tenth is ACTION_UP at the end point. For
            // stroke 0, step 5 is at x = 300 + 680 * 5 / 10 = 640, at time t + 100.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    s[0] + (s[2] - s[0]) * i / 10, s[1] + (s[3] - s[1]) * i / 10, 0));
        }
    }

    /**
     * Bo's hit through his own client, as his raid battle sends it: the attack with his battle
     * data, and the boss's lower HP on the room. A message carries the current user's account, so
     * Bo is the current user while his messages are made; the lobby's delivery thread waits
     * meanwhile, so no client reads the swapped user.
     */
    private static void hit(BattleRoom room, SwServerUser bo, SwPlayerBattleData data, int damage) throws Exception {
        AttackAction attack = new AttackAction();
        attack.attacker = AttackType.getAttack(AttackType.LEFT);
        attack.hit = true;
        // The damage is capped by the lower of the room's HP and this client's own count. For
        // example, with 100 HP left and damage 60, two hits deal 60 and then 40, and the second
        // sets isFinal.
        int hp = Math.min(room.getBossHp(), data.opponentHp);
        attack.damage = Math.min(damage, hp);
        data.totalDamage += attack.damage;
        data.nHits++;
        data.opponentHp = hp - attack.damage;
        data.isFinal = data.opponentHp == 0;
        // held signals that the delivery thread is blocked inside on42_connect, and release lets
        // it go on.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        SocketClient gate = SocketClient.getInstance();
        gate.addConnectionListener(new ConnectionListener() {
            public void on42_connect(TypeHolder result) {
                held.countDown();
                try { release.await(); } catch (InterruptedException e) { }
            }
            public void on44_disconnect(TypeHolder result) { }
            public void on56_connectUdp(byte result) { }
        });
        // Connecting fires the listener. held.await below returns only once that thread is parked
        // on release.
        gate.connectWithUserName("delivery-gate");
        held.await();
        // The current user is saved before the swap. The finally block restores it and frees the
        // thread even if sendAttack throws.
        SwServerUser ann = MessageFilter.getCurrentUser();
        MessageFilter.cacheUser(bo);
        try {
            room.sendAttack(attack, data.copy());
        } finally {
            MessageFilter.cacheUser(MessageFilter.findOrCreateUser(ann.getAccountId(), null));
            release.countDown();
            gate.disconnect();
        }
        // The room's HP is lowered only after the gate is released, to the opponentHp already
        // reduced above.
        room.lowerBossHp(data.opponentHp);
    }

    /** A finger put down on the view and lifted 50 ms later. */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper 50 ms runs the work posted while the finger is down, before the
        // lift.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Closes the battle's open tutorial step or hint, if one is up, as the player would. */
    static boolean dismiss(MapRun run, BattleScreen battle) {
        View next = run.map.findViewById(R.id.tutorialNext);
        // A tutorial Next is preferred over a hint's OK. The result tells callers whether a click
        // happened, so the map test skips its swipe for that round.
        View ok = next.isShown() ? next : battle.hintView.isShown() ? battle.hintView.findViewById(R.id.buttonOk) : null;
        if (ok != null) ok.performClick();
        return ok != null;
    }

    /** A tap on the dropped item, which collects it. */
    static void tapDrop(MapRun run) {
        // 640, 360 is the centre of the 1280 x 720 screen set by the qualifiers, where dp equal
        // pixels at mdpi.
        tap(run.map.findViewById(R.id.arcballController), 640, 360);
    }

    /** A second finger on the battle's gesture view blocks, until the block expires. */
    static void block(MapRun run) {
        View v = run.map.findViewById(R.id.attackGestureView);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 360, 0));
        // The second finger's ACTION_POINTER_DOWN carries pointer index 1 in the action's upper
        // bits, shifted by ACTION_POINTER_INDEX_SHIFT. All three events share time t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 800, 360, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 360, 0));
    }

    /** The player's account and screen name, from the profile button. */
    static void nameFromProfile(MapRun run, String name) throws Exception {
        run.map.findViewById(R.id.profileButton).performClick();
        // The test waits until the name field shows before typing into it.
        framesUntil(run, run.map.findViewById(R.id.editTextShort)::isShown);
        ((EditText) run.map.findViewById(R.id.editTextShort)).setText(name);
        run.map.findViewById(R.id.editTextOk).performClick();
        // This finishes only once the current user's screen name equals the typed name.
        framesUntil(run, () -> name.equals(MessageFilter.getCurrentUser().getScreenName()));
    }

    /**
     * The raid list from the map's raid button, empty, lets a raid be started; the server makes
     * the raid, its join screen shows, then the fight button opens it. PNGs shots+1..3 if shots.
     */
    static RaidQuest startRaid(MapRun run, String shots) throws Exception {
        run.map.findViewById(R.id.raidButton).performClick();
        View start = run.map.findViewById(R.id.rlCreateRaidButton);
        framesUntil(run, start::isEnabled);
        // The list has slid in (300 ms); a drawing outside the host's frames still sees its start.
        for (int i = 0; i < 10; i++) run.frame();
        run.map.findViewById(R.id.raidList).clearAnimation();
        if (shots != null) run.shoot(shots + "1-list");
        start.performClick();

        View challenge = run.map.findViewById(R.id.raidChallengeView);
        framesUntil(run, challenge::isShown);
        if (shots != null) run.shoot(shots + "2-start");
        run.map.findViewById(R.id.raidFightButton).performClick();
        // The quest is read from the combat overlay as soon as the fight button is clicked. The
        // wait below needs its state to become PUBLIC.
        RaidQuest raid = (RaidQuest) run.map.getCombatOverlay().getQuest();
        framesUntil(run, () -> raid.getRaidState() == SwServerRaid.State.PUBLIC);
        if (shots != null) run.shoot(shots + "3-battle");
        return raid;
    }

    @Test
    public void raidMadeFromTheMapIsJoinedByASecondPlayerAndFoughtUntilTheBossFalls() throws Exception {
        GameServerStub server = NetTestSupport.startServer();
        try {
            MapRun run = MapRun.launch().toMap(null).pastUpdateCheck();
            nameFromProfile(run, "Ann");
            // The list's back button closes it; so does the device's back, the game staying open.
            // Its slide-out (300 ms) ends in the screen's own frames, which the host doesn't draw.
            View list = run.map.findViewById(R.id.raidList);
            // The first pass closes the list with its back button, the second with the activity's
            // onBackPressed. Both must hide the list, and neither may finish the activity.
            for (Runnable back : new Runnable[] { run.map.findViewById(R.id.rlBackButton)::performClick, run.map::onBackPressed }) {
                run.map.findViewById(R.id.raidButton).performClick();
                framesUntil(run, list::isShown);
                back.run();
                run.frame();
                // clearAnimation ends the slide-out at once, since its frames are not drawn by the
                // host.
                list.clearAnimation();
                framesUntil(run, () -> !list.isShown());
            }
            assertFalse(run.map.isFinishing());
            RaidQuest raid = startRaid(run, "raid-");

            // The server's record, looked up by the raid id in base64, must match this client's
            // scout, difficulty, boss HP and end time.
            SwServerRaid made = server.getRaid(raid.getId().toBase64());
            assertNotNull(made);
            String ann = MessageFilter.getCurrentAccountId();
            assertEquals(ann, made.scoutId);
            assertEquals(Difficulty.EASY.code, made.difficulty);
            assertEquals(made.bossStartHp, raid.getBoss().getMaxHp());
            assertEquals(made.tEnd, raid.getEndTime());
            BattleRoom roomA = raid.getRaidRoom();
            assertEquals(made.bossStartHp, roomA.getBossHp());

            // Another player's client finds the room in the lobby and joins it.
            RaidLobbyManager other = new RaidLobbyManager();
            other.onResume();
            other.joinLobby();
            // await idles the main looper, which delivers the lobby's room list to the second
            // client.
            NetTestSupport.await(() -> other.getClientRoom(roomA.getRoomId()) != null);
            BattleRoom seen = other.getClientRoom(roomA.getRoomId());
            assertEquals(made.questUUID, seen.getServerRaid().questUUID);
            NetTestSupport.Room joined = new NetTestSupport.Room();
            other.joinRaidRoom(seen, joined);
            // Both sides must agree: the second client holds a joined room, and the first client's
            // raid counts two players.
            NetTestSupport.await(() -> joined.joined != null && raid.getPlayerCount() == 2);

            // Both fight the boss until it falls: Ann with the battle's gestures, Bo through his
            // client with his level-20 sword. Bo is the device's second Google account, his id
            // made from his token as the game's sign-in makes it.
            Shadows.shadowOf(AccountManager.get(run.map)).addAccount(new Account("bo@example.com", "com.google"));
            String token = GoogleAuthUtil.getToken(run.map, "bo@example.com", "audience:server:client_id:");
            SwServerUser bo = MessageFilter.getCurrentUser();
            bo.setAccountId(AccountIds.createAccountId(TokenResponse.parse(new RequestContext(), token).getAccountInfo().getSubject()));
            bo.setScreenName("Bo");
            SwPlayerBattleData boData = new SwPlayerBattleData();
            boData.accountId = bo.getAccountId();
            boData.screenName = bo.getScreenName();
            // opponentHp starts at the server's boss start HP and drops with each of his hits.
            boData.nEnergy = 1;
            boData.attackerWeaponLevel = boData.attackerWeaponLevelNoBoost = 20;
            boData.opponentHp = made.bossStartHp;
            BattleScreen battle = run.map.getCombatOverlay();
            View getLoot = run.map.findViewById(R.id.getLootButton);
            int swipes = 0;
            // Each round dismisses a hint or, when the battle waits for the player, makes one
            // swipe, draws 20 frames, and adds a 60-damage hit. The fight is capped at 100 rounds.
            for (int round = 0; round < 100 && !getLoot.isShown(); round++) {
                if (!dismiss(run, battle) && battle.gamePhase == GamePhase.PLAYER_READY) swipe(run, swipes++);
                for (int i = 0; i < 20; i++) run.frame();
                // Bo joins in once the tutorial's three strokes are done.
                if (swipes > 3 && !boData.isFinal) hit(joined.joined, bo, boData, 60);
                if (round == 12) run.shoot("raid-4-fight");
            }
            assertEquals(SwServerRaid.State.VICTORY, raid.getRaidState());

            // The final stats rank both players and offer the awards.
            run.shoot("raid-5-final-stats");
            ArrayList<String> awards = new ArrayList<>();
            for (Drop drop : raid.getLastBattle().getCurrentDrops()) awards.add(drop.getDropId());
            assertTrue(awards.toString(), awards.contains(StringUtil.getString(R.string.award_scout)));
            assertTrue(awards.toString(), awards.contains(StringUtil.getString(R.string.award_raid_victory)));
            SwPlayerBattleData mine = battle.raidBattle.getMyBattleData();
            assertTrue(mine.isFinal);
            // Both players hit the boss, so both appear in the standings.
            assertEquals(2, battle.playerList.getNPlayerStandings());

            // Ann's result reached the server.
            framesUntil(run, () -> server.getRaid(made.questUUID).findPlayerData(ann) != null);
            SwServerRaid record = server.getRaid(made.questUUID);
            assertEquals(SwServerRaid.State.VICTORY, record.state);
            assertEquals(mine.totalDamage, record.findPlayerData(ann).totalDamage);

            // The awards are collected, then the game is over.
            getLoot.performClick();
            // There are up to 80 rounds of 20 frames. A hint's OK comes first, and drops are
            // tapped only in the DROP phase, until GAME_OVER.
            for (int round = 0; round < 80 && battle.gamePhase != GamePhase.GAME_OVER; round++) {
                if (battle.hintView.isShown()) {
                    // An award new to the player is introduced first.
                    battle.hintView.findViewById(R.id.buttonOk).performClick();
                } else if (battle.gamePhase == GamePhase.DROP) {
                    tapDrop(run);
                    // The award shot is taken only if the first round was already in the DROP
                    // phase.
                    if (round == 0) run.shoot("raid-6-award");
                }
                for (int i = 0; i < 20; i++) run.frame();
            }
            assertEquals(GamePhase.GAME_OVER, battle.gamePhase);
        } finally {
            NetTestSupport.stopServer(server);
        }
    }
}

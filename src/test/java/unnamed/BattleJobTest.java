/*
 * Drives one long player journey through a map run against a local game server stub, whose URL
 * reaches ServerCall through a system property. The run object steps the UI and draws frames, and
 * the battle screen's phase, hint view and battle view are polled after each input. Every wait is
 * a bounded loop followed by an assertion, so a stuck state fails instead of hanging. Private
 * helpers wrap the common inputs: entering a quest, fighting to a drop, dismissing hints and
 * drawing strokes. The server is stopped in finally whatever fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvinex.server.GameServerStub;
import com.garvinex.swords.R;
import com.garvinex.swords.activity.MapRun;
import com.garvinex.swords.activity.StoreJobTest;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A quest battle as a user plays it from the launcher: the first castle's quest won through the
 * tutorial's swipes, a block, a power attack and the drop, its game-over view with its XP and the
 * highlights replay; the second castle's armored foe with its hints, and a healing potion found
 * there and used; then the first castle replayed and lost, with a gem, the settings and their
 * difficulty offer, a mid-battle share and the potion picker on the way, and "try again"; what the
 * win gave is in game.db after a restart. Frames are drawn as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BattleJobTest {
    /**
     * Set at the start of the test and used by every helper.
     */
    private MapRun run;
    private BattleScreen battle;

    @Test
    public void questWonAndLostFromTheMapAndKeptAfterARestart() throws Exception {
        GameServerStub server = GameServerStub.start(0);
        // Set before the launch so the app's server calls go to the stub.
        System.setProperty(ServerCall.SERVER_URL_PROPERTY, server.getBaseUrl());
        try {
            run = MapRun.launch().toMap(null);
            // Fetched once: the same combat overlay hosts every battle of the run, so helpers can
            // keep using it.
            battle = run.map.getCombatOverlay();
            // The update check runs 5 to 20 s after the start; a battle starts only once it has.
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            Castle first = run.map.getMapData().getCastles().get(0);
            Quest quest = first.getQuest();
            enterQuest(first);
            assertEquals(GamePhase.PLAYER_READY, battle.gamePhase);
            assertTrue(battle.hintView.isTutorialActive());
            run.shoot("4-battle");

            // Each special move is made once: the first full meter goes to a block, the next to a
            // power attack, and every other round swipes. The loop stops after 60 rounds so a
            // battle that never drops fails the phase assertion instead of looping.
            boolean blocked = false;
            boolean powered = false;
            // The block waits until the meter is full. A block can stun the foe, and a hit on a
            // stunned foe does double damage (24 of its 70 HP, not 12), so it could fall before
            // the meter filled; before any block, the four hits that fill it leave it 22 HP for
            // the power attack. A stun or a perfect block shows a hint, which pauses the battle
            // until it is closed.
            for (int round = 0; round < 60 && battle.gamePhase != GamePhase.DROP; round++) {
                dismissHint();
                View next = view(R.id.tutorialNext);
                // Tutorial pages take priority over any attack in the same round.
                if (next.isShown()) {
                    next.performClick();
                } else if (battle.battleView.isEnergyFull() && !blocked) {
                    RaidFromMapTest.block(run);
                    assertEquals(GamePhase.PLAYER_BLOCK, battle.gamePhase);
                    blocked = true;
                } else if (battle.battleView.isEnergyFull() && !powered) {
                    view(R.id.energyMeter).performClick();
                    assertTrue(battle.battleView.isPowerAttacking());
                    RaidFromMapTest.swipe(run, round);
                    powered = true;
                } else {
                    RaidFromMapTest.swipe(run, round);
                }
                // Twenty frames between inputs let the battle move on before the next round reads
                // its state.
                frames(20);
            }
            assertTrue("power attack", powered);
            // The power attack used up the meter.
            assertFalse(battle.battleView.isEnergyFull());
            assertEquals(GamePhase.DROP, battle.gamePhase);
            // The drop is collected by a tap.
            tap(R.id.arcballController, 640, 360);
            for (int i = 0; i < 100 && battle.gamePhase != GamePhase.GAME_OVER; i++) {
                run.frame();
            }
            assertEquals(GamePhase.GAME_OVER, battle.gamePhase);
            // A first win explains XP first; its OK shows the game-over view, whose XP bars fill.
            battle.hintView.findViewById(R.id.buttonOk).performClick();
            run.stepUi(2500);
            assertTrue(battle.gameOverView.isShown());
            assertEquals(run.map.getString(R.string.victory), text(battle.gameOverView, R.id.victoryDefeat));
            assertTrue(battle.gameOverView.findViewById(R.id.xpRow0).isShown());
            // A victory has no try-again button; the loss later shows it.
            assertFalse(battle.gameOverView.findViewById(R.id.buttonTryAgain).isShown());
            run.shoot("5-game-over-victory");
            // The win and its XP are on the game server's board of the week.
            int week = GameTime.fromMillis(NtpClock.getNetworkTime().value).getWeek();
            String player = MessageFilter.getCurrentAccountId();
            // The score reaches the stub on its own schedule, so the lookup is polled every 50 ms
            // for up to 5 s.
            for (int i = 0; i < 100 && server.getScores(week, player) == null; i++) {
                Thread.sleep(50);
            }
            // Exactly one victory: this battle's.
            assertEquals(1, server.getScores(week, player).weeklyNVictories);
            assertTrue(server.getScores(week, player).weeklyXpEarned > 0);
            // The highlights replay the battle's last frames, with a seek bar.
            battle.gameOverView.findViewById(R.id.buttonHighlights).performClick();
            frames(10);
            assertTrue(view(R.id.recordingSeekBar).isShown());
            assertTrue(battle.battleScene.frameRecorder.getFrameCount() > 0);
            // Done goes back to the map, whose next castle is now open.
            run.whileGlThreadDraws(() -> view(R.id.recordingDone).performClick());
            frames(20);
            assertFalse(run.map.isOverlayVisible());
            assertFalse(run.map.getMapData().getCastles().get(1).isLocked());
            // Play goes to the next castle, whose first foe is armored (a version 2 skeleton with a
            // shield). The first meeting explains its armor, the red attacks; the player leaves.
            playNextCastle();
            // The armored flag sits on the animator's definition of the foe being fought.
            assertTrue(battle.animator.definition.armored);
            assertSame(SwHint.redAttacksHint, battle.hintView.getVisibleHint());
            dismissHint();
            leaveBattle();
            // The next meeting warns of it at the potion button: an ultra block potion helps.
            playNextCastle();
            assertSame(SwHint.opponentGhostWarnHint, battle.hintView.getVisibleHint());
            run.shoot("5b-armored-foe");
            // The armored foe drops silver, the second a healing potion (with the special attack's
            // tutorial on the way), which the player uses in the third battle once hurt: the
            // potion button, the picker's button and its confirm. The player's HP rises.
            fightToDrop();
            collectDrop();
            fightToDrop();
            collectDrop();
            assertTrue(SwHint.tutorialSpecialHint.getTimesShown() > 0);
            assertEquals(1, Consumable.getHealingPotion().getNUnused());
            // Waits, closing hints, for the foe to hurt the player so the potion has something to
            // heal; getSpeed is read here as the player's HP.
            for (int i = 0; i < 60 && battle.battleView.hasFullSpeed(); i++) {
                dismissHint();
                frames(20);
            }
            dismissHint();
            int hurt = battle.battleView.getSpeed();
            view(R.id.potionButton).performClick();
            frames(20);
            assertSame(Consumable.getHealingPotion(), battle.carouselButton.getItem());
            view(R.id.carouselButton).performClick();
            battle.dialogView.findViewById(R.id.buttonOk).performClick();
            frames(20);
            assertTrue(battle.battleView.getSpeed() > hurt);
            assertEquals(0, Consumable.getHealingPotion().getNUnused());
            leaveBattle();
            // Close zooms the map out to the world.
            run.map.findViewById(R.id.closeButton).performClick();
            frames(40);

            // The same castle again, lost this time.
            // A twin gem, as a quest's reward leaves it in game.db.
            Gem gem = Gem.getByKey(Gem.GEM_KEY_6);
            StoreJobTest.award(gem, 1);
            enterQuest(first);
            assertEquals(GamePhase.PLAYER_READY, battle.gamePhase);
            dismissHint();
            // The gem button uses it: no quest plans a gem for this battle, so the battle asks
            // first; the merge then gives the player the gem's sword.
            view(R.id.gemButton).performClick();
            // The dialog text shows that the early-use question is on screen and not some other
            // dialog.
            assertEquals(run.map.getString(R.string.confirm_early_use_item), text(battle.dialogView, R.id.dialogText));
            battle.dialogView.findViewById(R.id.buttonOk).performClick();
            frames(5);
            // The merge can take up to 400 frames before the battle is ready again.
            for (int i = 0; i < 400 && battle.gamePhase != GamePhase.PLAYER_READY; i++) {
                run.frame();
            }
            assertSame(gem.getSpecialWeaponResult(), battle.battleView.getWeapon());
            assertFalse(gem.hasUnused());
            dismissHint();
            // The settings, opened from the battle: a change of difficulty offers to restart the
            // quest.
            battle.findViewById(R.id.settingsButton).performClick();
            View settings = battle.findViewById(R.id.settingsView);
            assertTrue(settings.isShown());
            settings.findViewById(R.id.difficultyHard).performClick();
            settings.findViewById(R.id.buttonOk).performClick();
            assertTrue(battle.dialogView.isDialogVisible());
            assertEquals(run.map.getString(R.string.difficulty_changed), text(battle.dialogView, R.id.dialogText));
            // Cancel declines the restart, so the rest of the loss plays out in the same battle.
            battle.dialogView.findViewById(R.id.buttonCancel).performClick();
            // A share in mid-battle asks first, then sends the next frame's screenshot to a
            // photo app.
            ResolveInfo photos = new ResolveInfo();
            photos.activityInfo = new ActivityInfo();
            photos.activityInfo.packageName = "com.example.photos";
            photos.activityInfo.name = "com.example.photos.Share";
            // Registered on the map activity's package manager, and the intent is read from the
            // map's shadow, because the battle runs inside that activity.
            Shadows.shadowOf(run.map.getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), photos);
            battle.findViewById(R.id.shareButton).performClick();
            battle.dialogView.findViewById(R.id.buttonOk).performClick();
            // Frames must be drawn before the share is sent.
            frames(10);
            Intent share = Shadows.shadowOf(run.map).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
            // The NPC attacks, and hurts.
            int maxHp = battle.battleView.getSpeed();
            for (int i = 0; i < 60 && battle.battleView.getSpeed() == maxHp; i++) {
                dismissHint();
                frames(20);
            }
            assertTrue("no NPC attack", battle.battleView.getSpeed() < maxHp);
            // The potion button opens the potion picker on the healing potion; the player has none
            // left, so its button opens the store on it; back returns to the picker, which closes.
            battle.findViewById(R.id.potionButton).performClick();
            frames(20);
            // The picker is a phase of its own; closing it must return to PLAYER_READY.
            assertEquals(GamePhase.COMBAT_ITEM_PICKER_OPEN, battle.gamePhase);
            assertEquals(Consumable.getHealingPotion(), battle.carouselButton.getItem());
            view(R.id.carouselButton).performClick();
            frames(5);
            run.shoot("6-store-from-battle");
            // The store takes over the shared surface's renderer, and back must restore the very
            // same battle scene.
            assertTrue(run.surface.getRenderer() instanceof CarouselScene);
            run.map.onBackPressed();
            frames(20);
            assertSame(battle.battleScene, run.surface.getRenderer());
            view(R.id.carouselClose).performClick();
            frames(20);
            assertEquals(GamePhase.PLAYER_READY, battle.gamePhase);
            run.shoot("7-battle-hurt");
            // Only hints are dismissed here, with no attacks, so the foe is left to win within 300
            // rounds.
            for (int i = 0; i < 300 && battle.gamePhase != GamePhase.GAME_OVER; i++) {
                dismissHint();
                frames(20);
            }
            assertEquals(GamePhase.GAME_OVER, battle.gamePhase);
            run.stepUi(500);
            assertEquals(run.map.getString(R.string.defeat), text(battle.gameOverView, R.id.victoryDefeat));
            run.shoot("8-game-over-defeat");
            // Try again restarts the quest.
            run.whileGlThreadDraws(() -> battle.gameOverView.findViewById(R.id.buttonTryAgain).performClick());
            // A retry goes through PLAYER_READY just like a fresh start.
            for (int i = 0; i < 200 && battle.gamePhase != GamePhase.PLAYER_READY; i++) {
                run.frame();
            }
            assertEquals(GamePhase.PLAYER_READY, battle.gamePhase);
            // Back leaves the battle for the map once confirmed.
            leaveBattle();
            assertFalse(run.map.isOverlayVisible());

            // The counts are read after refreshAllFromDb, so they reflect what was stored: one win
            // and one loss.
            NetTestSupport.restartApp();
            Quest.refreshAllFromDb();
            assertEquals(1, quest.getVictories());
            assertEquals(1, quest.getDefeats());
            assertFalse(run.map.getMapData().getCastles().get(1).getQuest().isLocked());
            Sword sword = Sword.findById(ItemIds.SWORD_1);
            // refresh2 with a new Database reloads the sword, so 50 XP and level 2 are what the
            // win left in storage.
            sword.refresh2(new Database());
            assertEquals(50, sword.getXp());
            assertEquals(2, sword.getLevel());
        } finally {
            server.stop();
        }
    }

    /** Taps the castle and its quest panel's play button, and draws frames until the battle starts. */
    private void enterQuest(Castle castle) {
        run.tapCastle(castle);
        playQuest();
    }

    /** The map's Play button zooms to the next castle; its quest panel's play button starts it. */
    private void playNextCastle() {
        run.map.findViewById(R.id.playButton).performClick();
        // Allows up to 200 frames for the map's zoom to bring up the quest panel.
        for (int i = 0; i < 200 && !run.map.findViewById(R.id.doQuestButton).isShown(); i++) {
            run.frame();
        }
        playQuest();
    }

    /** Swipes, closing the hints on the way, until the foe falls and leaves its drop. */
    private void fightToDrop() {
        // While the special attack's tutorial is active, the gesture drawn is a half circle
        // instead of a swipe.
        for (int round = 0; round < 60 && battle.gamePhase != GamePhase.DROP; round++) {
            if (view(R.id.tutorialNext).isShown()) {
                view(R.id.tutorialNext).performClick();
            } else if (battle.hintView.isTutorialActive()) {
                halfCircle();
            } else {
                dismissHint();
                RaidFromMapTest.swipe(run, round);
            }
            frames(20);
        }
        assertEquals(GamePhase.DROP, battle.gamePhase);
    }

    /** The drop is collected by a tap; the next battle starts. */
    private void collectDrop() {
        tap(R.id.arcballController, 640, 360);
        // Hints are closed while waiting, since one shown here would pause the battle before the
        // next foe is ready.
        for (int i = 0; i < 200 && battle.gamePhase != GamePhase.PLAYER_READY; i++) {
            dismissHint();
            run.frame();
        }
    }

    /** The quest panel's play button, then frames until the battle starts. */
    private void playQuest() {
        run.map.findViewById(R.id.doQuestButton).performClick();
        for (int i = 0; i < 200 && battle.gamePhase != GamePhase.PLAYER_READY; i++) {
            run.frame();
        }
    }

    /** Back, then the confirm, leave the battle for the map. */
    private void leaveBattle() throws InterruptedException {
        run.map.onBackPressed();
        run.whileGlThreadDraws(() -> battle.dialogView.findViewById(R.id.buttonOk).performClick());
        frames(20);
    }

    /** A hint shown over the battle is closed with its OK. */
    private void dismissHint() {
        // Tutorial steps are left alone because they are advanced through tutorialNext or answered
        // with a gesture; OK is pressed only on a plain hint.
        if (battle.hintView.isShown() && !battle.hintView.isTutorialActive()) {
            battle.hintView.findViewById(R.id.buttonOk).performClick();
        }
    }

    private View view(int id) {
        return battle.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            run.frame();
        }
    }

    /**
     * Coordinates are in the view's pixels; 640, 360 is the centre of the 1280 by 720 mdpi screen
     * set by Config.
     */
    private void tap(int id, float x, float y) {
        RaidFromMapTest.tap(view(id), x, y);
    }

    /** Draws the stroke through the points (x, y pairs) on the gesture view. */
    private void stroke(float... xy) {
        View v = view(R.id.attackGestureView);
        // All events share one down time, and each point after the first is stamped i * 10 ms
        // later, so 20 points span 380 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            // The last pair sends ACTION_UP and the pairs between send ACTION_MOVE; with a single
            // pair only ACTION_DOWN is sent.
            int action = i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
        }
    }

    private void halfCircle() {
        // Twenty points as x, y pairs, so 40 floats.
        float[] xy = new float[40];
        for (int i = 0; i < 20; i++) {
            // a runs from 0 to π, so the path goes from (640, 560) through (940, 360) to (640,
            // 160): the right half of an ellipse around the screen centre, drawn from bottom to
            // top.
            double a = Math.PI * i / 19;
            xy[2 * i] = (float) (640 + 300 * Math.sin(a));
            xy[2 * i + 1] = (float) (360 + 200 * Math.cos(a));
        }
        stroke(xy);
    }
}

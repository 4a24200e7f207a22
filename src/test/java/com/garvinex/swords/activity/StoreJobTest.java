/*
 * Runs one long store session against the local server. It awards wallet and items directly in
 * game.db, opens the store from the map, and walks products by category buttons and wheel taps,
 * buying each one and checking balances read back from the database. The steps share the wallet,
 * so each expected balance depends on every purchase before it: 83 gold falls by 50, 5, 20 and 5
 * to 3, and 60 silver falls by 50 to 10. Both server properties must be set before launch; the
 * report one is cleared at the end.
 */
package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvinex.server.GameServerStub;
import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.OwnProcess;
import unnamed.CombatEnergy;
import unnamed.Consumable;
import unnamed.Database;
import unnamed.Element;
import unnamed.GameItem;
import unnamed.Gem;
import unnamed.ItemIds;
import unnamed.NtpClock;
import unnamed.ProductEntry;
import unnamed.PurchaseState;
import unnamed.ServerCall;
import unnamed.SwsNetwork;
import unnamed.VersionRecord;

/**
 * The store job from the map's Store button: the product carousel (category buttons, taps on the
 * wheel), a lightning upgrade bought and applied to the starter sword, a gem, an energy pack, a
 * potion bought with gold and one with silver, "need more gold" leading to a gold pack
 * whose real-money purchase ends unpaid through the billing stand-in, and a promo code that the
 * server stand-in refuses. Gold, silver and items are read back from game.db after each step.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StoreJobTest {

    private static VersionRecord counter(GameItem item) {
        // Uses a new Database on each call, so counts come from what is stored and not from
        // in-memory items.
        return new Database().getCounterTable().findItem(item);
    }

    private static int gold() { return counter(GameItem.getPrimaryInstance()).availableCount(); }

    private static int silver() { return counter(GameItem.getSecondaryInstance()).availableCount(); }

    private static int count(GameItem item) { return counter(item).availableCount(); }

    /** What quests would have left in game.db: gold, silver, a speed potion and a gem found. */
    public static void award(GameItem item, int n) {
        Database db = new Database();
        VersionRecord r = db.getCounterTable().findItem(item);
        // Adds to nAwarded and saves, then refresh2 lets the in-memory item pick up the change.
        r.nAwarded += n;
        db.getCounterTable().saveItem(r);
        item.refresh2(db);
    }

    private static void frames(MapRun run, int n) {
        for (int i = 0; i < n; i++) {
            run.frame();
        }
    }

    private static void click(MapRun run, int id) {
        run.map.storeOverlay.findViewById(id).performClick();
        // 20 frames, one simulated second, so the overlay settles before the next read.
        frames(run, 20);
    }

    /** Taps the wheel at a fraction of its width (a neighbour of the middle), then lets it settle. */
    private static void tapCarousel(MapRun run, float fraction) {
        View wheel = run.map.storeOverlay.findViewById(R.id.carouselView);
        // The horizontal position is the given fraction of the wheel's width, centred vertically;
        // 0.25 lands left of the middle and 0.75 right of it.
        float x = wheel.getWidth() * fraction, y = wheel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point, with no movement between them.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(run, 20);
    }

    private static String text(MapRun run, int id) {
        return ((TextView) run.map.storeOverlay.findViewById(id)).getText().toString();
    }

    /** How many of this upgrade game.db holds bought and not yet applied. */
    private static int unusedUpgrades(ProductEntry upgrade) {
        return new Database().getStatTable().getOrDefault(upgrade.getId()).nUnused;
    }

    private static boolean dialogShown(MapRun run) {
        return run.map.storeOverlay.findViewById(R.id.dialogTwoButtonView).getVisibility() == View.VISIBLE;
    }

    /** The speed potion, three to the right of the potions' middle (the defense pack). */
    private static void toSpeedPotion(MapRun run) {
        click(run, R.id.potionCategoryButton);
        // The asserts before and after the taps pin both ends, so a change in the wheel's order
        // fails here.
        assertEquals(ProductEntry.defensePack.getName(), text(run, R.id.productTitle));
        for (int i = 0; i < 3; i++) {
            tapCarousel(run, 0.75f);
        }
        assertEquals(ProductEntry.speedPotion1.getName(), text(run, R.id.productTitle));
    }

    @Test
    public void storeFromTheMap() throws Exception {
        GameServerStub server = GameServerStub.start(0);
        System.setProperty(ServerCall.SERVER_URL_PROPERTY, server.getBaseUrl());
        System.setProperty(SwsNetwork.BASE_URL_PROPERTY, server.getReportBaseUrl());
        try {
            MapRun run = MapRun.launch().toMap(null).pastUpdateCheck();
            // the start has bound the billing service, so multiplayer is open
            assertEquals(JoinStatus.OK, run.map.getLobbyStatus());
            Consumable speedPotion = Consumable.getSpeedPotion();
            Gem gem = Gem.getByKey(Gem.GEM_KEY_1);
            // 83 gold and 60 silver keep every purchase below affordable until the last speed
            // potion, when 3 gold are left against a price of 5.
            award(GameItem.getPrimaryInstance(), 83);
            award(GameItem.getSecondaryInstance(), 60);
            award(speedPotion, 1);
            award(gem, 1);
            // potions and gems are found by their items.csv labels
            assertSame(speedPotion, ProductEntry.speedPotion1.getSource());
            assertSame(gem, ProductEntry.gemOne.getSource());

            // the map's Store button opens the store; the wheel settles on a product
            run.map.findViewById(R.id.storeButton).performClick();
            frames(run, 30);
            assertTrue(run.map.storeOverlay.isShown());
            assertFalse(text(run, R.id.productTitle).isEmpty());
            // The wallet text shows the awarded 83 before any purchase.
            assertEquals("83", text(run, R.id.userGold));

            // the lightning upgrade, left of the upgrades' middle, costs 50; the store then offers
            // the swords it can upgrade, and the starter sword takes it
            click(run, R.id.upgradeCategoryButton);
            tapCarousel(run, 0.25f);
            ProductEntry lightning = ProductEntry.lightningUpgrade;
            assertEquals(lightning.getName(), text(run, R.id.productTitle));
            // Buy, then confirm; 83 − 50 leaves 33.
            click(run, R.id.buyButton);
            click(run, R.id.buttonOk);
            assertEquals(33, gold());
            assertEquals(1, unusedUpgrades(lightning));
            // While an unused upgrade is held, the buy button shows the upgrade label, and its
            // next click applies the upgrade.
            assertEquals(run.map.getString(R.string.upgrade), text(run, R.id.buyButton));
            click(run, R.id.buyButton);
            // its special attack's cooldown drops from 6 to 4
            assertTrue(text(run, R.id.dialogText).endsWith(": 4"));
            click(run, R.id.buttonOk);
            // Applying uses up the one held upgrade and writes the effect onto the starter sword's
            // record.
            assertEquals(0, unusedUpgrades(lightning));
            VersionRecord sword = counter(ItemIds.findById2(ItemIds.SWORD_1));
            assertEquals(Element.LIGHTNING.getValue(), sword.customEffect);
            assertEquals(2, sword.customCooldownR);

            // a gem the player has found, 5 gold; two to its left, 10 energy for 20 gold
            click(run, R.id.gemCategoryButton);
            assertEquals(ProductEntry.gemOne.getName(), text(run, R.id.productTitle));
            click(run, R.id.buyButton);
            // 33 − 5 = 28 gold, and the awarded gem plus the one bought makes 2.
            click(run, R.id.buttonOk);
            assertEquals(28, gold());
            assertEquals(2, count(gem));
            GameItem energy = CombatEnergy.getInstance();
            // the meter has regenerated to its cap; a purchase stores that with the 10 bought
            int meter = energy.getNUnusedAt(NtpClock.getNetworkTime());
            // Two taps left of the middle move from the gem to the energy pack.
            tapCarousel(run, 0.25f);
            tapCarousel(run, 0.25f);
            assertEquals(ProductEntry.energyPack10.getName(), text(run, R.id.productTitle));
            click(run, R.id.buyButton);
            click(run, R.id.buttonOk);
            // 28 − 20 leaves 8.
            assertEquals(8, gold());
            // The count is the capped meter reading taken before the purchase plus the 10 bought.
            assertEquals(meter + 10, count(energy));

            // a potion for gold: a speed potion costs 5
            toSpeedPotion(run);
            click(run, R.id.buyButton);
            // A two-button dialog asks for confirmation before the purchase goes through.
            assertTrue(dialogShown(run));
            click(run, R.id.buttonOk);
            // 8 − 5 = 3 gold, and the awarded potion plus this one makes 2.
            assertEquals(3, gold());
            assertEquals(2, count(speedPotion));

            // a potion for silver: the ultra block potion, left of the middle, costs 50
            ProductEntry block = ProductEntry.ultraBlockPotion1;
            // Counted beforehand, so the check below only has to see the one added.
            int blocks = count(block.getSource());
            click(run, R.id.potionCategoryButton);
            tapCarousel(run, 0.25f);
            assertEquals(block.getName(), text(run, R.id.productTitle));
            click(run, R.id.buyButton);
            click(run, R.id.buttonOk);
            // Paid in silver only: 60 − 50 = 10, and gold stays at 3.
            assertEquals(10, silver());
            assertEquals(3, gold());
            assertEquals(blocks + 1, count(block.getSource()));

            // 3 gold left: "need 2 more gold" offers the gold packs, whose purchase ends unpaid
            toSpeedPotion(run);
            click(run, R.id.buyButton);
            // The speed potion costs 5 and 3 gold remain, so the shortfall in the message is 2.
            assertTrue(text(run, R.id.dialogText).contains("2"));
            click(run, R.id.buttonOk);
            View window = run.map.storeOverlay.findViewById(R.id.buyGoldWindow);
            assertEquals(View.VISIBLE, window.getVisibility());
            // This is the buy button inside the gold window, not the store's own buyButton.
            window.findViewById(R.id.buyButton).performClick();
            frames(run, 20);
            // the billing stand-in's purchase flow ends cancelled, unpaid
            assertEquals(run.map.getString(R.string.purchase_failed_try_again), text(run, R.id.dialogText));
            click(run, R.id.buttonOk);
            assertEquals(3, gold());
            assertEquals(2, count(speedPotion));
            // The failed purchase leaves no order pending in the track table.
            assertTrue(new Database().getTrackTable().getByState(PurchaseState.PENDING).isEmpty());

            // a promo code the server doesn't know is refused; the wallet stays as it was
            click(run, R.id.buttonPromoCode);
            ((EditText) run.map.storeOverlay.findViewById(R.id.editPromoCode)).setText("NOSUCHCODE");
            click(run, R.id.promoCodeOk);
            // The server answers off the main thread, so this waits up to 100 rounds of 20 ms real
            // time plus one frame for the dialog.
            for (int i = 0; i < 100 && !dialogShown(run); i++) {
                Thread.sleep(20);
                run.frame();
            }
            // The refusal message names the code that was entered.
            assertTrue(text(run, R.id.dialogText).contains("NOSUCHCODE"));
            click(run, R.id.buttonOk);
            assertEquals(3, gold());
            assertEquals(10, silver());
            run.shoot("store");
        } finally {
            // The server is stopped and the report property cleared in finally, whichever step
            // fails.
            server.stop();
            System.clearProperty(SwsNetwork.BASE_URL_PROPERTY);
        }
    }
}

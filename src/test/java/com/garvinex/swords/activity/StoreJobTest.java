package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.OwnProcess;
import unnamed.Consumable;
import unnamed.Database;
import unnamed.GameItem;
import unnamed.InAppBillingStandIn;
import unnamed.Gem;
import unnamed.ProductEntry;
import unnamed.PurchaseState;
import unnamed.ServerCall;
import unnamed.SwsNetwork;
import unnamed.VersionRecord;

/**
 * The store job from the map's Store button: the product carousel (category buttons, taps on the
 * wheel), a potion bought with gold and one with silver, "need more gold" leading to a gold pack
 * whose real-money purchase ends unpaid through the billing stand-in, and a promo code that the
 * server stand-in refuses. Gold, silver and items are read back from game.db after each step.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StoreJobTest {

    private static VersionRecord counter(GameItem item) {
        return new Database().getCounterTable().findItem(item);
    }

    private static int gold() { return counter(GameItem.getPrimaryInstance()).availableCount(); }

    private static int silver() { return counter(GameItem.getSecondaryInstance()).availableCount(); }

    private static int count(GameItem item) { return counter(item).availableCount(); }

    /** What quests would have left in game.db: gold, silver, a speed potion found. */
    public static void award(GameItem item, int n) {
        Database db = new Database();
        VersionRecord r = db.getCounterTable().findItem(item);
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
        frames(run, 20);
    }

    /** Taps the wheel at a fraction of its width (a neighbour of the middle), then lets it settle. */
    private static void tapCarousel(MapRun run, float fraction) {
        View wheel = run.map.storeOverlay.findViewById(R.id.carouselView);
        float x = wheel.getWidth() * fraction, y = wheel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(run, 20);
    }

    private static String text(MapRun run, int id) {
        return ((TextView) run.map.storeOverlay.findViewById(id)).getText().toString();
    }

    private static boolean dialogShown(MapRun run) {
        return run.map.storeOverlay.findViewById(R.id.dialogTwoButtonView).getVisibility() == View.VISIBLE;
    }

    /** The speed potion, three to the right of the potions' middle (the defense pack). */
    private static void toSpeedPotion(MapRun run) {
        click(run, R.id.potionCategoryButton);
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
        // the Play Store's billing service is the stand-in on this host
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("billing", "standin"), new InAppBillingStandIn());
        try {
            MapRun run = MapRun.launch().toMap(null).pastUpdateCheck();
            Consumable speedPotion = Consumable.getSpeedPotion();
            award(GameItem.getPrimaryInstance(), 8);
            award(GameItem.getSecondaryInstance(), 60);
            award(speedPotion, 1);
            // potions and gems are found by their items.csv labels
            assertSame(speedPotion, ProductEntry.speedPotion1.getSource());
            assertSame(Gem.getByKey(Gem.GEM_KEY_1), ProductEntry.gemOne.getSource());

            // the map's Store button opens the store; the wheel settles on a product
            run.map.findViewById(R.id.storeButton).performClick();
            frames(run, 30);
            assertTrue(run.map.storeOverlay.isShown());
            assertFalse(text(run, R.id.productTitle).isEmpty());
            assertEquals("8", text(run, R.id.userGold));

            // a potion for gold: a speed potion costs 5
            toSpeedPotion(run);
            click(run, R.id.buyButton);
            assertTrue(dialogShown(run));
            click(run, R.id.buttonOk);
            assertEquals(3, gold());
            assertEquals(2, count(speedPotion));

            // a potion for silver: the ultra block potion, left of the middle, costs 50
            ProductEntry block = ProductEntry.ultraBlockPotion1;
            int blocks = count(block.getSource());
            click(run, R.id.potionCategoryButton);
            tapCarousel(run, 0.25f);
            assertEquals(block.getName(), text(run, R.id.productTitle));
            click(run, R.id.buyButton);
            click(run, R.id.buttonOk);
            assertEquals(10, silver());
            assertEquals(3, gold());
            assertEquals(blocks + 1, count(block.getSource()));

            // 3 gold left: "need 2 more gold" offers the gold packs, whose purchase ends unpaid
            toSpeedPotion(run);
            click(run, R.id.buyButton);
            assertTrue(text(run, R.id.dialogText).contains("2"));
            click(run, R.id.buttonOk);
            View window = run.map.storeOverlay.findViewById(R.id.buyGoldWindow);
            assertEquals(View.VISIBLE, window.getVisibility());
            window.findViewById(R.id.buyButton).performClick();
            frames(run, 20);
            // the billing stand-in's purchase flow ends cancelled, unpaid
            assertEquals(run.map.getString(R.string.purchase_failed_try_again), text(run, R.id.dialogText));
            click(run, R.id.buttonOk);
            assertEquals(3, gold());
            assertEquals(2, count(speedPotion));
            assertTrue(new Database().getTrackTable().getByState(PurchaseState.PENDING).isEmpty());

            // a promo code the server doesn't know is refused; the wallet stays as it was
            click(run, R.id.buttonPromoCode);
            ((EditText) run.map.storeOverlay.findViewById(R.id.editPromoCode)).setText("NOSUCHCODE");
            click(run, R.id.promoCodeOk);
            for (int i = 0; i < 100 && !dialogShown(run); i++) {
                Thread.sleep(20);
                run.frame();
            }
            assertTrue(text(run, R.id.dialogText).contains("NOSUCHCODE"));
            click(run, R.id.buttonOk);
            assertEquals(3, gold());
            assertEquals(10, silver());
            run.shoot("store");
        } finally {
            server.stop();
            System.clearProperty(SwsNetwork.BASE_URL_PROPERTY);
        }
    }
}

package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import unnamed.ConfigTable;
import unnamed.Database;
import unnamed.GameItem;
import unnamed.InAppBillingStandIn;
import unnamed.ItemIds;
import unnamed.ProductEntry;
import unnamed.PurchaseState;
import unnamed.VersionRecord;

/**
 * The store job from the map: buy with gold, not enough gold, buy with silver, upgrade a sword, a
 * real-money purchase that ends unpaid and a refused promo code; gold, silver and items are read
 * back from the database after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {

    private static VersionRecord counter(GameItem item) {
        return new Database().getCounterTable().findItem(item);
    }

    private static int gold() { return counter(GameItem.getPrimaryInstance()).availableCount(); }

    private static int silver() { return counter(GameItem.getSecondaryInstance()).availableCount(); }

    private static void award(GameItem item, int n) {
        Database db = new Database();
        db.beginTransaction();
        try {
            VersionRecord r = db.getCounterTable().findItem(item);
            r.nAwarded += n;
            db.getCounterTable().saveItem(r);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Draws the store's frames for the given seconds, as the GL thread would. */
    private static void frames(SwMap3D map, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            map.storeOverlay.getRenderer().drawFrame();
        }
        idle();
    }

    private static void click(SwMap3D map, int id) {
        map.storeOverlay.findViewById(id).performClick();
        idle();
    }

    @Test
    public void storeFromTheMap() throws Exception {
        ConfigTable.handIn();
        // the Play Store's billing service is the stand-in on this host
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("billing", "standin"), new InAppBillingStandIn());
        ActivityController<SwMap3D> controller = Robolectric.buildActivity(SwMap3D.class).setup();
        SwMap3D map = controller.get();
        award(GameItem.getPrimaryInstance(), 20);
        award(GameItem.getSecondaryInstance(), 100);
        int gold0 = gold(), silver0 = silver();

        // buy with gold: a speed potion costs 5 gold
        ProductEntry potion = ProductEntry.speedPotion1;
        int potions0 = counter(potion.getSource()).availableCount();
        map.storeOverlay.setProduct(potion);
        map.openStore();
        idle();
        click(map, R.id.buyButton);
        click(map, R.id.buttonOk);
        assertEquals(gold0 - 5, gold());
        assertEquals(potions0 + 1, counter(potion.getSource()).availableCount());

        // not enough gold: 10 energy cost 20 gold, so "need more gold" and nothing changes
        map.storeOverlay.hide();
        int energy0 = counter(ProductEntry.energyPack10.getSource()).availableCount();
        map.storeOverlay.setProduct(ProductEntry.energyPack10);
        map.openStore();
        idle();
        click(map, R.id.buyButton);
        assertEquals(View.VISIBLE, map.storeOverlay.findViewById(R.id.dialogTwoButtonView).getVisibility());
        click(map, R.id.buttonCancel);
        assertEquals(gold0 - 5, gold());
        assertEquals(energy0, counter(ProductEntry.energyPack10.getSource()).availableCount());

        // buy with silver: a health potion costs 15 silver
        map.storeOverlay.hide();
        map.storeOverlay.setProduct(ProductEntry.healthPotion1);
        map.openStore();
        idle();
        click(map, R.id.buyButton);
        click(map, R.id.buttonOk);
        assertEquals(silver0 - 15, silver());

        // upgrade a sword: buy the lightning upgrade (50 gold), then the buy button upgrades the
        // sword the weapon carousel settles on
        award(GameItem.getPrimaryInstance(), 50);
        map.storeOverlay.hide();
        map.storeOverlay.setProduct(ProductEntry.lightningUpgrade);
        map.openStore();
        idle();
        click(map, R.id.buyButton);
        click(map, R.id.buttonOk);
        assertEquals(gold0 - 5, gold());
        assertEquals(1, ProductEntry.lightningUpgrade.getOwnedCount());
        frames(map, 3);
        click(map, R.id.buyButton);
        assertEquals(0, ProductEntry.lightningUpgrade.getOwnedCount());
        int reduced = 0;
        for (ItemIds sword : ItemIds.getAllSwords2()) {
            reduced += counter(sword).customCooldownR;
        }
        assertEquals(2, reduced);
        click(map, R.id.buttonOk);

        // real money: the purchase flow ends unpaid, nothing is granted or queued
        map.storeOverlay.hide();
        map.storeOverlay.setProduct(ProductEntry.goldPack100);
        map.openStore();
        controller.pause().resume(); // the store binds the billing service on resume
        Thread.sleep(1000);
        idle();
        map.storeOverlay.findViewById(R.id.buyGoldWindow).findViewById(R.id.buyButton).performClick();
        idle();
        assertEquals(gold0 - 5, gold());
        assertTrue(new Database().getTrackTable().getByState(PurchaseState.PENDING).isEmpty());

        // promo code: a code the server does not know is refused, the wallet stays as it was
        click(map, R.id.buttonPromoCode);
        ((EditText) map.storeOverlay.findViewById(R.id.editPromoCode)).setText("NOSUCHCODE");
        click(map, R.id.promoCodeOk);
        Thread.sleep(2000);
        idle();
        assertEquals(View.VISIBLE, map.storeOverlay.findViewById(R.id.dialogTwoButtonView).getVisibility());
        assertEquals(gold0 - 5, gold());
        assertEquals(silver0 - 15, silver());
    }
}

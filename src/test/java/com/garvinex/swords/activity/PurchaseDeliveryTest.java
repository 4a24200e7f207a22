/*
 * Inserts PENDING purchase rows straight into the track table and calls the store overlay's
 * deliverPurchases with a one-item pack. Gold and the row's state are read back through fresh
 * Database objects after each call.
 */
package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.OwnProcess;
import unnamed.Database;
import unnamed.ProductEntry;
import unnamed.PurchaseState;

/**
 * A verified real-money order is credited only from its PENDING row, only when the row's totals
 * match the products, and never twice.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class PurchaseDeliveryTest {

    private static int gold() {
        return new Database().getCounterTable().getGoldItem().availableCount();
    }

    private static void pending(String order, int silver, int gold) {
        // A PENDING row with the given silver and gold totals; its other fields are fixed.
        new Database().getTrackTable().insertPurchase(order, null, PurchaseState.PENDING, 1L, silver, gold, null);
    }

    private static PurchaseState state(String order) {
        return new Database().getTrackTable().getById(order).state;
    }

    @Test
    public void creditsMatchingPendingOrderOnce() throws Exception {
        SwMap3D map = MapRun.launch().map;
        ArrayList<ProductEntry> pack = new ArrayList<>(Arrays.asList(ProductEntry.goldPack30));
        int gold0 = gold();

        pending("order-1", 0, 30);
        map.storeOverlay.deliverPurchases(pack, "order-1");
        // A 30-gold row against goldPack30 matches, so gold rises by 30 and the row becomes
        // PURCHASED.
        assertEquals(gold0 + 30, gold());
        assertEquals(PurchaseState.PURCHASED, state("order-1"));

        // The row is no longer PENDING, so delivering again leaves gold at gold0 + 30.
        map.storeOverlay.deliverPurchases(pack, "order-1");
        assertEquals(gold0 + 30, gold());

        pending("order-2", 0, 100);
        // The row claims 100 gold but the pack gives 30, so nothing is credited and the row is
        // marked ERROR.
        map.storeOverlay.deliverPurchases(pack, "order-2");
        assertEquals(gold0 + 30, gold());
        assertEquals(PurchaseState.ERROR, state("order-2"));
    }
}

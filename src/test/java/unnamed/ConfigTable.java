/*
 * Builds one row per public static field of AppConstants through reflection and hands each to a
 * TableLoadListener, the same way a CSV load would. The number in each row is read from the
 * private key field of the object the constant holds. handIn calls loadTable before it builds the
 * listener, so the registry list that the listener writes into already exists. Field names that
 * match KEY_ followed by digits, and the names in CHECK_KEYS, are skipped.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hands the game the values of AppConstants' configuration table, which the product keeps hidden
 * and whose assets are not in the tree: after the application's onCreate has run loadTable, a row
 * per key goes through the table's own path (TableLoadListener with the registry's list), as the
 * absent CSV would. Each value is made from its key, "@NAME@", which serves as label, SKU and
 * field name alike. The numbered keys that no code reads get no row, nor do the keys that a
 * licence, signature, tamper or purchase-verification check reads: those checks keep the outcome
 * they have without the table. The start command and every test that runs the game call it first.
 */
public final class ConfigTable {
    /**
     * Names are compared with contains, so a key is skipped only when its field name matches
     * exactly, case included.
     */
    private static final List<String> CHECK_KEYS = Arrays.asList("config", "checksumSeed",
            "primaryMatcher", "secondaryMatcher", "appInfo", "CLONE_MARKER_KEY",
            "WATCHED_PRODUCT_KEY", "PLAY_STORE_PACKAGE");

    private ConfigTable() {
    }

    public static void handIn() throws Exception {
        AppConstants.loadTable();
        // The cast is unchecked, so if the registry holds anything other than an ArrayList under
        // this id, the cast throws a ClassCastException here.
        TableLoadListener rows = new TableLoadListener((ArrayList) Registry.get(-1277925861560774431L));
        // setAccessible lets getInt read this private field from each constant's value in the loop
        // below.
        Field key = AppConstants.class.getDeclaredField("key");
        key.setAccessible(true);
        for (Field f : AppConstants.class.getFields()) {
            String name = f.getName();
            // matches tests the whole name, so KEY_12 is skipped but KEY_12A still gets a row.
            if (Modifier.isStatic(f.getModifiers()) && !name.matches("KEY_\\d+") && !CHECK_KEYS.contains(name)) {
                // The first cell is the key number as decimal text and the second is the label.
                // The listener's first argument is given as null.
                rows.onRow(null, new String[] { String.valueOf(key.getInt(f.get(null))), "@" + name + "@" });
            }
        }
    }
}

/*
 * Registers shared objects and key links in Registry at startup. apply must run before any reader
 * looks these keys up, because readers find only what was stored. The objects are created fresh on
 * each call.
 */
package unnamed;

import java.util.HashMap;

/**
 * Fills the registry entries that the game's tables read from the first item load on: the
 * checksum generator behind ObfuscatedIntList, the zeroed int-list factory whose subLists back
 * item stats, product values and energy cells, and the map of pending purchases. SeedTrackingRandom
 * creates the first two the same way; here they are stored under the keys the readers use. It
 * also links the keys of the game's own writers to those of their readers, so that what a writer
 * stores (hashed) is the object its readers find: the string codec of ScrambledList.init, which
 * is the template of every Registry.matches entry, the device id hash (the salt of DbTable and
 * Database), the database track id, the account-disabled message, and the outcome of the update
 * check that PromptScheduler stores, which BattleScene and CarouselScene read before they start.
 */
public final class StartupHooks {
    private StartupHooks() {
    }

    public static void apply() {
        // ObfuscatedIntList.nextSeed draws its checksum from this generator.
        Registry.putKeyed(3873692604880120641L, new HashingRandom());
        // The zeroed int-list factory named in the class doc, created here rather than by any
        // reader.
        Registry.putKeyed(-3299789141572873167L, new ObfuscatedIntList(0));
        // The pending-purchases map starts empty; it is a plain HashMap with no locking of its
        // own.
        Registry.putKeyed(-4290211327286707713L, new HashMap<Object, Object>());
        // The signatures map StoreScreen hands to SignedDataClient with a promo code.
        Registry.putKeyed(4484097508673876243L, new HashMap<Object, Object>());
        // Writer key first, then the keys its readers use.
        Registry.link(-3834297540910449897L, -3834297540910449897L, -1277925861560774431L);
        Registry.link(3748854003142824175L, -9075471316439906063L);
        Registry.link(1757298827217496166L, 8736700117719943692L);
        Registry.link(4012241996240909241L, 1202093503302502617L);
        Registry.link(-860430098123306721L, 2017638743481057213L);
    }
}

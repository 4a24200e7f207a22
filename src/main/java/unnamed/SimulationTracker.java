/*
 * Stores SimulationCache objects in a hash map keyed by BattleKey. Each getter fills a reused
 * probe key, so a lookup allocates nothing. Only on a miss does it build and initialize a cache
 * and store it under a fresh key made from that cache.
 */
package unnamed;

import java.util.HashMap;

/**
 * Keeps the simulation caches of one quest search: one per battle, side and user weapon, so
 * each attack result is computed once.
 */
final class SimulationTracker {
    private final HashMap<BattleKey, SimulationCache> caches = new HashMap<BattleKey, SimulationCache>();
    /**
     * Mutated on every lookup and never stored in the map, because a stored key must not change
     * afterwards.
     */
    private final BattleKey probe = new BattleKey();

    /** The user's attacks on the opponent. */
    SimulationCache getCache(Battle battle, BaseWeapon userWeapon, Animator opponent) {
        probe.set(battle, true, userWeapon, opponent);
        SimulationCache cache = caches.get(probe);
        if (cache == null) {
            cache = new SimulationCache();
            cache.initFromUser(battle, userWeapon, opponent);
            // The stored key is built from the cache, not from the probe, so later probe.set calls
            // cannot alter a key already in the map.
            caches.put(new BattleKey(cache), cache);
        }
        return cache;
    }

    /** The opponent's attacks on the user. */
    SimulationCache getDamageModel(Battle battle, Animator opponent, BattleView battleView, BaseWeapon userWeapon) {
        // false marks the opponent side, which keeps these caches apart from getCache's for the
        // same battle, weapon and opponent. battleView is not part of the key, so a model built
        // with one view is returned for any other.
        probe.set(battle, false, userWeapon, opponent);
        SimulationCache cache = caches.get(probe);
        if (cache == null) {
            cache = new SimulationCache();
            cache.initFromOpponent(battle, opponent, battleView, userWeapon);
            caches.put(new BattleKey(cache), cache);
        }
        return cache;
    }
}

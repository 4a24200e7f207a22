/*
 * Package-wide static counters with no instances: reset zeroes all three, and summary renders
 * them, for example "attacks 4 hits 1 blocks 2".
 */
package unnamed;

/**
 * Counts of the NPC's exchanges in the current battle, written by ActionController and reset when
 * a battle starts.
 */
public final class HitStats {

	/** attacks the NPC started, attacks of it that hit the player, player attacks it blocked */
	static int npcAttacks, npcHits, npcBlocks;

	private HitStats() {
	}

	public static void reset() {
		npcAttacks = 0;
		npcHits = 0;
		npcBlocks = 0;
	}

	public static String summary() {
		return "attacks " + npcAttacks + " hits " + npcHits + " blocks " + npcBlocks;
	}
}

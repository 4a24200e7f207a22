/*
 * Builds raid rewards and boss setups. The static block fills both opponent lists once, when the
 * class loads. The armor mask lists come from a bitmask walk over piece combinations. Each tier
 * method draws a Drop from the shared Random and converts it to the server form through toServer.
 */
package unnamed;

import com.garvinex.common.json.SwServerDrop;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

/**
 * Builds the last-battle drops of challenge quests, from the grand boss's down to tier 3, and the
 * raid bosses' runes and armor choices.
 */
final class RaidFactory {
    /**
     * Shared by all tier methods and created without a seed, so the drops differ between runs.
     */
    private static final Random random = new Random();

    /** One single-rune raider per playable aspect. */
    static final List<Raider> primaryOpponents = new ArrayList<>();
    /** The primary raiders plus a two-rune raider per aspect: it and the aspect it beats. */
    static final List<Raider> allOpponents = new ArrayList<>();

    static {
        for (Aspect aspect : Aspect.getPlayableValues()) {
            primaryOpponents.add(new Raider(ElementSet.of(aspect)));
        }
        // Copying the primary raiders first keeps them at the front of allOpponents, ahead of the
        // two-rune raiders added below.
        allOpponents.addAll(primaryOpponents);
        for (Aspect aspect : Aspect.getPlayableValues()) {
            allOpponents.add(new Raider(ElementSet.of(aspect, aspect.getStronger())));
        }
    }

    /** A shielded boss wears one shield piece alone. */
    static final List<Long> singleArmorMasks = getArmorVsAttackPattern(Zone.allZones(), 1, 1);
    /** Any other boss wears two pieces, no shield. */
    static final List<Long> combinedArmorMasks = getArmorVsAttackPattern(Zone.allZones(), 2, 0);
    static final long poleynMask = ArmorPiece.toBitmask(EnumSet.of(ArmorPiece.PoleynR, ArmorPiece.PoleynL));

    private RaidFactory() {}

    /** Grand boss: gold. */
    static SwServerDrop buildReallyAwesomeDrop() {
        return toServer(Drop.goldDrop(1));
    }

    /** Speed, spectral or multi-rune boss. */
    static SwServerDrop buildTier1Drop() {
        return toServer(Drop.randomHighSilver(random));
    }

    static SwServerDrop buildTier2Drop() {
        return toServer(Drop.randomMidSilver(random));
    }

    static SwServerDrop buildTier3Drop() {
        return toServer(Drop.randomLowSilver(random));
    }

    /**
     * Every armor of pattern pieces, shieldCount of them shields, where each piece covers at least
     * one attacked zone (unmirrored view); as ArmorPiece bitmasks.
     */
    static List<Long> getArmorVsAttackPattern(EnumSet<Zone> attack, int pattern, int shieldCount) {
        // One bit per ArmorPiece that touches any attacked zone, in the bit layout
        // ArmorPiece.toBitmask assigns; zero when no piece qualifies.
        long candidates = 0;
        for (ArmorPiece piece : ArmorPiece.values()) {
            if (Zone.anyMatch(piece.getZones(false), attack)) candidates |= ArmorPiece.toBitmask(EnumSet.of(piece));
        }
        long shields = ArmorPiece.toBitmask(ArmorPiece.shieldPieces);
        List<Long> masks = new ArrayList<>();
        // Walks every non-empty subset of the candidate bits.
        for (long mask = candidates; mask != 0; mask = (mask - 1) & candidates) {
            // Example: candidates 0b101 visits 101, 100 and 001. With pattern 2 and shieldCount 0,
            // only 101 is kept, and only if neither bit is a shield. With no candidates the loop
            // never runs and the list is empty.
            if (Long.bitCount(mask) == pattern && Long.bitCount(mask & shields) == shieldCount) masks.add(mask);
        }
        return masks;
    }

    private static SwServerDrop toServer(Drop drop) {
        SwServerDrop result = new SwServerDrop();
        // Only the drop's type code and count reach the server object.
        result.type = drop.type.code;
        result.count = drop.count;
        return result;
    }
}

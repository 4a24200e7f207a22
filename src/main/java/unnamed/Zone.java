/*
 * Body zones, each holding a one-bit mask 1 << n from its constructor argument: HEAD 1, TORSO 2,
 * L_SIDE 16, R_SIDE 32, L_LEG 64 and R_LEG 128. Zones parse from their decimal mask, mirror left
 * and right, and group into EnumSets that ArmorPiece uses.
 */
package unnamed;

import java.util.Collection;
import java.util.EnumSet;

public enum Zone {
    HEAD(0),
    TORSO(1),
    L_SIDE(4),
    R_SIDE(5),
    L_LEG(6),
    R_LEG(7);

    private static Logger log =  new Logger(Zone.class);

    /**
     * Parses a decimal mask and needs an exact match: "16" gives L_SIDE, "4" throws
     * IllegalArgumentException, and non-digits throw NumberFormatException.
     */
    public static Zone fromSerialized(String code) {
        int zoneMask = Integer.parseInt(code);
        for(Zone zone : Zone.values()) {
            if(zone.bitmask == zoneMask) {
                return zone;
            }
        }

        throw new IllegalArgumentException("Could not deserialize zone " + code);
    }

    public static EnumSet<Zone> newEmptySet() {
        return EnumSet.noneOf(Zone.class);
    }

    public static EnumSet<Zone> allZones() {
        return EnumSet.allOf(Zone.class);
    }

    /**
     * These are shared mutable sets; ArmorPiece.ShieldL stores leftSideTorso itself as its zones.
     */
    public static final EnumSet<Zone> leftSideTorso = EnumSet.of(L_SIDE, TORSO);

    public static final EnumSet<Zone> leftSideLeg = EnumSet.of(L_SIDE, L_LEG);
    public static final EnumSet<Zone> rightSideLeg = EnumSet.of(R_SIDE, R_LEG);

    private int bitmask;

    /**
     * EnumSet drops duplicates, so {L_SIDE, R_SIDE} mirrors to the same two zones, and empty input
     * gives an empty set.
     */
    public static EnumSet<Zone> mirrorAll(Collection<Zone> zones) {
        EnumSet<Zone> out = newEmptySet();
        for(Zone zone : zones) {
            out.add(zone.mirror());
        }
        return out;
    }

    /**
     * Stops at the first zone found in locs; an empty zones set gives false.
     */
    public static boolean anyMatch(EnumSet<Zone> zones, EnumSet<Zone> locs) {
        boolean anyMatch = false;
        for (Zone zone : zones) {
            if (locs.contains(zone)) {
                anyMatch = true;
                break;
            }
        }
        return anyMatch;
    }

    Zone(int bitmatch) {
        this.bitmask = 1 << bitmatch;
    }

    /**
     * Swaps left and right; HEAD and TORSO fall past the switch and map to themselves.
     */
    public Zone mirror() {
        switch (this) {
            case L_LEG:
                return R_LEG;
            case R_LEG:
                return L_LEG;
            case L_SIDE:
                return R_SIDE;
            case R_SIDE:
                return L_SIDE;
        }

        return this;
    }
}

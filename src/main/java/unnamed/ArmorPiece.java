/*
 * Defines armor pieces, each with a fixed id, body zones and naming data worked out once in the
 * constructor. A trailing R or L in the constant's name sets the side, and the side feeds the
 * skeleton name, the base model name and the model file name. Sets of pieces convert to and from a
 * long bitmask keyed by id. getZones returns either the stored zones or their left-right mirror,
 * which Zone.mirrorAll computes at construction.
 */
package unnamed;

import java.util.EnumSet;

public enum ArmorPiece
{
    PauldronR("TopShoulderPad", Zone.R_SIDE, true, 1),
    PauldronL("TopShoulderPad", Zone.L_SIDE, true, 2),
    BracerR("Forearm", Zone.R_SIDE, true, 3),
    BracerL("Forearm", Zone.L_SIDE, true, 4),
    GreaveR("Calf", Zone.R_LEG, true, 5),
    GreaveL("Calf", Zone.L_LEG, true, 6),

    PoleynR("Calf", Zone.R_LEG, true, 7),
    PoleynL("Calf", Zone.L_LEG, true, 8),

    Helmet("Head", Zone.HEAD, false, 9),

    ShieldL("Shield", Zone.leftSideTorso, false, 10);

    /**
     * Holds only ShieldL, the one constant whose lowercased name contains "shield".
     */
    public static EnumSet<ArmorPiece> shieldPieces = EnumSet.of(ShieldL);
    // pieces whose model always uses the "_A" variant
    private static EnumSet<ArmorPiece> fixedSuffixPieces = EnumSet.of(GreaveR, GreaveL, PoleynR, PoleynL, Helmet);

    /**
     * The bone part appended to the skeleton name, shared by left and right variants, e.g.
     * "Forearm" for both bracers and "Calf" for greaves and poleyns.
     */
    private final String partName;
    private final EnumSet<Zone> zones;
    /**
     * Precomputed so getZones(true) builds nothing per call; e.g. GreaveR's {R_LEG} mirrors to
     * {L_LEG}.
     */
    private final EnumSet<Zone> mirroredZones;
    /**
     * hasSide comes from the name and controls the skeleton prefix, while mirrored comes from the
     * constructor and controls the _Right/_Left file suffix, so ShieldL has a side but no file
     * suffix.
     */
    private final boolean hasSide;
    private final boolean mirrored;
    private final boolean isRight;
    public final String skeletonName;
    public final boolean isShield;
    private final String baseName;
    /**
     * Ids run from 1 to 10 with no repeats, and toBitmask uses bit id-1, so ids must stay unique
     * and within 1..64 or pieces would share or lose a bit.
     */
    public final int id;

    /**
     * Sets bit id-1 for each piece; e.g. {PauldronR, BracerR} gives 1<<0 | 1<<2 = 5, and an empty
     * set gives 0.
     */
    public static long toBitmask(EnumSet<ArmorPiece> pieces) {
        long mask = 0;
        for (ArmorPiece piece : pieces) {
            mask |= 1l << (piece.id - 1);
        }
        return mask;
    }

    /**
     * Reverses toBitmask by testing every constant's bit, so 5 returns {PauldronR, BracerR}; bits
     * 10 and up match no constant and are ignored.
     */
    public static EnumSet<ArmorPiece> fromBitmask(long bitmask) {
        EnumSet<ArmorPiece> pieces = EnumSet.noneOf(ArmorPiece.class);
        for(ArmorPiece piece : EnumSet.allOf(ArmorPiece.class)) {
            if( ((1l << (piece.id -1)) & bitmask) != 0) {
                pieces.add(piece);
            }
        }
        return pieces;
    }

    /**
     * Only ShieldL uses this form, passing Zone.leftSideTorso. The set is stored as is, so zones
     * is that shared static set and its mirror is {TORSO, R_SIDE}.
     */
    ArmorPiece(String partName, EnumSet<Zone> zones, boolean mirrored, int id) {
        this.partName = partName;
        this.zones = zones;
        this.mirroredZones = Zone.mirrorAll(zones);
        this.hasSide = this.name().endsWith("R") || this.name().endsWith("L");
        this.mirrored = mirrored;
        this.isRight = this.name().endsWith("R");
        this.skeletonName = computeSkeletonName();
        this.isShield =  StringUtil.toLowerCaseUs(this.name()).contains("shield");
        this.baseName = computeBaseName();
        this.id = id;
    }

    /**
     * Wraps the single zone in a fresh EnumSet; the other nine constants use this form.
     */
    ArmorPiece(String partName, Zone zone, boolean mirrored, int id) {
        this.zones = EnumSet.of(zone);
        this.mirroredZones = Zone.mirrorAll(zones);
        this.partName = partName;
        this.hasSide = this.name().endsWith("R") || this.name().endsWith("L");
        this.mirrored = mirrored;
        this.isRight = this.name().endsWith("R");
        // computeSkeletonName reads hasSide, isRight and partName, so it must run after all three
        // are assigned.
        this.skeletonName = computeSkeletonName();
        this.isShield = StringUtil.toLowerCaseUs(this.name()).contains("shield");
        this.baseName = computeBaseName();
        this.id = id;
    }

    /**
     * Drops one trailing R or L: BracerL gives "Bracer", while Helmet is kept whole.
     */
    private String computeBaseName() {
        return this.name().endsWith("R") || this.name().endsWith("L") ?
                this.name().substring(0, this.name().length() - 1) : this.name();
    }

    /**
     * Appends a variant suffix, an optional side and ".obj" to the base name. BracerR with isB
     * true gives "Bracer_B_Right.obj", and PoleynL gives "Poleyn_A_Left.obj" for either isB.
     * ShieldL with isB true gives "Shield_B.obj" because it is not mirrored.
     */
    public String getModelFileName(boolean isB) {
        String modelName = this.baseName;

        isB = fixedSuffixPieces.contains(this) ? false : isB;

        modelName += isB ? "_B" : "_A";
        if(mirrored) {
            modelName += isRight ? "_Right" : "_Left";
        }
        modelName += ".obj";
        return modelName;
    }


    /**
     * Returns the stored set, not a copy, so a caller that changes it changes this piece's zones;
     * for ShieldL that set is Zone.leftSideTorso itself.
     */
    public EnumSet<Zone> getZones(boolean mirroredView) {
        return mirroredView ? mirroredZones : zones;
    }

    /**
     * PauldronL gives "Skeleton_L_TopShoulderPad", and Helmet, which has no side, gives
     * "Skeleton_Head".
     */
    private String computeSkeletonName() {
        String result = "Skeleton_";
        if(hasSide) {
            result += isRight ? "R_" : "L_";
        }

        result += partName;
        return result;
    }

    /**
     * Returns true as soon as one piece of potential is in partsMap; an empty potential gives
     * false.
     */
    public static boolean anyMatch(EnumSet<ArmorPiece> potential, EnumSet<ArmorPiece> partsMap)
    {
        boolean result = false;
        for(ArmorPiece piece : potential) {
            if(partsMap.contains(piece)) {
                result = true;
                break;
            }
        }
        return result;
    }
}

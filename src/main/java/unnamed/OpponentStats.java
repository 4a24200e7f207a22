/*
 * Static data for each unit type: a numeric code, model and animation asset paths, an armor asset
 * folder, base hit points and the armor pieces the type may wear. Elemental reuses the gargoyle
 * assets and, like Gargoyle, has no armor folder and no armor. fromCode scans the values for the
 * code and returns null when none matches.
 */
package unnamed;

import java.util.EnumSet;

public enum OpponentStats {
    Skeleton(1, "npc/skeleton/Skeleton.PSK", "npc/skeleton/Skeleton.PSA",
            "npc/skeleton/armor/", 1300f, EnumSet.allOf(ArmorPiece.class)),
    Orc(2, "npc/orc/Orc.PSK", "npc/skeleton/Skeleton.PSA",
            "npc/orc/armor/", 1500f, EnumSet.of(ArmorPiece.ShieldL, ArmorPiece.GreaveR,
            ArmorPiece.GreaveL, ArmorPiece.BracerR, ArmorPiece.BracerL, ArmorPiece.Helmet)),
    Gargoyle(3, "npc/gargoyle/gargoyle.PSK", "npc/gargoyle/gargoyle.PSA",
            null, 1700f, EnumSet.noneOf(ArmorPiece.class)),
    SkeletonKing(4, "npc/skeleton_king/Skeleton_King.PSK", "npc/skeleton/Skeleton.PSA",
            "npc/skeleton/armor/", 1400f, EnumSet.of(ArmorPiece.ShieldL)),
    Elemental(5, "npc/gargoyle/gargoyle.PSK", "npc/gargoyle/gargoyle.PSA",
            null, 1700f, EnumSet.noneOf(ArmorPiece.class));

    private static final Logger log = new Logger(OpponentStats.class);
    public final String altModelPath, modelPath, armorPath;
    public final float baseHp;
    /**
     * Each set is shared by every caller; Opponent clones it before removing pieces.
     */
    public final EnumSet<ArmorPiece> armorSet;
    public final int code;

    /**
     * The parameter order puts modelPath before altModelPath, the reverse of the field
     * declaration.
     */
    OpponentStats(int code, String modelPath, String altModelPath, String armorPath, float baseHp,
                  EnumSet<ArmorPiece> armorSet) {
        this.altModelPath = altModelPath;
        this.modelPath = modelPath;
        this.armorPath = armorPath;
        this.baseHp = baseHp;
        this.armorSet = armorSet;
        this.code = code;
    }

    public static OpponentStats fromCode(int code) {
        for (OpponentStats stats : values()) {
            if (stats.code == code) return stats;
        }
        return null;
    }
}

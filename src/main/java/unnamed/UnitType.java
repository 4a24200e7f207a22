/*
 * Pairs each unit type with an OpponentStats entry, a localized name resource and a short letter
 * code, and builds its two asset resources from the stats paths when the enum loads. The accessors
 * forward to the stats, so getCode returns the numeric stats code, not the letter code, and
 * getScale returns the base hit points. fromName matches case-insensitively and returns null on a
 * miss. fromCode logs a failure and falls back to Skeleton.
 */
package unnamed;

import com.garvinex.swords.R;

import java.util.EnumSet;

public enum UnitType {
    Skeleton(OpponentStats.Skeleton, R.string.skeleton, "S"),
    Orc(OpponentStats.Orc, R.string.orc, "O"),
    Gargoyle(OpponentStats.Gargoyle, R.string.gargoyle, "G"),
    SkeletonKing(OpponentStats.SkeletonKing, R.string.skeleton_king, "SK"),
    Elemental(OpponentStats.Elemental, R.string.elemental, "E");

    private final OpponentStats stats;
    public final ResourceSource armorImage, altImage;
    public final int nameRes;
    public final String code;

    UnitType(OpponentStats stats, int nameRes, String code) {
        this.stats = stats;
        this.armorImage = ResourceSource.fromAssets(stats.modelPath);
        this.altImage = ResourceSource.fromAssets(stats.altModelPath);
        this.nameRes = nameRes;
        this.code = code;
    }

    public boolean isHumanoid() {
        return this == Skeleton || this == Orc || this == SkeletonKing;
    }

    public boolean isBasic() {
        return this == Skeleton || this == Orc;
    }

    public boolean canBeGoliath() {
        return this != Gargoyle && this != Elemental;
    }

    public boolean isSkeletonType() {
        return this == Skeleton || this == SkeletonKing;
    }

    public int getCode() {
        return stats.code;
    }

    /**
     * Returns the shared set; copy it before changing it, as Opponent does.
     */
    public EnumSet<ArmorPiece> getArmorSet() {
        return stats.armorSet;
    }

    public String getIconPath() {
        return stats.armorPath;
    }

    public float getScale() {
        return stats.baseHp;
    }

    public static UnitType fromName(String name) {
        for (UnitType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public static UnitType fromCode(int code) {
        for (UnitType type : UnitType.values()) {
            if (type.getCode() == code) return type;
        }
        Opponent.log.fail("OpponentType with code ", code, " not found");
        return Skeleton;
    }
}

/*
 * Describes one opponent whose combat traits are fixed in the constructor from its type, its
 * version (1 to 7) and the speed, ghost, goliath and boss flags, while its armor, mirroring, rune,
 * level and hit points stay changeable. The armor set and mirrored flag feed cached zone sets;
 * addArmor, removeArmor, setArmorSet and setMirrored each clear those caches so the next getter
 * rebuilds them from the pieces. The rate getters fold goliath, tough and per-version tables into
 * the floats that expectedDamage combines. The copy methods build fresh opponents from the same
 * type and version.
 */
package unnamed;

import java.util.EnumSet;

public class Opponent {
    static Logger log = new Logger(Opponent.class);
    public boolean leftHanded = false;
    public boolean unused = false;
    public ElementSet rune = ElementSet.of(Aspect.NEUTRAL);
    public LeveledItem weapon = null;
    public LeveledItem offhandWeapon = null;
    private ElementSet startRune = null;
    private EnumSet<ArmorPiece> armorSet = EnumSet.noneOf(ArmorPiece.class);
    /**
     * Zone caches: null means stale, so getAllBlocks and getNonArmorBlocks rebuild on their next
     * call.
     */
    private EnumSet<Zone> cachedBlocks = null;
    private EnumSet<Zone> cachedNonArmorBlocks = null;
    private EnumSet<Zone> cachedShieldBlocks = null;
    public int level = 0;
    private int startHp = 0;
    private int maxHp = 0;
    private boolean mirrored, locked = false;
    public final UnitType type;
    public final int version;
    public final boolean ghost, goliath, boss;
    public final boolean twoHanded, powerUp, armored, lightSwing, shieldOk;
    private final boolean ambidextrous;
    public final int blockCount;
    public final boolean speed, tough;
    public final int maxNBlocks;
    private final float blockChance, dodgeChance;
    public final EnumSet<ArmorPiece> allowedArmor;

    /**
     * fights is a block limit to keep as is; -1 means derive it from tough, version and armored
     * below.
     */
    public Opponent(UnitType type, int version, boolean speed, boolean ghost,
                    boolean goliath, boolean boss, ElementSet startRune, int fights) {
        log.assertFalse(speed && ghost, "SwOpponent cannot be both speed and ghost");
        this.type = type;
        this.version = version;
        this.ghost = ghost;
        this.goliath = goliath;
        this.startRune = startRune;
        this.boss = boss;

        // The accuracy tables below are indexed by version - 1, so this range keeps those reads in
        // bounds.
        log.assertTrue(version >= 1 && version <= 7, "version out of range ", version);
        log.failIf(this.goliath && !type.canBeGoliath(), type, " cannot be goliath");

        /* Opponent capabilities */
        switch (type) {
            case Skeleton:
            case Orc:
            case Gargoyle:
            case SkeletonKing:
                break;
            case Elemental:
                break;
            default:
                log.fail("no version rules for ", type);
                break;
        }

        // True for Skeleton, Orc and SkeletonKing; Gargoyle and Elemental take the other branches
        // below.
        boolean basicOnly = !(type == UnitType.Gargoyle || type == UnitType.Elemental);

        // two-handed: V4 V6 V7 basic only, always for SkeletonKing
        twoHanded = (basicOnly && (version == 4 || version == 6 || version == 7)) || (type == UnitType.SkeletonKing);

        // power up: V3, V5 -> V7 basic only, always for SkeletonKing
        powerUp = (basicOnly && (version == 3 || version >= 5)) || (type == UnitType.SkeletonKing);

        // armored: V2 V5 V7 basic only, never SkeletonKing
        armored = (basicOnly && (version == 2 || version == 5 || version == 7))
                && type != UnitType.SkeletonKing;

        // ambidextrous: V3 V4 V7 basic only
        ambidextrous = basicOnly && (version == 3 || version == 4 || version == 7);

        // For non-Elementals, basic types swing light exactly when ambidextrous (Orc V4: light, 3
        // blocks) and Gargoyles at V3, V5 and V7 (Gargoyle V7: light, 4 blocks); everything else
        // blocks once.
        if (type == UnitType.Elemental) {
            lightSwing = true;
            // Elementals always swing light; pillar versions (3, 5, 7) block 3 times up to V5 and
            // 4 times at V7, others once, e.g. V5 gives 3 and V4 gives 1.
            int pillars = (version == 3 || version == 5 || version == 7) ? 1 : 0;
            blockCount = (pillars != 0) ? ((version <= 5) ? 3 : 4) : 1;
        }
        else {
            // light swing: ambidextrous if basic only, else V3 V5 V7
            lightSwing = basicOnly ? ambidextrous
                    : (version == 3 || version == 5 || version == 7);

            // blockCount: light swing V<=5: 3, V6-V7: 4, else: 1
            blockCount = lightSwing ? ((version <= 5) ? 3 : 4) : 1;
        }

        // shield: no two-handed, no ambidextrous, no lefties
        shieldOk = !twoHanded && !ambidextrous && !leftHanded;


        /* Game rules */

        // speed: no gargoyle V6+; no elemental
        this.speed = speed;

        // ghost: no elemental
        log.failIf(type == UnitType.Gargoyle && this.speed && version >= 6,
                "Gargoyle V", version, " cannot have speed");
        log.assertFalse(type == UnitType.Elemental && this.speed, "Elemental cannot have speed");
        log.assertFalse(type == UnitType.Elemental && ghost, "Elemental cannot be ghost");

        // tough: bosses of V7 or SkeletonKing, never plain Skeleton
        tough = this.boss && (version >= 7 || type == UnitType.SkeletonKing) && type != UnitType.Skeleton;

        // Default block limit: tough gives 3 up to V5 and 4 above; otherwise V1 and V2 give 1,
        // armored gives 1, the rest 2, e.g. a plain Skeleton V6 gets 2 and an armored Orc V5 gets
        // 1.
        int adjust = tough ? ((version <= 5) ? 3 : 4) : ((version <= 2) ? 1 : (armored ? 1 : 2));

        //adjust if blocks passed in
        maxNBlocks = (fights == -1) ? adjust : fights;


        /* Accuracy rules */

        int[] blockPct = {100, 100, 100, 100, 100, 100, 100};
        blockChance = blockPct[version - 1] / 100f;

        int[] dodgePct = {0, 0, 30, 30, 30, 50, 50};
        dodgeChance = dodgePct[version - 1] / 100f;

        // Cloned so removing shield pieces leaves the type's shared set untouched.
        allowedArmor = type.getArmorSet().clone();
        if (!shieldOk) allowedArmor.removeAll(ArmorPiece.shieldPieces);

        cachedShieldBlocks = Zone.newEmptySet();
        // Also clears the zone caches, including the empty shield set just assigned, so every zone
        // set is built on first request.
        setMirrored(false);
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        invalidate();
    }

    private void invalidate() {
        cachedShieldBlocks = null;
        cachedNonArmorBlocks = null;
        cachedBlocks = null;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public ElementSet getStartRune() {
        return startRune;
    }

    public boolean isLocked() {
        return locked;
    }

    public void addArmor(ArmorPiece piece) {
        log.failIf(piece.isShield && !shieldOk,
                "addArmor ", piece, " shieldOk ", shieldOk);
        armorSet.add(piece);
        invalidate();
    }

    /**
     * The given set is stored as is, not copied, so later changes the caller makes to it bypass
     * invalidate.
     */
    public void setArmorSet(EnumSet<ArmorPiece> armorSet) {
        this.armorSet = armorSet;
        invalidate();
    }

    public void removeArmor(ArmorPiece piece) {
        armorSet.remove(piece);
        invalidate();
    }

    /**
     * Armor must change through addArmor, removeArmor or setArmorSet, since each clears the zone
     * caches; editing the returned set directly leaves them stale.
     */
    public EnumSet<ArmorPiece> getArmorSet() {
        return armorSet;
    }


    /* summary methods: */
    public EnumSet<Zone> getAllBlocks() {
        if (cachedBlocks == null) {
            EnumSet<Zone> set = Zone.newEmptySet();
            for (ArmorPiece piece : getArmorSet()) {
                set.addAll(piece.getZones(mirrored));
            }
            cachedBlocks = set;
        }
        return cachedBlocks;
    }

    /**
     * Same as getAllBlocks but skips shield pieces.
     */
    public EnumSet<Zone> getNonArmorBlocks() {
        if (cachedNonArmorBlocks == null) {
            EnumSet<Zone> set = Zone.newEmptySet();
            for (ArmorPiece piece : getArmorSet()) {
                if (!piece.isShield) set.addAll(piece.getZones(mirrored));
            }
            cachedNonArmorBlocks = set;
        }
        return cachedNonArmorBlocks;
    }

    /**
     * Rebuilt on every call rather than cached, so it always reflects the current armor and
     * mirroring.
     */
    public EnumSet<Zone> getShieldBlocks() {
        EnumSet<Zone> set = Zone.newEmptySet();
        for (ArmorPiece piece : getArmorSet()) {
            if (piece.isShield) set.addAll(piece.getZones(mirrored));
        }
        return set;
    }

    /**
     * Compares only type and version; flags, armor, rune and level are ignored.
     */
    public boolean matches(Opponent other) {
        return type == other.type && version == other.version;
    }

    public float getSwingSpeed() {
        return lightSwing ? 0.2f : 0.3f;
    }

    /**
     * Goliaths from V2 never dodge; otherwise tough opponents dodge 0.3 and the rest 0.6.
     */
    public float getDodgeRate() {
        return (goliath && version >= 2) ? 0 : tough ? .3f : .6f;
    }

    /**
     * Goliaths use fixed rates (0.3 up to V2, 0.5 above); others use the per-version blockChance
     * table.
     */
    public float getBlockRate() {
        return goliath ? ((version <= 2) ? 0.3f : 0.5f) : blockChance;
    }

    /**
     * Goliaths up to V2 get none; every other opponent reads the per-version dodgeChance table,
     * e.g. V6 gives 0.5.
     */
    public float getDamageReduction() {
        return (goliath && version <= 2) ? 0 : dodgeChance;
    }

    /**
     * Example: a non-goliath, non-tough V3 with one hit has dodge 0.6, halved to 0.3, and block
     * 1.0, giving 0.75*0.3 + 1.2*0.7*1.0 = 1.065. A hits value of 0 divides a float by zero and
     * yields infinity rather than throwing.
     */
    public float expectedDamage(int hits) {
        // half the dodge rate weighs the dodged hits against the landed ones
        float dodgeRate = 0.5f * getDodgeRate();
        return (0.75f / hits) * dodgeRate + (1.2f / hits) * (1f - dodgeRate) * getBlockRate();
    }

    public float getArmorBonus() {
        return armored ? 0.15f : 0f;
    }

    /**
     * Goliaths never count as ambidextrous here, though toString still reports the raw flag.
     */
    public boolean isAmbidextrous() {
        return goliath ? false : ambidextrous;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public int getStartHp() {
        return startHp;
    }

    /**
     * Requires 0 < startHp <= maxHp; the values are stored directly with no leveling step.
     */
    public void setNonLeveledMaxHp(int startHp, int maxHp) {
        log.assertTrue(startHp>0 && maxHp>0 && startHp<=maxHp,
                "setNonLeveledMaxHp ", startHp, " ", maxHp);
        this.startHp = startHp;
        this.maxHp = maxHp;
    }

    /**
     * Keeps all four flags and the current block limit, passed as fights. The start rune is
     * dropped, and armor, rune, level, mirroring and hit points return to their defaults.
     */
    public Opponent copyWithSpeed() {
        return new Opponent(type, version, speed, ghost, goliath, boss, null, maxNBlocks);
    }

    /**
     * Clears speed, ghost, goliath and boss, so tough ends up false, while maxNBlocks is still
     * carried over.
     */
    public Opponent copyPlain() {
        return new Opponent(type, version, false, false, false, false, null, maxNBlocks);
    }

    public boolean isFrozenBy(Stance stance) {
        return (type == UnitType.Elemental && stance == Stance.FROZEN);
    }


    public String getDisplayName() {
        return StringUtil.getString(type.nameRes);
    }

    /**
     * Example: an Orc V4 built with fights -1 and a neutral rune prints "Orc V4 2B ambi 2W".
     */
    @Override
    public String toString() {
        String desc = type + " V" + version;

        desc += " " + maxNBlocks + "B";
        if (!rune.isNeutral()) desc += " " + rune;

        if (level > 0) desc += " L" + level;

        if (powerUp) desc += " pUp";
        if (armored) desc += " armor";
        if (mirrored) desc += " M";
        if (leftHanded) desc += " lefty";
        if (ambidextrous) desc += " ambi";
        if (twoHanded) desc += " 2W";

        if (speed) desc += " speed";
        if (ghost) desc += " ghost";
        if (goliath) desc += " goliath";
        if (boss) desc += " boss";

        return desc;
    }
}

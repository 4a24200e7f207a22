/*
 * Produces random SwServerOpponent records for a level and difficulty. createOpponent rolls a
 * semi-boss chance and turns it into boss, speed or spectral according to difficulty and level
 * thresholds. It then narrows the type list to match, picks a version inside the difficulty's tier
 * range, and rolls goliath and a rune. Last, it chooses an armor bitmask that also sets the block
 * limit. The type and version tables are built lazily on first use and wrapped unmodifiable, and
 * the helper draws share one Random under a lock.
 */
package unnamed;

import com.garvinex.common.json.SwServerOpponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OpponentFactory {
    /**
     * Built on first access by the getters below; null until then.
     */
    private static Map<Difficulty, List<UnitType>> typesByDifficulty;
    private static Map<UnitType, List<Integer>> versionsByType;
    private static final Logger log = new Logger(OpponentFactory.class);
    private static final Random random = new Random();

    /**
     * EASY has no Elemental or SkeletonKing, and INSANE drops Skeleton.
     */
    private static Map<Difficulty, List<UnitType>> getTypesByDifficulty() {
        if (typesByDifficulty == null) {
            Map<Difficulty, List<UnitType>> factoryMap = new HashMap<>();
            factoryMap.put(Difficulty.EASY, Collections.unmodifiableList(
                    Arrays.asList(UnitType.Skeleton, UnitType.Orc, UnitType.Gargoyle)));
            factoryMap.put(Difficulty.NORMAL, Collections.unmodifiableList(
                    Arrays.asList(UnitType.Skeleton, UnitType.Orc, UnitType.Gargoyle, UnitType.Elemental)));
            factoryMap.put(Difficulty.HARD, Collections.unmodifiableList(
                    Arrays.asList(UnitType.Skeleton, UnitType.Orc, UnitType.Gargoyle, UnitType.Elemental,
                            UnitType.SkeletonKing)));
            factoryMap.put(Difficulty.INSANE, Collections.unmodifiableList(
                    Arrays.asList(UnitType.Orc, UnitType.Gargoyle, UnitType.Elemental, UnitType.SkeletonKing)));
            typesByDifficulty = Collections.unmodifiableMap(factoryMap);
        }

        return typesByDifficulty;
    }

    /**
     * Versions start at 3, and Skeleton stops at 6, so a Skeleton never reaches V7 here.
     */
    private static Map<UnitType, List<Integer>> getVersionsByType() {
        if (versionsByType == null) {
            Map<UnitType, List<Integer>> factoryMap = new HashMap<>();
            factoryMap.put(UnitType.Skeleton, Collections.unmodifiableList(Arrays.asList(3, 4, 5, 6)));
            factoryMap.put(UnitType.Orc, Collections.unmodifiableList(Arrays.asList(3, 4, 5, 6, 7)));
            factoryMap.put(UnitType.Gargoyle, Collections.unmodifiableList(Arrays.asList(3, 4, 5, 6, 7)));
            factoryMap.put(UnitType.Elemental, Collections.unmodifiableList(Arrays.asList(3, 4, 5, 6, 7)));
            factoryMap.put(UnitType.SkeletonKing, Collections.unmodifiableList(Arrays.asList(3, 4, 5, 6, 7)));
            versionsByType = Collections.unmodifiableMap(factoryMap);
        }

        return versionsByType;
    }

    /**
     * Speed and spectral both unlock from level 301; hasExtraLevel, which gates bosses, unlocks
     * from 25.
     */
    public static boolean hasSpeedLevel(int level) {
        return level >= 301;
    }

    public static boolean hasSpectralLevel(int level) {
        return level >= 301;
    }

    public static boolean hasExtraLevel(int level) {
        return level >= 25;
    }

    /**
     * Each helper locks the shared Random so concurrent callers draw one at a time.
     */
    private static boolean nextRandomBoolean() {
        synchronized (random) {
            return random.nextBoolean();
        }
    }

    private static float nextRandomFloat() {
        synchronized (random) {
            return random.nextFloat();
        }
    }

    private static int nextRandomInt(int n) {
        synchronized (random) {
            return random.nextInt(n);
        }
    }

    public static SwServerOpponent createOpponent(int level, Difficulty difficulty) {
        /* Calculate the chances of getting a semi-boss */
        boolean isSemiBoss = (nextRandomFloat() < difficulty.unusedFactor);

        /* Determine whether speed, spectral or boss will be used */
        boolean speedAllowed = hasSpeedLevel(level);
        boolean spectralAllowed = hasSpectralLevel(level);
        boolean extraAllowed = hasExtraLevel(level);
        boolean speed = false;
        boolean spectral = false;
        boolean boss = false;

        // EASY and NORMAL only log, and HARD makes a boss from level 25. At INSANE on a semi-boss
        // roll, level 100 allows extra but neither speed nor spectral, so boss is set. Level 400
        // flips a coin between boss and the other branch, where spectral is taken whenever speed
        // is not. Below 25 nothing is set.
        switch (difficulty) {
            case EASY:
            case NORMAL:
                if (isSemiBoss) {
                    log.error("TODO addExtraChallenge for NORMAL");
                }
                break;
            case HARD:
                if (isSemiBoss) {
                    boss = (extraAllowed);
                }
                break;
            case INSANE:
                if (isSemiBoss) {
                    if (extraAllowed && ((!speedAllowed && !spectralAllowed) || nextRandomBoolean())) {
                        boss = true;
                    } else {
                        speed = (speedAllowed && nextRandomBoolean());
                        spectral = (spectralAllowed && !speed);
                    }
                }
                break;
            default:
                log.error("TODO challenge for ", difficulty);
                break;
        }

        // Copied because the table lists are unmodifiable and entries are removed below.
        List<UnitType> types = new ArrayList<>(getTypesByDifficulty().get(difficulty));
        // Matches the Opponent rule that Gargoyles V6 and up cannot have speed: a base tier above
        // 5 means every allowed version is 6 or more.
        if (speed && difficulty.baseTier > 5) types.remove(UnitType.Gargoyle);
        // Opponent rejects Elementals with speed or ghost.
        if (speed || spectral) types.remove(UnitType.Elemental);
        // Drops Elementals two times in three, independent of the flags above, using Math.random
        // rather than the shared Random.
        if (Math.random() < 0.67) {
            // elementals appear less often
            types.remove(UnitType.Elemental);
        }

        // The list never empties, since each difficulty keeps Orc or Skeleton and neither is
        // removed.
        UnitType type = StringUtil.pickRandom2(types);
        List<Integer> versions = getVersionsByType().get(type);
        // Keeps versions in baseTier..maxTier; if none qualify, the type's full list is used after
        // logging, e.g. a Skeleton with base tier 7 falls back to 3-6.
        List<Integer> rotation = new ArrayList<>();
        for (Integer v : versions) {
            if (v >= difficulty.baseTier && v <= difficulty.maxTier) rotation.add(v);
        }
        if (rotation.isEmpty()) {
            log.error("No versions for ", type, " at ", difficulty, " with ", speed, " ", spectral, " ", boss);
        } else {
            versions = rotation;
        }

        int version = StringUtil.pickRandom2(versions);
        float chance = 0.3f;
        // Types that can be goliath get it 30% of the time.
        boolean goliath = (type.canBeGoliath() && nextRandomFloat() < chance);

        // random rune, or a raid opponent's rune if boss
        ElementSet rune;
        // Bosses take the rune of a random raid opponent: INSANE picks from all of them, other
        // difficulties from the primary list only.
        if (boss) {
            Raider raider = StringUtil.pickRandom2(difficulty == Difficulty.INSANE ? RaidFactory.allOpponents : RaidFactory.primaryOpponents);
            rune = raider.rune;
        } else {

            // EASY restricts runes to what beats FLAME, WIND and RIVER; other difficulties use
            // every playable aspect.
            Aspect[] runes = (difficulty == Difficulty.EASY) ? new Aspect[]{
                    Aspect.FLAME.getBeats(), Aspect.WIND.getBeats(), Aspect.RIVER.getBeats()
            } : Aspect.getPlayableValues();

            rune = ElementSet.of(runes[nextRandomInt(runes.length)]);
        }
        SwServerOpponent opponent = new SwServerOpponent();
        opponent.type = type.getCode();
        opponent.version = version;
        opponent.speed = speed;
        opponent.spectral = spectral;
        opponent.goliath = goliath;
        opponent.boss = boss;
        opponent.rps = rune.toBitmask();

        // Default limit 2; bosses get max(3, version - 2), so V7 gives 5 and V4 gives 3, before
        // the armor step below may lower it.
        int maxNBlocks = 2;
        if (boss) maxNBlocks = Math.max(3, version - 2);

        // Set before the armor step, which reads leftHanded when deciding on a shield.
        opponent.leftHanded = false;
        opponent.mirrored = false;

        if (opponent.hasOffhandWeapon()) {
            Long armor;
            if (boss) {
                boolean shielded = nextRandomBoolean();
                armor = StringUtil.pickRandom2(shielded ? RaidFactory.singleArmorMasks : RaidFactory.combinedArmorMasks);

                // Shielded bosses are capped at 4 blocks and others at 3, so a V7 boss drops from
                // 5.
                int cap = shielded ? 4 : 3;
                if (maxNBlocks > cap) {
                    log.debug("reduce maxNBlocks ", maxNBlocks, " to ", cap);
                    maxNBlocks = cap;
                }
            } else {
                EnumSet<Zone> attack = ItemIds.findByKey(rune).getAttackTypes();
                // Coin flip: heavy armor (pattern 2, with a shield only if the coin and weapon
                // checks allow) limits blocks to 1; otherwise light armor (pattern 1, no shield)
                // gives 2.
                if (nextRandomBoolean()) {
                    int pattern = 2;
                    boolean useShield = !opponent.hasTwoWeapons() && !opponent.leftHanded && nextRandomBoolean();
                    armor = StringUtil.pickRandom2(RaidFactory.getArmorVsAttackPattern(attack, pattern, useShield ? 1 : 0));
                    log.debug("heavyArmor useShield ", useShield, " armor ", ArmorPiece.fromBitmask(armor));
                    maxNBlocks = 1;
                } else {
                    armor = null;
                }

                // May not have used armor
                if (armor == null) {
                    armor = StringUtil.pickRandom2(RaidFactory.getArmorVsAttackPattern(attack, 1, 0));
                    maxNBlocks = 2;
                    log.debug("lightArmor ", ArmorPiece.fromBitmask(armor));
                }
            }

            if (armor != null) {
                // Orcs lose any poleyn bits; armor is a Long, so this unboxes and reboxes it.
                if (type == UnitType.Orc) armor &= ~RaidFactory.poleynMask;
                opponent.armor = armor;
                log.debug("armor ", ArmorPiece.fromBitmask(armor));
            } else {
                // Without a mask the record falls back to 0 after logging.
                log.error(armor, "no armor? ", opponent);
                opponent.armor = 0;
            }
        } else {
            opponent.armor = 0;
        }

        // Written last so it carries any change made by the armor step.
        opponent.maxNBlocks = maxNBlocks;

        return opponent;
    }
}

/*
 * Holds per-level tables for levels 1 to 300, filled once by the static initializer, and the
 * lookups over them. Instances build attack rounds: the player and NPC entry points map weapon and
 * actor data onto createRound, which presets AttackAction flags, runs init and then rollOutcome.
 * NPC rounds go into a completed list used for damage totals and average intervals, while the
 * other list fills only through addRound. applySwordLevelFix is a one-time, preference-guarded XP
 * top-up for active swords.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** Precompute item scaling tables.
 *
 * TODO compute these curves, or hand tune?
  */
public class ScalingUtil {
  private static Logger log = new Logger(ScalingUtil.class);

  /**
   * Shared with AttackAction.rollOutcome for every outcome roll.
   */
  static Random random = new Random();
  private static final float[] levelMultipliers = new float[300];
  private static final int[] levelCosts = new int[300];
  private static final int[] cumulativeXp = new int[300];
  private float playerSpeed = Float.NaN;
  private ArrayList<AttackAction> rounds = new ArrayList<>();
  private ArrayList<AttackAction> completedRounds = new ArrayList<>();

  public static int getMaxWeaponLevelBonus() {
    return 8;
  }

  public static int getMaxBonusLevel() {
    return 80;
  }

  public static float getLevelMultiplier(int level) {
    // Levels above 300 read the level-300 entry; the level must be at least 1.
    return levelMultipliers[Math.min(level, 300) - 1];
  }

  // extract a constant, returns the precomputed 0-based array for consistent access of all arrays.
  public static int getCumulativeXp(int level) {
    // Index level - 1 holds the total XP needed to reach that level, so level 1 needs 0.
    return cumulativeXp[level - 1];
  }

  public static int getLevelCost(int level) {
    return levelCosts[level - 1];
  }


  /** Cost of moving an item from one level to another, capped at the cost of the target level. */
  public static int getUpgradeCost(int fromLevel, int toLevel) {
    // Scales the current level's cost by the square of the multiplier ratio and caps it at the
    // target's cost. For example, a from-cost of 50 with ratio 1.5 gives 112.5, rounded to 113,
    // unless the target cost is lower.
    int fromCost = getLevelCost(fromLevel);
    int floorCost = getLevelCost(toLevel);
    float mult = getLevelMultiplier(toLevel) / getLevelMultiplier(fromLevel);
    return Math.min(floorCost, Math.round(fromCost * mult * mult));
  }

  // try binary search
  public static int getLevelForXp(int xp) {
    // An exact match at index k means level k + 1. Otherwise binarySearch returns -(insertion
    // point) - 1, and the next steps turn it into the insertion point, which is the level. For
    // example, xp 100 against 0, 40, 180 has insertion point 2, so level 2. Negative xp yields 0
    // and throws; xp beyond every entry yields 300.
    int result = Arrays.binarySearch(cumulativeXp, xp);
    if (result >= 0) {
      // binarySearch is 0 based
      result++;
    } else {
      result++;
      result = -1 * result;
      if (result < 1) {
        throw new IllegalArgumentException("xp " + xp + " before level 1");
      } else if (result >= cumulativeXp.length) {
        result = 300;
      }
    }
    return result;
  }

  static {
    // The cost round(50 * sqrt(i)) is rounded to one significant digit below 100, else two, so
    // levels 1, 2 and 3 cost 50, 70 and 90, and level 10 costs 160. Level XP is cost times 2 *
    // sqrt(max(1, i - 3)), or 0.8 for level 1, rounded the same way: 40, 140 and 180. That gives
    // cumulative XP of 0, 40, 180 and 360.
    cumulativeXp[0] = 0;
    MathContext rounding1 = new MathContext(1);
    MathContext rounding2 = new MathContext(2);

    for (int i = 1; i <= 300; i++) {
      levelMultipliers[i - 1] = LevelScale.getLevelScale(i);

      int cost = Math.round(50f * (float)Math.sqrt(i));
      int roundCost = new BigDecimal(cost).round(cost < 100 ? rounding1 : rounding2).intValue();
      levelCosts[i - 1] = roundCost;

      float multiplier = 2f * (float)Math.sqrt(Math.max(1, i - 3));
      if (i == 1) multiplier = 0.8f; // allow one early freebie that's not worth much.
      int levelXp = Math.round(multiplier * roundCost);
      // round again to catch things like 1.5 increases to level 49.
      int roundXp = new BigDecimal(levelXp).round(levelXp < 100 ? rounding1 : rounding2).intValue();
      // The XP of level 300 has no next slot, so it is dropped.
      if (i < 300) {
        cumulativeXp[i] = roundXp + cumulativeXp[i - 1];
      }
    }
  }


  /** Boosts active swords up to the highest battle level of the unlocked quests of the default world.
   */
  public static synchronized void applySwordLevelFix() {
    int highestLevel = 0;
    // The flag is written only after the boost loop finishes, so a completed run is not repeated.
    if (!PrefKey.SWORD_LEVEL_FIX_DONE.readBoolean(false)) {
      log.debug("otplf");
      // get highest level quest
      for (Quest quest : World.getDefault().getQuests()) {
        if (!quest.isLocked()) {
          for (Battle battle : quest.battles) {
            // The largest battle hash among unlocked quests serves as the target level.
            int hash = battle.getBattleHash();
            if (hash > highestLevel) {
              log.debug("otplf high ", hash, " ", battle.getKey());
              highestLevel = hash;
            }
          }
        }
      }

      // adjust swords below that level
      for (BaseWeapon item : ItemIds.getActiveSwords()) {
        // note that you should not have more xp than getActiveLevelxp. compute /deficit/.
        if (item.getLevel() < highestLevel) {
          // Awards exactly the XP missing to reach the start of that level; getCumulativeXp needs
          // highestLevel between 1 and 300.
          int deficit = getCumulativeXp(highestLevel) - item.getXp();
          item.awardXp(deficit);
          log.debug("otplf boosted ", item);
        }
      }

      PrefKey.SWORD_LEVEL_FIX_DONE.writeBoolean(true);
    }
  }

  public ScalingUtil(BattleView battleView, Animator animator) {
  }

  public void updateFromStats(GameClock stats) {
    this.playerSpeed = stats.getWorldTime();
  }

  public AttackAction createPlayerRound(AttackType aType, BattleView battleView, Animator animator,
      Battle location, boolean freeze, boolean cover, int armorBlock) {
    // A forced kill comes from a special attack during animation capture or from the one-hit-kill
    // setting, and is cancelled in battles with a battle flag or in timed quests.
    boolean forcedKill = AnimationTimer.isCapturing() && aType.special || StringUtil.isOneHitKill();
    forcedKill = forcedKill && !location.getStage().hasBattleFlag() && !location.getStage().isTimedQuest();

    BaseWeapon weapon = battleView.getWeapon();
    int baseLevel = weapon.getLevel();
    int weaponLevel = baseLevel + weapon.getBonusCount();

    // Arguments are positional. armorBlock fills bonusArmor, which init stores as extraDamage. The
    // weapon's available, locked and tradeable flags and its four bonuses fill allowArmor, the two
    // bypass flags, the special chance, the power bonus, the special bonus and the hit-odds scale,
    // in that order. Player rounds are not added to either list here.
    AttackAction round = createRound(true, aType, battleView, weapon.getRpsType(), weaponLevel, baseLevel,
        battleView.getScale(), animator, animator.getStats(), animator.getLevel(), animator.getLevel(), location,
        forcedKill, false, false, freeze, cover, 0f, armorBlock, weapon.isAvailable(),
        weapon.isLocked(), weapon.isTradeable(), weapon.getAttackBonus(),
        weapon.getDefenseBonus(), weapon.getReachBonus(), weapon.getScaleBonus());
    return round;
  }

  public AttackAction createNpcRound(AttackType aType, BattleView battleView, Animator animator, Battle battle, boolean blocked, boolean enableInnerStun) {
    boolean instantKill = StringUtil.isOneHitSuicide();

    BaseWeapon weapon = battleView.getWeapon();
    int baseLevel = weapon.getLevel();
    int weaponLevel = baseLevel + weapon.getBonusCount();

    // Here the animator attacks and the view defends, so the view weapon's element and levels
    // describe the defender. The speed penalty, which is the block-stun chance, is 1 in intro
    // battles. disableGuardLock true skips the unguarded zeroing, and a hit-odds scale of 1 leaves
    // the odds unscaled.
    AttackAction round = createRound(false, aType, animator, animator.getStats(),
        animator.getLevel(), animator.getLevel(), animator.getScaleFactor(),
        battleView, weapon.getRpsType(), weaponLevel, baseLevel, battle, instantKill, blocked, enableInnerStun, false, false, battle.isIntro()? 1f : animator.definition.getSwingSpeed(), 0, true, false, true, 0, 0, 0, 1.0f);
    addCompletedRound(round);
    return round;
  }

  public synchronized void addRound(AttackAction round) {
    rounds.add(round);
  }

  private synchronized void addCompletedRound(AttackAction round) {
    completedRounds.add(round);
  }

  public int getRoundCount() {
    return rounds.size();
  }

  public int getCompletedRoundCount() {
    return completedRounds.size();
  }

  public int getCompletedDamageTotal() {
    int total = ScalingUtil.sumDamage(completedRounds);
    return total;
  }

  /**
   * Sums the final damage, extraDamage included; an empty list gives 0.
   */
  private static int sumDamage(ArrayList<AttackAction> rounds1) {
    int total = 0;
    int count = rounds1.size();
    for (int i = 0; i < count; i++) {
      total += rounds1.get(i).damage;
    }
    return total;
  }

  public synchronized float getRoundInterval() {
    return computeAverageInterval(rounds);
  }

  public synchronized float getCompletedRoundInterval() {
    return computeAverageInterval(completedRounds);
  }

  private float computeAverageInterval(ArrayList<AttackAction> rounds1) {
    float load;
    // Two rounds are needed for one gap, and only the first and last stored rounds are used:
    // timestamps 1, 2 and 4 give (4 - 1) / 2 = 1.5.
    if (rounds1.size() < 2) {
      load = Float.NaN;
    } else {
      AttackAction firstRound = rounds1.get(0);
      AttackAction lastRound = rounds1.get(rounds1.size() - 1);
      float totalInterval = lastRound.timestamp - firstRound.timestamp;
      load = totalInterval / (rounds1.size() - 1);
    }
    return load;
  }

  private AttackAction createRound(boolean fromPlayer, AttackType attackType, CombatActor attacker, ElementSet attackNature, int attackWeaponLevel, int attackNoStyleLevel, float scale,
      CombatActor defender, ElementSet defenseNature, int defenderWeaponLevel, int defenderNoStyleLevel, Battle location, boolean instantKill, boolean allowBlocking, boolean allowInnerStun, boolean forceStun, boolean forceCover, float speedPenalty, int bonusArmor, boolean allowArmor, boolean disableArmorReaction, boolean disableGuardLock, float innerStunProbability, float attackDamageBonus, float innerStunPowerBonus, float hitOddsBonus) {
    AttackAction attackAction = new AttackAction();
    boolean forcedIntro = location.shouldSkipIntro(attackType);
    boolean intro = location.isIntro();
    boolean powerAttack = attacker.isPowerAttacking();
    // Unblockable only when the attacker has speed and the defender does not.
    boolean unblockable = attacker.hasSpeed() && !defender.hasSpeed();
    // These flags are set before init because init may clear autoHit and rollOutcome reads all
    // three. An instant kill always auto-hits and is damage-immune only when cover forces it.
    attackAction.autoHit = forcedIntro || instantKill || StringUtil.isAlwaysHit();
    attackAction.instantKill = instantKill;
    attackAction.damageImmune = StringUtil.isNoDamage() && !instantKill || forceCover;
    attackAction.init(fromPlayer, attackType, bonusArmor, attacker.isPoweredUp() , forcedIntro, intro, attackNature, attackWeaponLevel, attackNoStyleLevel, scale, defender,
        defenseNature, defenderWeaponLevel, defenderNoStyleLevel, allowBlocking, allowInnerStun, forceStun, powerAttack, unblockable, speedPenalty, allowArmor, disableArmorReaction, disableGuardLock, innerStunProbability, attackDamageBonus, innerStunPowerBonus, hitOddsBonus);
    attackAction.rollOutcome(defender);
    log.debug(attackAction);
    return attackAction;
  }

}

/*
 * Records one attack from an attacker on a defender. init derives the hit, block and damage
 * figures from the attack, the elements, the weapon levels and the flags passed in. rollOutcome
 * then draws from ScalingUtil.random to fix whether the attack hit, was blocked, stunned anyone or
 * killed. Callers set autoHit, instantKill and damageImmune before init, because init can clear
 * autoHit and rollOutcome reads all three. The expected-value getters read the init results
 * without rolling, and copy makes a shallow field-by-field duplicate.
 */
package unnamed;

/** A history of an attack sent.
 */
public final class AttackAction implements Cloneable {

  public int attackerWeaponLevel;
  public int attackerWeaponLevelNoBoost;
  public ElementSet attackerRps;
  public ElementSet defenderRps;
  public float damageMultiplier;
  public AttackType attacker;
  public boolean isPlayer;
  public boolean special;
  public float baseDamage;
  /**
   * Time of the round; ScalingUtil averages the gap between the first and last stored rounds from
   * it.
   */
  public float timestamp;
  public boolean armorEligible;
  public boolean bypassGuardLock;
  public boolean bypassUnguardedLock;
  public float baseSpecialChance;
  public float specialChance;
  public float powerBonus;
  public float specialBonus;
  public float hitOddsScale;
  public int defenderWeaponLevel;
  public int defenderWeaponLevelNoBoost;
  public Advantage matchup;
  public boolean powerUp;
  public boolean defenderStunned;
  public boolean powerAttack;
  public boolean unblockable;
  public boolean armorApplied;
  public Zone armorItem;
  public boolean stunnedDefender;
  public boolean blocked;
  public boolean perfectBlock;
  public boolean guarded;
  public float hitOdds;
  public float blockOdds;
  public float specialMultiplier;
  public float weaponMultiplier;
  public boolean hit;
  public boolean attackerStunned;
  public boolean specialHit;
  /**
   * rawDamage is the rolled damage before extraDamage. damage is the final amount after
   * extraDamage is added and capped at the target's getSpeed value. clampedDamage is the rolled
   * share of that final amount.
   */
  public int rawDamage;
  public int clampedDamage;
  public int extraDamage;
  public int damage;
  public boolean killed;
  public int hitScale;
  /**
   * Preset by the caller before init; init resets it to false when either guard check zeroes the
   * hit odds.
   */
  public boolean autoHit = false;
  public boolean instantKill = false;
  public boolean damageImmune = false;

  @Override
  public Object clone() {
    return copy();
  }

  /**
   * Shallow copy from Object.clone, so object fields such as the ElementSets and the zone are
   * shared with the original. The class implements Cloneable, so the catch is not expected to run.
   */
  public AttackAction copy() {
    try {
      return (AttackAction) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new FatalException("clone?", e);
    }
  }

  /**
   * Must run before rollOutcome. blocked, perfectBlock and hitOdds are set first and may then be
   * overridden by the guard checks. damageMultiplier reads the final blocked value.
   */
  public void init(boolean player, AttackType attack, int extraDamage, boolean superAttack,
      boolean forcedIntro, boolean intro, ElementSet nature, int weaponLevel, int weaponLevelBeforeBoost, float scale,
      CombatActor defender, ElementSet defenseNature, int defenderWeaponLevel, int defenderWeaponLevelBeforeBoost,
      boolean allowBlocking, boolean allowInnerStun, boolean forceStun, boolean powerAttack, boolean unblockable,
      float speedPenalty, boolean allowArmor, boolean disableArmorReaction, boolean disableGuardLock, float innerStunProbability, float attackDamageBonus, float innerStunPowerBonus, float hitOddsBonus) {

    isPlayer = player;
    attacker = attack;
    powerUp = superAttack;
    this.powerAttack = powerAttack;
    this.unblockable = unblockable;
    defenderStunned = forceStun;

    attackerWeaponLevel = weaponLevel;
    attackerWeaponLevelNoBoost = weaponLevelBeforeBoost;
    this.defenderWeaponLevel = defenderWeaponLevel;
    defenderWeaponLevelNoBoost = defenderWeaponLevelBeforeBoost;
    armorEligible = allowArmor;
    bypassGuardLock = disableArmorReaction;
    bypassUnguardedLock = disableGuardLock;
    baseSpecialChance = innerStunProbability;
    powerBonus = attackDamageBonus;
    specialBonus = innerStunPowerBonus;
    hitOddsScale = hitOddsBonus;

    special = attack.special;
    guarded = defender.isSpeedFlag();

    // Forced stuns, power attacks and non-regular attacks can never be blocked. For player attacks
    // the passed value is replaced by the defender's canReceiveDamage for the zone; NPC attacks
    // keep the passed value.
    if (forceStun || powerAttack || !attack.isRegular()) {
      allowBlocking = false;
    } else if (player) {
      allowBlocking = defender.canReceiveDamage(attack.zone);
    }

    blocked = allowBlocking;

    // Taken before the guard checks, which may later clear blocked without touching perfectBlock.
    perfectBlock = blocked && allowInnerStun;

    attackerRps = nature;
    defenderRps = defenseNature;
    matchup = nature.relationTo(defenseNature);
    // blockOdds is the chance, rolled in rollOutcome, that a blocked attack stuns its attacker. It
    // is 0 for unblockable attacks or a Strong matchup.
    blockOdds = unblockable || matchup == Advantage.Strong ? 0f : speedPenalty;

    // A level of -1 on either side means no level scaling, so the multiplier is 1.
    if (weaponLevel == -1 || defenderWeaponLevel == -1) {
      weaponMultiplier = 1.0f;
    } else {
      weaponMultiplier = ScalingUtil.getLevelMultiplier(weaponLevel);
    }
    baseDamage = 10 * weaponMultiplier * scale * attack.getPower();

    stunnedDefender = forceStun;
    // Armor only applies to regular attacks when allowArmor is set. A stunned defender is tested
    // with canDropItem and any other with canPickUp. armorItem keeps the zone only when armor
    // applied.
    armorApplied = attack.isRegularAttack() && allowArmor ?
        (stunnedDefender ? defender.canDropItem(attack.zone) : defender.canPickUp(attack.zone)) :
        false;
    armorItem = armorApplied ? attack.zone : null;

    hitOdds = forcedIntro ? 1f : superAttack ? 0.9f : 0.9f;
    // Example: a base of 0.9 becomes (1 + 0.9) * 0.5 = 0.95 for a power attack, moving the odds
    // halfway to certain.
    if (powerAttack) {
      hitOdds = (1.0f + hitOdds) * 0.5f;
    }
    if (special) {
      hitOdds += 0.050000012f;
    }
    // Scales the miss chance. With hitOdds 0.9 and scale 0.5 the result is 1 - 0.1 * 0.5 = 0.95,
    // while scale 2 gives 0.8. A forced stun then overrides either to 1.
    if (hitOddsScale != 1.0f) {
      hitOdds = 1.f - (1.f - hitOdds) * hitOddsScale;
    }
    if (forceStun) {
      hitOdds = 1.0f;
    }
    specialMultiplier = intro ? 1 : 0.5f;

    // Both checks come after every other hitOdds step. A guarded defender without a power-up or
    // bypass gets 0 hit odds and no block, and so does an unguarded one without the second bypass.
    // The preset autoHit is cleared too, so rollOutcome then never hits.
    if (guarded && !superAttack && !disableArmorReaction) {
      hitOdds = 0f;
      this.blocked = false;
      autoHit = false;
    }
    if (!guarded && !disableGuardLock) {
      hitOdds = 0f;
      this.blocked = false;
      autoHit = false;
    }

    // Only player rounds can land a special. A special attack uses specialMultiplier (1 in an
    // intro, else 0.5) and other attacks use the passed base chance; NPC rounds get 0.
    specialChance = player ? special ? specialMultiplier : baseSpecialChance : 0f;
    hitScale = 10;

    // Example: a Neutral matchup with a power-up gives 1.2, and a special with bonus 0.5
    // multiplies that by 3 * 1.5, giving 5.4. Only the listed cases assign a value; otherwise the
    // field keeps its earlier value, 0 on a new object.
    if (blocked) {
      damageMultiplier = 0;
    } else if (matchup == Advantage.Weak || armorApplied) {
      damageMultiplier = 0.3f;
    } else if (matchup == Advantage.Neutral) {
      damageMultiplier = superAttack ? 1.2f : 0.8f;
    } else if (matchup == Advantage.Strong) {
      damageMultiplier = superAttack ? 2.0f : 1.2f;
    }

    if (special) {
      damageMultiplier *= 3f * (1f + innerStunPowerBonus);
    }

    if (forceStun) {
      damageMultiplier *= 2;
    }

    if (powerAttack) {
      damageMultiplier *= 3f * (1f + attackDamageBonus);
    }
    this.extraDamage = extraDamage;
  }

  public boolean isBlockedOrArmored() {
    return armorApplied || blocked;
  }

  /**
   * Each call draws fresh random numbers, so a second call can change the result. A block rolls
   * only the attacker stun. Otherwise autoHit skips the hit roll, and a hit then rolls the special
   * chance and computes damage, or uses the instant-kill amount.
   */
  public void rollOutcome(CombatActor target) {
    if (blocked) {
      hit = false;
      attackerStunned = ScalingUtil.random.nextFloat() < blockOdds;
      specialHit = false;
      rawDamage = 0;
    } else {
      hit = autoHit || ScalingUtil.random.nextFloat() < hitOdds;
      attackerStunned = false;
      if (hit) {
        specialHit = ScalingUtil.random.nextFloat() < specialChance;
        rawDamage = instantKill? 100000000 : computeDamage();
      } else {
        specialHit = false;
        rawDamage = 0;
      }
    }
    // Applied after the roll, so an immune round can still count as a hit or special hit with zero
    // raw damage.
    if (damageImmune) {
      rawDamage = 0;
    }

    // Example: raw 30, extra 5 and target speed 20 give 35 >= 20, so the target is killed, damage
    // is 20 and clampedDamage is max(20 - 5, 0) = 15. With raw 10 instead, 15 < 20, so damage is
    // 15 and clampedDamage is 10.
    int unclamped = rawDamage + extraDamage;
    int defense = target.getSpeed();
    // prevent any overdamage annoyances on client, down to defender minus extra
    clampedDamage = rawDamage <= defense ? rawDamage : defense;
    // someone should die, clamp damage, 0 or higher.
    if (unclamped >= defense) {
      killed = true;
      damage = defense;
      clampedDamage = Math.max(damage - extraDamage, 0);
    } else {
      // won't be killed, no clamping.
      damage = unclamped;
      clampedDamage = rawDamage;
      killed = false;
    }
  }

  /**
   * Expected damage without rolling: baseDamage 25 and multiplier 0.8 round to 20, and times
   * hitOdds 0.9 that gives 18. Special hits and extraDamage are not counted.
   */
  public float getExpectedDamage() {
    return computeDamage() * hitOdds;
  }

  public float getExpectedSpecialDamage() {
    return special ? specialMultiplier * hitOdds : 0f;
  }

  /**
   * hitScale is fixed at 10 by init, so this is 10 * hitOdds.
   */
  public float getMaxHitValue() {
    return hitScale * hitOdds;
  }

  private int computeDamage() {
    return Math.round(baseDamage * damageMultiplier);
  }

  @Override
  public String toString() {
    // Compact debug line, logged by ScalingUtil.createRound. The outcome word is hit, else block,
    // else miss.
    return new StringBuilder().append("Round ").append(isPlayer ? " Player " : " NPC ")
        .append('\"').append(attacker.name).append("\", baseDamage ").append(baseDamage).append(" ").append(attackerRps).append(" vs ")
        .append(defenderRps).append(" ").append(matchup)
        .append(", DStun ").append(defenderStunned)
        .append(" AStun ").append(attackerStunned)
        .append(", armor ").append(armorApplied)
        .append(", powerUp ").append(powerUp)
        .append(powerAttack? " power" : "")
        .append(", special ").append(special)
        .append(blocked ? perfectBlock ? " P-block " : " blocked " : "")
        .append(": hitOdds ").append(hitOdds).append(guarded ? "(G)" : "")
        .append(" multiplier ").append(damageMultiplier)
        .append(hit ? " hit " : blocked? " block" : " miss ").append(" damage ").append(damage).append(killed ? " kill!":"")
        .toString();
  }

}

/*
 * One step in a chain of simulated battle outcomes, linked to the step before it through previous.
 * setWeapon calls inheritFrom to copy running totals from the earlier step and clear the values
 * for each battle. simulateToLimit or simulateHits then runs an expected-value loop that fills in
 * hits, damage, durations and ratios. isBetterOutcome ranks two steps, and findForBattle walks
 * back along the chain.
 */
package unnamed;

public final class SimulationResult implements Cloneable {

  static private final Logger log = new Logger(SimulationResult.class);

  /**
   * Compared with ScalingUtil.getMaxBonusLevel by isPoweredUp.
   */
  public int powerLevel;

  private BaseWeapon attack;

  public boolean poweredUp;

  public boolean userFirst;

  public boolean noWin;

  public int totalDamage;

  /**
   * Counts steps from the chain root, one more than previous.
   */
  public int generation;

  public float duration;

  public float length;

  public float ubfRatio;

  public float cycleLength;

  public float speedFactor;

  public float ratio;

  public float effectiveLength;

  public float expectedHits;

  public int specialCount;

  public int unlockedCount;

  public float specialBonus;

  public float baseBonus;

  public SimulationResult previous;

  public Battle battle;

  public int npcDamage;

  public int userDamage;

  public int userNAttacks;

  /**
   * Only counts a move on the stack; the fields stay at defaults until inheritFrom or setWeapon
   * fills them.
   */
  public SimulationResult(SimulationStack ss) {
    ss.incrementMoves();
  }

  /**
   * Copies totals, so a parent at generation 3 yields 4; battle null and -1 values mark that this
   * step has not been simulated yet.
   */
  public void inheritFrom(SimulationResult other) {
    this.previous = other;
    this.generation = other.generation + 1;
    this.attack = other.attack;
    this.powerLevel = other.powerLevel;
    this.totalDamage = other.totalDamage;
    this.noWin = other.noWin;
    // invalidate sim
    this.battle = null;
    this.length = -1;
    this.userNAttacks = -1;
    this.npcDamage = -1;
    this.poweredUp = false;
  }

  public void setWeapon(Battle battle, SimulationResult insertAfter,
      BaseWeapon attack, Animator aniPair) {
    boolean isPowerUpSim = false;
    // Must come first, so the weapon check below compares against the inherited attack.
    this.inheritFrom(insertAfter);
    log.assertTrue(attack.isTwoHanded(), "setWeapon not ok for user ", attack);

    // The power level survives only for the same weapon, or for a merged weapon built from the
    // previous one; any other switch resets it.
    if ((attack != this.attack)
        && (!attack.isMergedWeapon()
            || !attack.getMergedWeapons().contains(this.attack))) {
      // power level lost
      this.powerLevel = 0;
    }
    this.attack = attack;

    // A speed-flagged animator with no power-up yet and no qualified special item makes this a
    // power-up step, which is marked noWin.
    if (aniPair.isSpeedFlag() && !this.isPoweredUp()
        && !battle.hasSpecialItemQualified()) {
      isPowerUpSim = true; // might not have already powered-up
      if (!insertAfter.noWin) {
      }
    }
    if (isPowerUpSim) {
      this.noWin = true;
    }
    this.poweredUp = isPowerUpSim || battle.hasSpecialItemQualified();
    this.userFirst = battle.hasSpecialItemUsable();
    this.battle = battle;
    // Jumping to the maximum level makes isPoweredUp true from here on.
    if (this.poweredUp) {
      this.powerLevel = ScalingUtil.getMaxBonusLevel();
    }
  }

  /**
   * Matches on object identity, from this step back to the root; a miss reports a failure and
   * gives null.
   */
  public SimulationResult findForBattle(Battle b) {
    SimulationResult sim = this;
    for (; sim != null; sim = sim.previous) {
      if (sim.battle == b) {
        return sim;
      }
    }
    log.fail("Did not find battle in simulation chain");
    sim = null;
    return sim;
  }

  public BaseWeapon getAttack() {
    return this.attack;
  }

  public boolean isPoweredUp() {
    return this.powerLevel >= ScalingUtil.getMaxBonusLevel();
  }

  public boolean isBetterThan(SimulationResult results) {
    return this.isBetterOutcome(results);
  }

  /**
   * A win beats noWin; between equal outcomes, lower cumulative damage wins (10 beats 12), then
   * higher npcDamage.
   */
  public boolean isBetterOutcome(SimulationResult results) {
    if (this.noWin != results.noWin) {
      return results.noWin;
    } else if (this.totalDamage != results.totalDamage) {
      return (this.totalDamage < results.totalDamage);
    } else {
      return (this.npcDamage > results.npcDamage);
    }
  }

  public void simulateToLimit(Battle battle, BattleView bv, Animator aniPair,
      SimulationStack ss) {
    float specialItemMultiplier = battle.getSpecialItemMultiplier();
    // Maps the special-item multiplier linearly onto 1.0 to 1.3 and clamps it: 1.5 gives 1.15, and
    // 3 gives 1.3.
    float ratio = 1.0f
        + ((1.3f - 1.0f) * (specialItemMultiplier - 1) / 1.0f);
    ratio = StringUtil.clampFloat(ratio, 1.0f, 1.3f);
    float npcAttackTime = battle.getTargetDuration() / ratio;
    // Example: a target duration of 12 with ratio 1.2 gives 10, and a range of 2.5 gives a limit
    // of 4 attacks.
    int nUserAttackLimit = Math.round((npcAttackTime) / bv
        .getRangeWithMargin(specialItemMultiplier));
    log.assertTrue(nUserAttackLimit > 0, "nUserAttackLimit ", nUserAttackLimit);
    this.simulate(battle, bv, aniPair, false, -1, nUserAttackLimit,
        battle.fightFlag, ss);
    // fightFlag also keeps the loop going past the limit until the step is powered up.
    if (battle.fightFlag) {
      log.assertTrue(this.isPoweredUp(), battle,
          " planMustPowerUp was not powered-up after ", this.expectedHits,
          " hits using ", this.attack);
    }
  }

  public void simulateHits(Battle battle, BattleView bv, Animator aniPair,
      int requiredNpcHits, SimulationStack ss) {
    // No attack limit is passed; the loop runs until expected hits reach requiredNpcHits.
    this.simulate(battle, bv, aniPair, true, requiredNpcHits, -1, false, ss);
  }

  private void simulate(Battle battle, BattleView bv, Animator aniPair,
      boolean isAttackingNpc, int nHits, int nUserAttackLimit,
      boolean expectTryMustPowerUp, SimulationStack ss) {
    SimulationTracker tracker = ss.getTracker();
    ss.incrementRounds();
    this.userNAttacks = 0;
    BaseWeapon mainWeapon = this.attack.getCurrentWeapon();
    this.expectedHits = 0;

    // cached best-attack results for this weapon
    SimulationCache simCache = tracker.getCache(battle, mainWeapon, aniPair);
    int nSpecial = mainWeapon.getSpecialAttacks().size();
    this.specialCount = 0;
    // The counter goes up for attacks where isRegular is true.
    for (AttackType at : mainWeapon.getAllAttacks()) {
      if (at.isRegular()) {
        this.specialCount++;
      }
    }

    this.specialBonus = aniPair.definition.expectedDamage(this.specialCount);
    this.baseBonus = aniPair.definition.getArmorBonus();

    log.assertFalse(aniPair.isSpeedFlag() && !this.isPoweredUp(),
        "vs ghost with non-powered-up sword");
    this.unlockedCount = 0;
    float totalDamage = 0;
    float totalSpecialDamage = 0;
    int nUserRegularAttacks = 0;
    float stunProb = 0;
    // In hit mode the loop runs until expectedHits reaches nHits. Otherwise it runs until
    // userNAttacks reaches the limit, and while a required power-up has not happened.
    while (isAttackingNpc ? (nHits > this.expectedHits)
        : ((this.userNAttacks < nUserAttackLimit)
            || (expectTryMustPowerUp && !this.isPoweredUp()))) {
      // Every 6 expected hits unlock nSpecial specials: 12.5 hits with nSpecial 2 gives
      // floor(2.08) × 2 = 4, which is compared with the number already used.
      boolean unlockSpecial = (int) Math.floor(this.expectedHits / 6)
          * nSpecial > this.unlockedCount;
      boolean poweredUp = this.isPoweredUp();
      AttackAction mainAttack;
      float mainSpecialDamage;
      // stunProb is the previous round's expected special damage, so the first round always takes
      // the else branch.
      if (stunProb > 0) {
        AttackAction bestUnstunned = simCache.bestResult(poweredUp, false,
            unlockSpecial);
        AttackAction bestStunned = simCache.bestResult(poweredUp, true,
            unlockSpecial);

        float pNotStunned = 1 - stunProb;
        // normal attack
        float unstunnedProb = pNotStunned
            * (1 - (bestUnstunned.attacker.isRegular() ? this.specialBonus
                : 0));
        this.expectedHits += unstunnedProb * bestUnstunned.hitOdds;
        totalDamage += unstunnedProb * bestUnstunned.getExpectedDamage();
        this.powerLevel += unstunnedProb * bestUnstunned.getMaxHitValue();

        float thisSpecialDamage = unstunnedProb
            * bestUnstunned.getExpectedSpecialDamage();

        // attack made while the opponent is stunned
        log.assertTrue((bestStunned.hitOdds == 1),
            "expected 100% hit odds for bestStunned");
        this.expectedHits += stunProb * (float) bestStunned.hitOdds;
        totalDamage += stunProb * bestStunned.getExpectedDamage();
        this.powerLevel += stunProb * bestStunned.getMaxHitValue();

        thisSpecialDamage += stunProb * bestStunned.getExpectedSpecialDamage();

        // The likelier branch decides which attack counts for unlocks and regular-attack totals.
        mainAttack = (stunProb >= 0.5f) ? bestStunned : bestUnstunned;
        mainSpecialDamage = thisSpecialDamage;
      } else {
        mainAttack = simCache.bestResult(poweredUp, false, unlockSpecial);
        float mainProb = 1
            - (mainAttack.attacker.isRegular() ? this.specialBonus : 0);
        this.expectedHits += mainProb * mainAttack.hitOdds;
        totalDamage += mainProb * mainAttack.getExpectedDamage();
        this.powerLevel += mainProb * mainAttack.getMaxHitValue();

        mainSpecialDamage = mainProb * mainAttack.getExpectedSpecialDamage();
      }

      totalSpecialDamage += mainSpecialDamage;
      if (mainAttack.attacker.special) {
        log.assertTrue(unlockSpecial, " ! specialUnlocked?");
        this.unlockedCount++;
      }

      nUserRegularAttacks = (mainAttack.attacker.isRegular()) ? (nUserRegularAttacks + 1)
          : nUserRegularAttacks;
      this.userNAttacks += 1;
      // This round's expected special damage becomes the stun chance for the next round.
      stunProb = mainSpecialDamage;
    }

    // user attack time, less the time gained from stuns
    float userSpeed2 = aniPair.getBaseSpeed();
    float powerUpFactor = battle.getSpecialItemMultiplier();
    this.duration = bv.getRangeWithMargin(powerUpFactor) * this.userNAttacks;
    float stunMexTimeFactor = powerUpFactor;
    float stunDuration = totalSpecialDamage;
    // Each unit of stun removes 2/multiplier time: a duration of 10, multiplier 2 and stun 1.5
    // give 8.5.
    float durationMinusStuns = this.duration
        - (2f / stunMexTimeFactor) * stunDuration;
    log.assertTrue(durationMinusStuns > 0,
        "durationMinusStuns is -ve? ", this.duration,
        ", ", stunDuration);
    float ratio2 = aniPair.getRangeWithMargin(userSpeed2);
    this.length = ((durationMinusStuns - aniPair.getAverageDelay()) / ratio2)
        + 1.0f
        + (Quest.clampTierScale(1.0f)
            * ((this.specialBonus + this.baseBonus) * nUserRegularAttacks)
            * 0.5f);
    this.cycleLength = bv.getReach()
        + bv.getTurnSpeed(battle.hasSpecialItemUsable());
    // With cycle length 5 and duration 10, speedFactor is 2.7, and ratio is 2.7 divided by length.
    this.speedFactor = .7f + (this.duration / this.cycleLength);
    this.ratio = this.speedFactor / this.length;
    if (Logger.shouldNotifyUser()) {
      log.assertFalse(battle.getOpponent().speed
          && !battle.hasSpecialItemUsable(),
          battle, " opponent/player speed mismatch");
    }
    float ubfUserFactor = aniPair.definition.unused ? .5f : .7f;
    float ubfPowerUpFactor = aniPair.definition.goliath ? .85f : .5f;
    // The factors are 0.5 or 0.7 and 0.85 or 0.5; for example 0.7 × ratio 0.5 × 0.5 = 0.175.
    this.ubfRatio = ubfUserFactor * this.ratio * ubfPowerUpFactor;
    if (!battle.isSkippable()) {
      this.ubfRatio = 0;
    }
    log.assertTrue(ubfRatio >= 0 && ubfRatio < .9f, "bad UBF ", ubfRatio);
    // Continuing that example, a length of 20 becomes 16.5.
    this.effectiveLength = this.length * (1.0f - this.ubfRatio);

    SimulationCache damageModel = tracker.getDamageModel(battle, aniPair, bv,
        mainWeapon);
    // Rounded average score times effective length, added to the totalDamage inherited from
    // earlier steps.
    this.userDamage = Math.round(
        damageModel.averageScore(aniPair.getBones(), aniPair.isLarge(), false)
            * this.effectiveLength);
    this.totalDamage += this.userDamage;
    // In hit mode this is the requested hit count; otherwise it is the rounded expected damage
    // from the loop.
    this.npcDamage = isAttackingNpc ? nHits
        : Math.round((float) totalDamage);
  }

  @Override
  public String toString() {
    // Shows generation, weapon type, attack count, user damage, running total, a P when powered
    // up, NoWin, length and NPC damage.
    return StringUtil.format(
        "G%-2d Usr %-8s %2dA %3dD %4dT%s%s; NPC %5.2fA %3dD",
        this.generation, this.attack.getRpsType().toString(), this.userNAttacks,
        this.userDamage, this.totalDamage,
        this.isPoweredUp() ? " P" : "  ",
        this.noWin ? " NoWin" : "",
        this.length, this.npcDamage);
  }

}

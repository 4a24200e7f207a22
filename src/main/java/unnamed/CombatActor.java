/*
 * Combat character built on the animated character. It keeps four counters (energy max, speed,
 * block and energy) in a view of a list fetched from Registry. Attacks and consumables change
 * those counters, and the actor tints or powers up the weapon bindings it owns. Speed is lowered
 * by attack damage and capped by energy max, while energy, capped by ScalingUtil's max bonus
 * level, charges power attacks. setWeapon must run before any method that calls getWeapon. Timed
 * speed and block potions stay running until updateActions sees their effect go inactive.
 */
package unnamed;

import com.garvinex.swords.views.SwEffectEditor;

import java.util.List;

/// Actor that can fight.
public abstract class CombatActor extends AnimatedCharacter implements SceneVisitor {
  private static final Logger log = new Logger(CombatActor.class);

  private static final ColorTween POWER_ATTACK_TINT = new ColorTween(0xfffc6e18);
  private static final ColorTween PARTNER_TINT = new ColorTween(0xff00ff00);
  private static final ColorTween NO_TINT = new ColorTween(0);

  protected WeaponBinding mainBinding, offhandBinding;

  /** Effect editor for parameterizing weapon effects in game. */
  public SwEffectEditor effectEditor;

  private PowerAttackType powerAttackType = PowerAttackType.NONE;
  private boolean poweredUp = false;
  private PotionEffect speedAction = null, blockAction = null;
  private boolean speedFlag = false;

  /**
   * A subList is a live view, so the counters at indices 0 to 3 are read and written straight
   * through to the registry's list, which must hold at least four entries or subList throws.
   */
  private final List<Integer> energyValues = ((List<Integer>)Registry.get(-3299789141572873167L)).subList(0, 4);

  public int getEnergyMax() { return energyValues.get(0); }
  private void setEnergyMax(int val) { energyValues.set(0, val); }

  public int getSpeed() { return energyValues.get(1); }
  private void setSpeed(int val) { energyValues.set(1, val); }
  public int getBlock() { return energyValues.get(2); }
  public void setBlock(int val) { energyValues.set(2, val); }
  /** Energy is used up by energy power attacks */
  private int getEnergy() { return energyValues.get(3); }
  private void setEnergy(int val) { energyValues.set(3, val); }

  /**
   * Unlike setCounters, this also empties energy and makes the actor visible.
   */
  public void initCounters(int fightSpeed, int energyMax) {
    setSpeed(fightSpeed);
    setEnergyMax(energyMax);
    clearEnergy();
    visible = true;
  }

  public void setCounters(int fightSpeed, int energyMax) {
    setSpeed(fightSpeed);
    setEnergyMax(energyMax);
  }

  public CombatActor(ResourceSource source, String bindName, ResourceCache res) {
    super(source, bindName, res);
  }

  protected String getAttackName() {
    throw new FatalException("Must be overriden");
  }

  protected String getOffhandName() {
    return null;
  }

  /** Sets speed to what remains after the given attack. */
  public void applyEffect(GameClock clock, AttackAction action) {
    // Speed becomes speed minus damage without clamping, so speed 50 hit for 70 leaves -20, which
    // isSpeedEmpty reports as empty.
    setSpeed(getDamageDelta(action));
  }

  /**
   * Returns amount blocked - Positive or Negative when compared to attack.speed
   * @param action   the attack done to this
   * @return          the amount blocked by this
   */
  public int getDamageDelta(AttackAction action) {
    return getSpeed() - action.damage;
  }

  public boolean hasFullSpeed() {
    return getSpeed() >= getEnergyMax();
  }

  public boolean isSpeedEmpty() {
    return getSpeed()<=0;
  }

  public void addSpeed(int d) {
    // Capped at energy max but not floored, so a negative d can push speed below zero.
    setSpeed(Math.min(getSpeed() + d, getEnergyMax()));
  }

  public synchronized void performAction(Consumable consumable, GameClock clock) {
    if (consumable.isSpeedPotion())  // starts action
      startSpeedAction(consumable, clock);
    else if (consumable.isDurationPotion())
      startBlockAction(consumable, clock);
    else {
      // Other consumables heal by percentages: with energy max 200 and heal amount 25, speed grows
      // by round(200*25/100)=50. Energy grows by the bonus percentage of the max bonus level, and
      // both are capped.
      float speedIncr = consumable.getHealAmount(), powerIncr = consumable.getBonusAmount();
      // +-% change from base value:
      int addToSpeed  = Math.round(getEnergyMax() * speedIncr / 100),
          addToEnergy   = Math.round(ScalingUtil.getMaxBonusLevel() * powerIncr / 100);
      this.addSpeed(addToSpeed);
      this.addEnergy(addToEnergy);
    }
    // The drop sound plays in every branch, even when a potion start is ignored because its effect
    // is already running.
    SoundEffect.DROP_ITEM.play();
  }

  /// Checks if consumable can be used.
  public boolean canAct(Consumable consumable) {
    boolean canConsume = true;
    if (consumable.isSpeedPotion())  // Speed potion ignored when action is already running
      canConsume = ! hasSpeed();
    else if (consumable.isDurationPotion())  // Block potion ignored when action is already running
      canConsume = ! isBlocking();
    else if (consumable.isBonusPotion())  // Power potion ignored when power attack is already set
      canConsume = ! isPowerAttacking();
    else {
      // other potion ignored when energy is already full
      boolean unaffected = true;
      // A consumable with neither a heal nor a bonus amount leaves unaffected true and is refused;
      // one with both is refused only when speed and energy are both full.
      if (consumable.getHealAmount() > 0)
        unaffected &= hasFullSpeed();
      if (consumable.getBonusAmount() > 0)
        unaffected &= hasFullEnergy();
      canConsume = !unaffected;
    }
    return canConsume;
  }

  /// Starts speed action.
  protected void startSpeedAction(Consumable potion, GameClock clock) {
    if (speedAction != null)
      log.warn("startSpeed ignored; already running");
    else {
      // Animation speed changes before the effect is stored, and endSpeedAction restores it to 1.
      setAnimSpeed(potion.getSpeedAcceleration());
      speedAction = potion.startEffect(clock);
    }
  }

  /// Starts block action.
  protected void startBlockAction(Consumable key, GameClock clock) {
    if (blockAction != null)
      log.warn("startBlock ignored; already running");
    else
      blockAction = key.startEffect(clock);
  }

  protected void endSpeedAction(GameClock clock) {
    speedAction = null;
    setAnimSpeed(1);
  }

  protected void endBlockAction(GameClock clock) {
    blockAction = null;
  }

  /**
   * Needs calling each tick, since it advances each running effect's strength and, in the shown
   * code, is the only place that ends an effect once it is inactive.
   */
  public void updateActions(GameClock clock) {
    if (speedAction != null) {
      speedAction.updateStrength(clock);
      if (!speedAction.isActive())
        endSpeedAction(clock);
    }
    if (blockAction != null) {
      blockAction.updateStrength(clock);
      if (!blockAction.isActive())
        endBlockAction(clock);
    }
  }

  public boolean hasSpeed() {
    return speedAction != null;
  }

  public boolean isBlocking() {
    return blockAction != null;
  }

  public float getSpeedProgress() {
    // Reads the field once, so the null check and getStrength use the same object even if the
    // field is cleared in between.
    final PotionEffect speedAction = this.speedAction;
    return speedAction != null ? speedAction.getStrength() : 0;
  }

  public float getBlockProgress() {
    final PotionEffect blockAction = this.blockAction;
    return blockAction != null ? blockAction.getStrength() : 0;
  }

  public boolean isSpeedFlag() {
    return speedFlag;
  }

  public void setSpeedFlag(boolean speedFlag) {
    this.speedFlag = speedFlag;
  }

  public void applyAction(AttackAction action) {
    if (action.special)
      getWeapon().resetCooldown(action.attacker);

    // A power hit spends the power attack instead of gaining energy, while a normal hit adds
    // hitScale, capped at the max bonus level.
    if (action.hit) {
      if (action.powerAttack)
        this.usePowerAttack();
      else
        this.addEnergy(action.hitScale);

      // A special attack resets its own cooldown; any other hit recharges the weapon's cooldowns
      // by one step.
      if (!action.special)
        getWeapon().rechargeCooldowns();
    }
  }

  /** Sets energy from a fraction of the energy capacity. */
  public void setEnergyFraction(float energy) {
    // Not clamped: 0.5 with a max bonus level of 100 sets 50, but 1.5 would set 150.
    setEnergy(Math.round(ScalingUtil.getMaxBonusLevel() * energy));
  }

  private void addEnergy(int power) {
    setEnergy(Math.min(getEnergy() + power, ScalingUtil.getMaxBonusLevel()));
  }

  public float getEnergyFraction() {
    return (float)getEnergy() / ScalingUtil.getMaxBonusLevel();
  }

  public void clearEnergy() {
    setEnergy(0);
  }

  public boolean isPoweredUp() {
    return poweredUp;
  }

  public boolean isEnergyFull() {
    return getEnergy() >= ScalingUtil.getMaxBonusLevel();
  }

  public boolean hasFullEnergy() {
    return isEnergyFull();
  }

  public boolean canPowerAttack() {
    return hasFullEnergy();
  }

  /** Sets power attack mode and colorizes weapon. */
  public void setPowerAttack(boolean enable) {
    // Enabling without full energy only warns and keeps the current type. Otherwise true arms an
    // energy attack and false arms a potion attack, and both tint the weapon.
    if (enable && ! canPowerAttack()) {
      log.warn("setPowerAttack without full energy");
    } else {
      log.debug("setPowerAttack");
      powerAttackType = enable ? PowerAttackType.ENERGY_POWER_ATTACK : PowerAttackType.POTION_POWER_ATTACK;
      findAttachment(getWeapon()).colorFilter.copyFrom(POWER_ATTACK_TINT);
    }
  }

  /** Highlights partner damage in a weapon color.
   * @param partnerDamage partner damage, relative to partnerDamageMax
   * @param npcPartnersNear number of near partners
   * @param partnerDamageMax maximum partner damage
   */
  public void setPartnerDamage(int partnerDamage, int npcPartnersNear, int partnerDamageMax) {
    // Each near partner adds 0.2, and damage counts as full at a fifth of the maximum. For
    // example, 2 partners give 0.4 and damage 30 of max 100 gives 1.5, so the larger value, 1.5,
    // is clamped to 1.
    final float maxFraction = 0.2f,
        nPartnerFraction = npcPartnersNear * maxFraction,
        npcDamageFraction = (float)partnerDamage / partnerDamageMax / maxFraction,
        partnerMaxFraction = Math.max(nPartnerFraction, npcDamageFraction);
    final float tint = partnerMaxFraction > 1 ? 1 : partnerMaxFraction;

    final WeaponBinding weapon = findAttachment(getWeapon());
    // A NaN tint, from 0 damage over a 0 maximum, fails this test too and clears the tint.
    if (tint > 0) {
      log.debug("setPartnerDamage nPartnerFraction ", nPartnerFraction,
          ", npcDamageFraction ", npcDamageFraction, ", partnerMaxFraction ", tint);
      // Only the red, green and blue channels of the partner color are scaled by tint.
      final ColorTween partnerTint = new ColorTween();
      partnerTint.r = PARTNER_TINT.r * tint;
      partnerTint.g = PARTNER_TINT.g * tint;
      partnerTint.b = PARTNER_TINT.b * tint;
      weapon.colorFilter.copyFrom(partnerTint);
    } else
      weapon.colorFilter.copyFrom(NO_TINT);
  }

  public void clearPartnerDamage() {
    log.debug("clearPartnerDamage nPartnerFraction");
    findAttachment(getWeapon()).colorFilter.copyFrom(NO_TINT);
  }

  public boolean isPowerAttacking() {
    return powerAttackType != PowerAttackType.NONE;
  }

  /** Consumes the current power attack. */
  private void usePowerAttack() {
    log.debug("usePowerAttack");
    // Only an energy power attack clears energy; a potion one leaves it unchanged.
    if (powerAttackType == PowerAttackType.ENERGY_POWER_ATTACK)
      clearEnergy();
    resetPowerAttack();
  }

  public void resetPowerAttack() {
    powerAttackType = PowerAttackType.NONE;
    findAttachment(getWeapon()).colorFilter.copyFrom(NO_TINT);
  }

  /** Toggles power-up state and the weapon effects. */
  public void setPoweredUp(boolean poweredUp) {
    // The field is set first because updatePoweredEffect reads it when updating the editor.
    this.poweredUp = poweredUp;
    updatePoweredEffect(poweredUp, mainBinding);
    updatePoweredEffect(poweredUp, offhandBinding);
  }

  /** Updates active state of effect in weapon. */
  private void updatePoweredEffect(boolean powerUp, WeaponBinding weapon) {
    if (weapon != null) {
      final EffectBase effect = weapon.getEffect();
      if (effect != null) {
        if (powerUp) {
          // Effects toggle only on a change of state, so repeated calls do not replay or stop
          // sounds again.
          if (! effect.isActive()) {
            log.debug("setPoweredUp() power-up on");
            effect.setActive(true);
            effect.playSounds();
          }
        } else
        if (effect.isActive()) {
          log.debug("setPoweredUp() power-up off");
          effect.setActive(false);
          effect.stopSounds();
        }
        if (effectEditor != null)
          if (effect instanceof ParticleEffect)
            effectEditor.setEffect(poweredUp ? (ParticleEffect) effect : null);
      }
    }
  }


  /** Refreshes the main weapon's effect if needed. */
  public final void refreshMainWeapon() {
    mainBinding.refreshBinding();
  }

  /** Sets main-hand weapon.
   * Keeps an existing binding and swaps its item. */
  public final void setWeapon(BaseWeapon weapon) {
    boolean inheritsEnergy;
    // The first call creates the binding under getAttackName, which throws unless overridden;
    // later calls reuse the binding and swap only its item.
    if (mainBinding == null) {
      inheritsEnergy = false;
      mainBinding = addItemAttachment(weapon, getAttackName());
    } else {
      final BaseWeapon oldWeapon = mainBinding.getWeapon();
      // Check wielded and grip weapons for: equal item, OR weapon contains oldWeapon
      inheritsEnergy = oldWeapon!=null
          && (weapon == oldWeapon || (weapon.isMergedWeapon() && weapon.getMergedWeapons().contains(oldWeapon)));
      mainBinding.setItem(weapon);
    }

    // Energy survives only when the new weapon is the old one or a merged weapon containing it;
    // otherwise it is cleared.
    if (inheritsEnergy)
      log.debug("setWeapon ", weapon, " inherits energy");
    else
      clearEnergy();

    // Neutral weapons leave their effect's active state untouched, while others follow the
    // power-up state.
    if (! weapon.getRpsType().isNeutral())
      mainBinding.getEffect().setActive(isPoweredUp());

    // update editor effect
    if (this instanceof BattleView)
      if (effectEditor != null)
        if (mainBinding.getEffect() instanceof ParticleEffect)
          effectEditor.setEffect(isPoweredUp() ? (ParticleEffect) mainBinding.getEffect() : null);
  }

  /** Sets off-hand weapon. */
  public final void setOffhandWeapon(BaseWeapon weapon) {
    // Always creates a new binding, unlike setWeapon, which reuses the main one.
    offhandBinding = addItemAttachment(weapon, getOffhandName());

    if (! weapon.getRpsType().isNeutral())
      offhandBinding.getEffect().setActive(isPoweredUp());
  }

  public BaseWeapon getWeapon() {
    // Throws a NullPointerException until setWeapon has created the main binding.
    return mainBinding.getWeapon();
  }

  public abstract float getMinRange();
  public abstract float getMaxRange();

  public boolean canPickUp(Zone zone) { return false; }
  public boolean canDropItem(Zone zone) { return false; }
  public boolean canUseItem(Zone zone) { return false; }

  public boolean canReceiveDamage(Zone zone) { return false; }

  /** Returns attack range of this actor, midway between min and max range */
  public float getAttackRange() {
    // A range of 1 to 3 gives 2.
    return 0.5f * (getMinRange() + getMaxRange());
  }

  public float getRangeWithMargin(float margin) {
    // A margin of 0.5 adds 0.6, so a range of 2 becomes 2.6; a zero margin gives infinity under
    // float division.
    return getAttackRange() + 0.3f / margin;
  }

  public AnimClip createDefaultAction() {
    return new FreezeClip(pose);
  }

  public boolean canFlee() { return false; }

  public void playStrike(float delay) {
    SoundEffect.STRIKE.enqueue(delay);
  }

  public void playStrikeArmor(float delay) {
    SoundEffect.STRIKE_ARMOR.enqueue(delay);
  }

  public void onStartHit(float delay) {
  }
  public void onEndHit(float delay) {
  }
  public void onBlockStart(float delay) {
  }
  public void onBlockEnd(float delay) {
  }

  protected float getAnimationSpeed() {
    return 1f;
  }

  protected Shape applySkinning(Shape shape, ResourceSource textureResource) {
    // Shapes already wrapped in either speed-skinning procedure are returned unchanged, so
    // skinning is never applied twice.
    if (shape instanceof ProceduralMaterial) {
      // already skinned
      final Procedure procedure = ((ProceduralMaterial)shape).getProcedure();
      if (procedure == Procedure.SPEED_SKINNING || procedure == Procedure.SPEED_SKINNING_LIT)
        return shape;
    }

    // apply shader
    final TextureBinding texture = TextureBinding.fromFile(textureResource);
    final ColorTween tint = new ColorTween(1f, 1f, 1f);
    final TextureBinding overlay = TextureBinding.fromFile(ShaderProgram.speedTexture);
    // The lit variant follows the shape, and the wrap uses a white tint, the speed overlay texture
    // and this actor's animation speed.
    shape = ProceduralMaterial.createProcedural2(shape,
        shape.lit ? Procedure.SPEED_SKINNING_LIT : Procedure.SPEED_SKINNING,
        texture, overlay, tint, 0, 0, getAnimationSpeed());
    return shape;
  }
}

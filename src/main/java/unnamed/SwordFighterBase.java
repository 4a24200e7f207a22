package unnamed;

import java.util.ArrayList;
import java.util.Collections;

/** Base for opponents that fight with a sword.
 */
public abstract class SwordFighterBase extends Animator {
	
	/** Logger for this class. */
	private static Logger log = new Logger(SwordFighterBase.class);
	
	// Shared attack types, created lazily by initAttacks.
	private static AttackType attackRight, attackRightHuge, attackLeftQuick, attackLeftSlow;
	
	/** True to use left-hand quick slashes as well. */
	private boolean useLeftAttacks = false;
	
	/**
	 * Creates the singleton attacks.
	 */
	private static synchronized void initAttacks() {
		// The null check looks at the last field assigned, so the other three are already set
		// whenever it passes.
		if (attackLeftSlow == null) {
			attackRight = new AttackType("@SwordFighter-Right@", "SwordFighter right", "Attack", Zone.TORSO, 1.0f);
			attackRightHuge = new AttackType("@SwordFighter-RightHuge@", "SwordFighter right huge", "HugeAttack", Zone.TORSO, 4.0f);
			attackLeftQuick = new AttackType("@SwordFighter-Left@", "SwordFighter left quick", "LAttack", Zone.TORSO, 0.6f);
			attackLeftSlow = new AttackType("@SwordFighter-LeftSlow@", "SwordFighter left slow", "LAttack_Slow", Zone.TORSO, 1.0f);
		}
	}


	protected SwordFighterBase(Opponent opponent, boolean important, ResourceCache cache) {
		super(opponent, important, cache);
	}

	@Override
	public void initialize(Battle b, boolean createAttacks) {
		super.initialize(b, createAttacks);
		if (spec.version >= 3) {
		}

		setWeapon(b.getNpcWeaponSpec().create());
		if (spec.dualWield) {
			setOffhandWeapon(b.getNpcWeapon2Spec().create());
		}

		buildAttacks(b, createAttacks);
	}
	
	@Override
	public AttackType chooseAttack() {
		// A goliath always swings the huge right attack instead of the normal right one.
		AttackType right = spec.goliath ? attackRightHuge : attackRight;
		// Quick left slashes are only mixed in, at even odds, when useLeftAttacks is set;
		// otherwise left is always the slow slash.
		AttackType left = (useLeftAttacks) ? ((Math.random() < .5) ? attackLeftQuick : attackLeftSlow) : attackLeftSlow;

		AttackType chosen;
		if (spec.dualWield) {
			// Dual wielders pick the right attack about 60% of the time and the left one
			// otherwise.
			chosen = (Math.random() < .6f) ? right : left;
		} else {
			chosen = spec.leftHanded ? left : right;
		}
		return chosen;
	}

	@Override protected String getSpineBone() {
		return "Skeleton_Spine2";
	}

	@Override protected String getRightItemBone() {
		return "Skeleton_R_Item";
	}

	@Override protected String getLeftItemBone() {
		return "Skeleton_L_Item";
	}
	
	@Override
	public AnimClip getIdleAction() {
		return pickClip(hasShield() ? AnimCategory.IDLE_SHIELD : AnimCategory.IDLE);
	}
	
	/** Gets the sword swap action. */
	public  AnimClip getSwordSwapAction() {
		return findClip(AnimCategory.SWORDSWAP);
	}
	
	/** Hook for subclasses; does nothing here.
	 */
	public  void resetCombo() {}

	@Override
	public float getSpeedMultiplier() {
		float base = super.getSpeedMultiplier();
		return spec.fast ? base * 1.2f : base;
	}
	
	@Override
	protected AnimClip wrapAction(AnimClip action) {
		// Only attack clips named "LAttack" play at 0.7 speed; the result is further scaled by
		// getClipSpeed for that category.
		float speed = action.getCategory().isAttack && action.nameEquals("LAttack") ? .7f : 1;
		
		// Immutable clips are wrapped in a ClipInstance so speed and handedness apply per
		// instance; mutable clips pass through unchanged.
		if (action.isImmutable()) {
			action = new ClipInstance((BoneClip)action, null, spec.leftHanded, speed * getClipSpeed(action.getCategory()));
		}
		
		// Swapping the sword flips the hand.
		if (action.getCategory() == AnimCategory.SWORDSWAP) {
			// Every SWORDSWAP clip wrapped toggles the hand, so wrapping the same swap twice
			// restores the original hand.
			spec.leftHanded = !spec.leftHanded;
		}

		return action;
	}
	
	@Override
	protected String getPelvisBone() {
		return "Skeleton_Pelvis";
	}


	@Override
	public void applyBlockEffects(GameClock clock, AttackAction attack) {
		super.applyBlockEffects(clock, attack);

		if (attack.hitArms) {
			for (ArmPart arm : arms) {
				// Upper-only arm slots are skipped on a parry; any other arm reacts only if its
				// zones contain the swing target.
				if (attack.parried && arm.slot.upperOnly) {
					// Parried attacks leave these arms alone.
				} else if (arm.slot.getZones(mirrored).contains(attack.swing.target)) {
					ArmorEffect re = arm.getItem().armorEffect;
					re.trigger(clock, 2, blockStart, blockEnd);
				}
			}
		}
		
		if (attack.hitShield) {
			boolean blocked = false;
			if (blockZones.coversRight(attack.swing.target)) {
				rightItem.armorEffect.trigger(clock, 2, blockStart, blockEnd);
				blocked = true;
			}
			if (blockZones.coversLeft(attack.swing.target)) {
				leftItem.armorEffect.trigger(clock, 2, blockStart, blockEnd);
				blocked = true;
			}
			// Logs a check failure when a shield hit matched neither side of blockZones.
			log.check(blocked, "did not find blocker ", attack, " ", this);
		}
	}
	
	
	private void buildAttacks(Battle battle, boolean createAttacks) {
		// Must run before the list is built, or the shared attack fields would still be null.
		initAttacks();

		// Version 3 and later adds quick left slashes, both here and in chooseAttack.
		useLeftAttacks = (spec.version >= 3);

		attacks = new ArrayList<>();
		if (spec.goliath) {
			attacks.add(attackRightHuge);
		} else if (spec.isAmbidextrous() || spec.dualWield || !spec.leftHanded) {
			attacks.add(attackRight);
		}
		if (spec.isAmbidextrous() || spec.dualWield || spec.leftHanded) {
			attacks.add(attackLeftSlow);
			if (useLeftAttacks) {
				attacks.add(attackLeftQuick);
			}
		}
		
		// Timings depend on the battle type.
		switch (battle.getBattleType()) {
		case INTRO:
			readyTime = 3;
			windupTime = 3;
			swingTime = 2;			
			restTime = 7;
			break;
		case NORMAL:
			readyTime = 1;
			windupTime = 3;
			swingTime = 2;			
			restTime = 5;
			break;
		case BOSS:
			readyTime = 1;
			windupTime = 3;
			swingTime = 1.5f;			
			restTime = 4;
			break;
		case RUSH:
			readyTime = 0.1f;
			windupTime = 0.3f;
			swingTime = 0.8f;			
			restTime = 1.6f;
			break;
		default:
			log.warn("buildAttacks ? ", battle.getBattleType());
			break;
		}
		
		// Goliath extras add to the battle timings; for example NORMAL gives ready 2, windup 4,
		// swing 3.5, rest 6.
		if (spec.goliath) {
			readyTime += 1;
			windupTime += 1;
			swingTime += 1.5f;			
			restTime += 1;
		}

		if (spec.restsLonger) {
			restTime += 2;			
		}
		
		// Frozen only after all additions, so later changes need a new list.
		attacks = Collections.unmodifiableList(attacks);
		
		if (createAttacks) {
			updateAttacks(battle);
		}
	}
	
	
	@Override
	protected float getAttackDelay() {
		float delay = 1.3f;

		// Version 6 and later, and special fighters below version 4, keep 1.3; versions 4 and 5
		// use 1.2; the rest use 1.0.
		if (spec.version >= 6) {
			// Keeps the default.
		} else if (spec.version >= 4) {
			delay = 1.2f;
		} else if (spec.special) {
			delay = 1.3f;
		}  else {
			delay = 1.0f;
		}
		return delay;
	}


}

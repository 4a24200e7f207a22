/*
 * Configures a sword-wielding opponent. setupArmor attaches the main weapon, and the offhand
 * weapon only for two-handed definitions, then builds the attack list and timing values for the
 * battle type. getFirstBone picks one of the shared attacks by handedness. wrapClip adjusts clip
 * speed and hand. applyEffect tints struck armor and the blocking weapons.
 */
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
		// attackLeftSlow is assigned last, so a non-null value means all four exist. The lock
		// keeps concurrent first calls from building them twice.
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
	public void setupArmor(Battle b, boolean createAttacks) {
		super.setupArmor(b, createAttacks);
		if (definition.version >= 3) {
		}

		setWeapon(b.getNpcWeaponSpec().getWeapon());
		if (definition.twoHanded) {
			setOffhandWeapon(b.getNpcWeapon2Spec().getWeapon());
		}

		// buildAttacks calls initAttacks. getFirstBone reads the static attacks, so it depends on
		// this having run at least once.
		buildAttacks(b, createAttacks);
	}
	
	@Override
	public AttackType getFirstBone() {
		AttackType right = definition.goliath ? attackRightHuge : attackRight;
		// Without left attacks enabled the left choice is always the slow one; with them it is
		// quick or slow with even odds.
		AttackType left = (useLeftAttacks) ? ((Math.random() < .5) ? attackLeftQuick : attackLeftSlow) : attackLeftSlow;

		AttackType chosen;
		if (definition.twoHanded) {
			// Two-handed fighters choose the right attack about 60% of the time.
			chosen = (Math.random() < .6f) ? right : left;
		} else {
			chosen = definition.leftHanded ? left : right;
		}
		return chosen;
	}

	@Override protected String getBoneName() {
		return "Skeleton_Spine2";
	}

	@Override protected String getAttackName() {
		return "Skeleton_R_Item";
	}

	@Override protected String getOffhandName() {
		return "Skeleton_L_Item";
	}
	
	@Override
	public AnimClip getIdleClip() {
		return pickClip(hasShield() ? AnimCategory.IDLE_SHIELD : AnimCategory.IDLE);
	}
	
	/** Gets the sword swap action. */
	public  AnimClip getSwordSwapAction() {
		return pickClip(AnimCategory.SWORDSWAP);
	}
	
	/** Hook for subclasses; does nothing here.
	 */
	public  void resetCombo() {}

	@Override
	public float getBaseSpeed() {
		float base = super.getBaseSpeed();
		return definition.speed ? base * 1.2f : base;
	}
	
	@Override
	protected AnimClip wrapClip(AnimClip action) {
		// Only attack clips named LAttack get 0.7. For example, with a clip speed of 1.0 the
		// wrapped clip runs at 0.7.
		float speed = action.getCategory().isAttack && action.nameEquals("LAttack") ? .7f : 1;
		
		// Mutable clips are returned unchanged, so this speed is not applied to them.
		if (action.isImmutable()) {
			action = new ClipInstance((BoneClip)action, null, definition.leftHanded, speed * getClipSpeed(action.getCategory()));
		}
		
		// Swapping the sword flips the hand.
		if (action.getCategory() == AnimCategory.SWORDSWAP) {
			// This runs on every wrap of a swap clip. It changes later getFirstBone choices and
			// the handedness of later wrapped clips.
			definition.leftHanded = !definition.leftHanded;
		}

		return action;
	}
	
	@Override
	protected String getSoundName() {
		return "Skeleton_Pelvis";
	}


	@Override
	public void applyEffect(GameClock clock, AttackAction attack) {
		super.applyEffect(clock, attack);

		if (attack.armorApplied) {
			for (ArmorAttachment arm : armorPieces) {
				// When the attack was blocked, shield pieces are left untinted.
				if (attack.blocked && arm.armorType.isShield) {
					// Parried attacks leave these arms alone.
				} else if (arm.armorType.getZones(mirrored).contains(attack.attacker.zone)) {
					ColorTween re = arm.getModel().colorFilter;
					re.start(clock, 2, tintColor, zeroVector);
				}
			}
		}
		
		if (attack.blocked) {
			// Records whether either hand reports blocking the attacker's zone, for the check
			// below.
			boolean blocked = false;
			if (animator.blocksRight(attack.attacker.zone)) {
				mainBinding.colorFilter.start(clock, 2, tintColor, zeroVector);
				blocked = true;
			}
			if (animator.blocksLeft(attack.attacker.zone)) {
				offhandBinding.colorFilter.start(clock, 2, tintColor, zeroVector);
				blocked = true;
			}
			log.check(blocked, "did not find blocker ", attack, " ", this);
		}
	}
	
	
	private void buildAttacks(Battle battle, boolean createAttacks) {
		initAttacks();

		// Definitions at version 3 or higher also get the quick left attack.
		useLeftAttacks = (definition.version >= 3);

		bones = new ArrayList<>();
		// Example: a left-handed, one-handed goliath gets [RightHuge, LeftSlow], and a
		// right-handed version 2 non-goliath gets only [Right].
		if (definition.goliath) {
			bones.add(attackRightHuge);
		} else if (definition.isAmbidextrous() || definition.twoHanded || !definition.leftHanded) {
			bones.add(attackRight);
		}
		if (definition.isAmbidextrous() || definition.twoHanded || definition.leftHanded) {
			bones.add(attackLeftSlow);
			if (useLeftAttacks) {
				bones.add(attackLeftQuick);
			}
		}
		
		// Timings depend on the battle type.
		switch (battle.getBattleType()) {
		case INTRO:
			baseAttackSpeed = 3;
			baseAttackDelay = 3;
			difficultyScale = 2;			
			difficultyDelay = 7;
			break;
		case NORMAL:
			baseAttackSpeed = 1;
			baseAttackDelay = 3;
			difficultyScale = 2;			
			difficultyDelay = 5;
			break;
		case BOSS:
			baseAttackSpeed = 1;
			baseAttackDelay = 3;
			difficultyScale = 1.5f;			
			difficultyDelay = 4;
			break;
		case RUSH:
			baseAttackSpeed = 0.1f;
			baseAttackDelay = 0.3f;
			difficultyScale = 0.8f;			
			difficultyDelay = 1.6f;
			break;
		default:
			log.warn("buildAttacks ? ", battle.getBattleType());
			break;
		}
		
		// Goliaths add on top of the battle values. A NORMAL goliath ends with speed 2, delay 4,
		// scale 3.5 and difficulty delay 6.
		if (definition.goliath) {
			baseAttackSpeed += 1;
			baseAttackDelay += 1;
			difficultyScale += 1.5f;			
			difficultyDelay += 1;
		}

		if (definition.lightSwing) {
			difficultyDelay += 2;			
		}
		
		bones = Collections.unmodifiableList(bones);
		
		// adjustDifficulty runs only after every timing value above has been set.
		if (createAttacks) {
			adjustDifficulty(battle);
		}
	}
	
	
	@Override
	protected float getBaseSpeed3() {
		float delay = 1.3f;

		// Version 6 or higher gives 1.3, versions 4 and 5 give 1.2, and lower versions give 1.3
		// when the unused flag is set and 1.0 otherwise.
		if (definition.version >= 6) {
			// Keeps the default.
		} else if (definition.version >= 4) {
			delay = 1.2f;
		} else if (definition.unused) {
			delay = 1.3f;
		}  else {
			delay = 1.0f;
		}
		return delay;
	}


}

/*
 * Drives a gargoyle opponent. Procedural overlay materials replace mesh group materials by version
 * and region, the blocking arm is tinted when an attack is blocked, and attack timing and choices
 * are set per battle type. finishLoad locates the arm shapes that applyEffect later tints,
 * createRenderOverride swaps in overlays, and draw pushes colorFader's value into every
 * ProceduralMaterial each frame. The static attack types are built lazily by initAttacks and are
 * also used by ElementalGargoyle.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;

/** Gargoyle opponent with per-version procedural overlay materials. */
public class Gargoyle extends Animator {

	/**
	 * Shared by all instances; null until initAttacks runs.
	 */
	protected static AttackType twoHandedAttack;
	protected static AttackType rightHandAttack;
	protected static AttackType hugeTwoHandedAttack;

	private static Logger log = new Logger(Gargoyle.class);

	/* ================================================================ */

	/** Whether to use the intro animation when joining. */
	public boolean introDone = false;
	/** Scale applied to all procedural materials. */
	private FloatTween colorFader = new FloatTween(1f);

	/**
	 * Not a hook for sounds; base construction only.
	 */
	protected Gargoyle(Opponent opponent, boolean useIntro, ResourceCache cache) {
		super(opponent, useIntro, cache);
	}

	/**
	 * Base armor setup first, then attack settings; entryAnimation doubles as the rush flag that
	 * triggers adjustDifficulty.
	 */
	@Override
	public void setupArmor(Battle b, boolean entryAnimation) {
		super.setupArmor(b, entryAnimation);
		applyAttackSettings(b, entryAnimation);
	}

	@Override
	protected String getBoneName() {
		return "Gargoyle_Spine1";
	}

	/* ================================================================ */

	protected static synchronized void initAttacks() {
		// rightHandAttack is assigned last, so a non-null value means all three exist. Class-level
		// synchronization keeps concurrent callers from building two sets.
		if (Gargoyle.rightHandAttack == null) {
			// Both two-handed types use clip "Attack_Melee_Hand_2" and differ in their last
			// argument, 4f versus 2f.
			Gargoyle.hugeTwoHandedAttack = new AttackType("@Gargoyle-TwoHandsHuge@",
					"Gargoyle_2_handed huge",
					"Attack_Melee_Hand_2", Zone.TORSO, 4f);
			Gargoyle.twoHandedAttack = new AttackType("@Gargoyle-TwoHands@",
					"Gargoyle_2_handed",
					"Attack_Melee_Hand_2", Zone.TORSO, 2f);
			Gargoyle.rightHandAttack = new AttackType("@Gargoyle-Right@",
					"Gargoyle_right_hand",
					"Attack_Melee_Hand_R", Zone.TORSO, 1f);
		}
	}

	/* ================================================================ */

	private static final EnumSet<GargoyleRegion> allRegions = EnumSet.of(
			GargoyleRegion.WINGS,
			GargoyleRegion.WINGSPIKES,
			GargoyleRegion.TAIL,
			GargoyleRegion.TORSO,
			GargoyleRegion.LEFTARM,
			GargoyleRegion.RIGHTARM,
			GargoyleRegion.LEFTLEG,
			GargoyleRegion.RIGHTLEG,
			GargoyleRegion.HEAD);
	/**
	 * Overlay regions for versions 1 and 2.
	 */
	private static final EnumSet<GargoyleRegion> wingRegions = EnumSet.of(
			GargoyleRegion.WINGS,
			GargoyleRegion.WINGSPIKES,
			GargoyleRegion.TAIL);
	private static final EnumSet<GargoyleRegion> bodyRegions = EnumSet.of(
			GargoyleRegion.TORSO,
			GargoyleRegion.TAIL,
			GargoyleRegion.LEFTARM,
			GargoyleRegion.RIGHTARM,
			GargoyleRegion.LEFTLEG,
			GargoyleRegion.RIGHTLEG,
			GargoyleRegion.HEAD);

	/**
	 * Tinted by applyEffect when the right arm blocks; set by findArmMaterials.
	 */
	private Shape rightArmMaterial;
	private Shape leftArmMaterial;
	/**
	 * fromBoneName throws for any shape named after no region; if several shapes match an arm, the
	 * last one is kept.
	 */
	private void findArmMaterials() {
		for (Shape sh : collectItems()) {
			GargoyleRegion region = GargoyleRegion.fromBoneName(sh.name);
			if (region == GargoyleRegion.LEFTARM)
				leftArmMaterial = sh;
			else if (region == GargoyleRegion.RIGHTARM)
				rightArmMaterial = sh;
		}
		log.assertNotNull(leftArmMaterial, "did not find left arm material");
		log.assertNotNull(rightArmMaterial, "did not find right arm material");
	}

	/**
	 * Ghosts get no overlay. Versions 1 to 2 put lava skinning on the wings, spikes and tail, 3 to
	 * 5 use an empty set, and 6 to 7 put ice on every region except PILLAR. For example, version 1
	 * with a tail group returns an overlay, but a torso group returns null. The region lookup runs
	 * even for empty sets, so unknown names still throw.
	 */
	private Shape createWeaponOverlay(SwMeshGroup group) {
		if (definition.ghost) return null;

		Procedure variant;
		EnumSet<GargoyleRegion> regions;

		switch (definition.version) {
		case 1:
		case 2:
			variant = Procedure.LAVA_SKINNING;
			regions = wingRegions;
			break;
		case 3:
		case 4:
		case 5:
			regions = EnumSet.noneOf(GargoyleRegion.class);
			variant = null;
			break;
		case 6:
		case 7:
			variant = Procedure.ICE_SKINNING;
			regions = allRegions;
			break;
		default:
			throw new FatalException("TODO version " + definition.version);
		}

		GargoyleRegion region = GargoyleRegion.fromBoneName(group.name);
		if (regions.contains(region)) {
			TextureBinding baseTex = group.material.getTexture();
			ColorTween white = new ColorTween(1f, 1f, 1f);

			// The texture is always the lava file; only the procedure differs between versions.
			TextureBinding weaponTex = TextureBinding.fromFile(ShaderProgram.lavaTexture);
			float vtween = 0f, utween = 0f, scale = 1f;
			ProceduralMaterial m2 = ProceduralMaterial.createProcedural2(group.material, variant, baseTex, weaponTex, white, vtween, utween, scale);
			return m2;
		}
		// No overlay.
		return null;
	}

	/**
	 * Arm shapes are looked up only after base loading.
	 */
	@Override
	protected void finishLoad() {
		super.finishLoad();
		findArmMaterials();
	}

	@Override
	protected int resolveVersion(int version) {
		// Versions 6 and 7 fall back to 1 unless ghost.
		if ((version == 6 || version == 7) && !definition.ghost)
			return 1;
		return super.resolveVersion(version);
	}

	/**
	 * Overlays replace the material at the same index as their mesh group, so materials must stay
	 * parallel to meshGroups.
	 */
	@Override
	protected SwMeshCollection createRenderOverride(ArrayList<SwMeshGroup> meshGroups) {
		SwMeshCollection result = super.createRenderOverride(meshGroups);

		/* Replace materials with procedural overlays where the version has one. */
		for (int i = 0; i < result.meshGroups.size(); i++) {
			SwMeshGroup group = result.meshGroups.get(i);
			Shape material = createWeaponOverlay(group);
			if (material != null) {
				result.materials.set(i, material);
			}
		}
		return result;
	}

	@Override
	protected String getSoundName() {
		return "Gargoyle_Pelvis";
	}

	/**
	 * introDone true picks an INTRO clip, false picks JOIN.
	 */
	@Override
	public AnimClip getJoinAnimation() {
		return pickClip(introDone ? AnimCategory.INTRO : AnimCategory.JOIN);
	}

	/**
	 * colorFader starts at 1 here; its value is pushed into each procedural material before the
	 * base draw.
	 */
	@Override
	public void draw(GameClock time) {
		colorFader.advance(time);
		for (Shape m : collectItems()) {
			if (m instanceof ProceduralMaterial) {
				((ProceduralMaterial)m).setScale(colorFader.value);
			}
		}

		super.draw(time);
	}

	/** Sets attack timing and available attacks for the battle type. */
	private void applyAttackSettings(Battle b, boolean rush) {
		Gargoyle.initAttacks();
		bones = new ArrayList<AttackType>();
		switch (b.getBattleType()) {
		case INTRO:
		case NORMAL:
			baseAttackSpeed = 1f;
			baseAttackDelay = 3f;
			difficultyScale = 2f;
			difficultyDelay = 5f;
			bones.add(Gargoyle.rightHandAttack);
			bones.add(Gargoyle.twoHandedAttack);
			break;
		case BOSS:
			baseAttackSpeed = 1f;
			baseAttackDelay = 3f;
			difficultyScale = 2f;
			difficultyDelay = 5f;
			bones.add(Gargoyle.rightHandAttack);
			bones.add(Gargoyle.twoHandedAttack);
			break;
		case RUSH:
			log.warn("Gargoyle with MINION_RUSH?");
			baseAttackSpeed = 0.5f;
			baseAttackDelay = 1f;
			difficultyScale = 1.3f;
			difficultyDelay = 2.5f;
			bones.add(Gargoyle.rightHandAttack);
			break;
		default:
			log.fail("setAttackSpeed ? ", b.getBattleType());
		}
		// For example, NORMAL with lightSwing ends with difficultyDelay 5 + 2 = 7.
		if (definition.lightSwing)
			difficultyDelay += 2f;

		// Wrapped only after every add, so later code cannot change the attack list.
		bones = Collections.unmodifiableList(bones);

		if (rush) {
			adjustDifficulty(b);
		}
	}

	/* ================================================================ */

	@Override
	public void applyEffect(GameClock time, AttackAction action) {
		// A block starts a two-unit tint on each arm that covers the attacker's zone; both arms
		// can tint at once. The assert fires when neither arm does.
		super.applyEffect(time, action);
		if (action.blocked) {
			boolean active = false;
			/* Tint the blocking arm. */
			if (animator.blocksRight(action.attacker.zone)) {
				rightArmMaterial.tint.start(time, 2f, tintColor, zeroVector);
				active = true;
			}
			if (animator.blocksLeft(action.attacker.zone)) {
				leftArmMaterial.tint.start(time, 2f, tintColor, zeroVector);
				active = true;
			}
			log.assertTrue(active, "did not find blocker ", action, " ", this);
		}
	}

	/* ================================================================ */

	@Override
	public final void playStrike(float delay) { SoundEffect.PUNCH.enqueue(delay); }

	/**
	 * Hit and block hooks each enqueue one gargoyle sound with the given delay.
	 */
	@Override
	public void onStartHit(float delay) { SoundEffect.GARGOYLE_CHALLENGE.enqueue(delay); }

	@Override
	public void onEndHit(float delay) { SoundEffect.FOOTSTEP.enqueue(delay); }

    @Override
	public void onBlockStart(float delay) { SoundEffect.GARGOYLE_PAIN.enqueue(delay); }

    @Override
    public void onBlockEnd(float delay) { SoundEffect.GARGOYLE_DEATH.enqueue(delay); }

	/* ================================================================ */

	@Override
	protected AnimClip wrapClip(AnimClip anim) {
		// Attacks run at getClipSpeed(cat) times 0.75 for the right hand or 0.6 for two hands; an
		// unknown name logs a failure and keeps factor 1.
		if (anim.isImmutable()) {
			// Example: with getClipSpeed(cat) = 1.2, a two-handed attack runs at 1.2 × 0.6 = 0.72.
			AnimCategory cat = anim.getCategory();
			if (cat.isAttack) {
				// Slow down attack animations by name.
				float extraRate = 1;
				if (anim.nameEquals("Attack_Melee_Hand_R")) {
					extraRate = 0.75f;
				} else if (anim.nameEquals("Attack_Melee_Hand_2")) {
					extraRate = 0.6f;
				} else {
					log.fail("Unknown attack name ", anim);
				}

				float adjustedRate = getClipSpeed(cat) * extraRate;
				log.debug("addNextClipFilter adj attack ", anim ," x ", extraRate, " = ", adjustedRate);
				anim = new ClipInstance((BoneClip)anim, null, false, adjustedRate);
			} else {
				anim = new ClipInstance((BoneClip)anim, null, false,  getClipSpeed(cat));
			}
		}
		return anim;
	}

	/**
	 * Version 6 and up keeps the initial 1.3, versions 4 to 5 give 1.15, unused gives 1.3, and
	 * anything else gives 1; no boost applies here.
	 */
	@Override
	protected float getBaseSpeed3() {
		float result = 1.3f;
		if (definition.version >= 6) {
		} else if (definition.version >= 4) {
			result = 1.15f;
		} else if (definition.unused) {
			result = 1.3f;
		} else {
			result = 1.00f;
		}
		return result;
	}
}

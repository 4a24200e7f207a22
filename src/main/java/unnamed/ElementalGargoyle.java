/*
 * Drives an elemental gargoyle opponent. Each mesh group region gets a version-specific particle
 * effect, versions 6 and up add lightning emitters along the skeleton, and a blocked attack spawns
 * lightning around the hands and raises animation speed. createRenderOverride builds skinEffects
 * and then calls setupEmitters, which creates the emitter and hand lists that draw reads.
 * applyEffect fills handParticles and handOffsets under synchronized(this), and draw reads and
 * clears them under the same lock. getPlayerRoot stops the looping sound and deactivates the skin
 * effects. Effects, glow colors and sounds are picked by definition.version, and versions outside
 * 1 to 7 throw FatalException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/** Gargoyle variant with per-version elemental particle effects and sounds. */
public class ElementalGargoyle extends Animator {

	private static Logger log = new Logger(ElementalGargoyle.class);

	/**
	 * Color passed to every bone emitter in draw; hand emitters use glowColor instead.
	 */
	private static final ColorTween noAlphaColor = new ColorTween(0xffffffff);
	/**
	 * Bones whose name contains any of these substrings get no emitter in setupEmitters; find()
	 * matches anywhere in the name and is case-sensitive.
	 */
	private static final Pattern ignoredPartsPattern = Pattern.compile("Pedestal|Wing|Item|Shield");

	/**
	 * A matching bone gets three extra BIG emitters on top of its SMALL one, so four emitters in
	 * total.
	 */
	private static final Pattern spinePattern = Pattern.compile("Spine|Neck|Head");
	/**
	 * Checked only when spinePattern fails; a matching bone gets one extra BIG emitter, two in
	 * total.
	 */
	private static final Pattern limbPattern = Pattern.compile("Arm|arm|Calf|Foot|Hand");

	private static final EnumSet<ElementalRegion> allRegions = EnumSet.of(
			ElementalRegion.WINGS,
			ElementalRegion.WINGSPIKES,
			ElementalRegion.TAIL,
			ElementalRegion.TORSO,
			ElementalRegion.LEFTARM,
			ElementalRegion.RIGHTARM,
			ElementalRegion.LEFTLEG,
			ElementalRegion.RIGHTLEG,
			ElementalRegion.HEAD);
	private static final EnumSet<ElementalRegion> wingRegions = EnumSet.of(
			ElementalRegion.WINGS,
			ElementalRegion.WINGSPIKES,
			ElementalRegion.TAIL);
	private static final EnumSet<ElementalRegion> bodyRegions = EnumSet.of(
			ElementalRegion.TORSO,
			ElementalRegion.TAIL,
			ElementalRegion.LEFTARM,
			ElementalRegion.RIGHTARM,
			ElementalRegion.LEFTLEG,
			ElementalRegion.RIGHTLEG,
			ElementalRegion.HEAD);


	/* ================================================================ */

	public boolean introDone = false;
	/** Scale applied to all procedural materials. */
	private FloatTween colorFader = new FloatTween(0f);

	/**
	 * Set by applyEffect on a blocked attack and cleared by setupEmitters and by draw while the
	 * animator is unfinished; while true, getBaseSpeed3 multiplies its result by 1.5.
	 */
	private boolean attackBoosted;

	/**
	 * Shared by every hand emitter in draw; each loop iteration overwrites it with that emitter's
	 * end point.
	 */
	private final Vector3 scratchTransform = new Vector3();

	protected ElementalGargoyle(Opponent opponent, boolean useIntro, ResourceCache cache) {
		super(opponent, useIntro, cache);
	}

	/**
	 * Base armor setup runs first, then attack settings; entryAnimation is passed on as the rush
	 * flag, so adjustDifficulty runs only for entry animations.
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

	private Shape rightArmMaterial;
	private Shape leftArmMaterial;
	/**
	 * fromBoneName throws FatalException for any shape whose name matches no region, so every
	 * collected shape must be named after a region. When several shapes match one arm, the last
	 * one wins. The asserts report an arm that has no shape.
	 */
	private void findArmMaterials() {
		for (Shape sh : collectItems()) {
			ElementalRegion region = ElementalRegion.fromBoneName(sh.name);
			if (region == ElementalRegion.LEFTARM)
				leftArmMaterial = sh;
			else if (region == ElementalRegion.RIGHTARM)
				rightArmMaterial = sh;
		}
		log.assertNotNull(leftArmMaterial, "did not find left arm material");
		log.assertNotNull(rightArmMaterial, "did not find right arm material");
	}

	/**
	 * Maps a group's region to an effect scale: arms 2, torso and head 1, pillar none, and every
	 * other region 0.3. For example, a group whose lower-cased name contains "leftarm" gets
	 * createSkinBlend(2f).
	 */
	private EffectBase createRegionModel(SwMeshGroup group) {
		ElementalRegion region = ElementalRegion.fromBoneName(group.name);
		switch (region) {
		case RIGHTARM:
		case LEFTARM:
			return createSkinBlend(2f);
		case TORSO:
		case HEAD:
			return createSkinBlend(1f);
		case PILLAR:
			return null;
		default:
			return createSkinBlend(.3f);
		}
	}

	/**
	 * Versions come in pairs that share one particle family; any version outside 1 to 7 throws
	 * instead of returning null.
	 */
	private EffectBase createSkinBlend(float scale) {
		ParticleEffect pe;
		switch (definition.version) {
		case 1: pe = ParticleEffect.createFireCharacterFade(scale); break;
		case 2:
		case 3: pe = ParticleEffect.createFireCharacterLong(scale); break;
		case 4:
		case 5: pe = ParticleEffect.createElementalSparks(scale); break;
		case 6:
		case 7: pe = ParticleEffect.createColdFogElemental(scale); break;
		default: throw new FatalException("TODO version " + definition.version);
		}
		return pe;
	}

	/**
	 * The arm lookup runs after base loading has completed.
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
	 * Each mesh group except a pillar gets an effect positioned by the overlay emitter of its
	 * material, and the effect is added to skinEffects. The materials list is left unchanged.
	 */
	@Override
	protected SwMeshCollection createRenderOverride(ArrayList<SwMeshGroup> meshGroups) {
		SwMeshCollection result = super.createRenderOverride(meshGroups);

		/* Add a particle effect for each mesh group region. */
		for (int i = 0; i < result.meshGroups.size(); i++) {
			SwMeshGroup group = result.meshGroups.get(i);
			EffectBase material = createRegionModel(group);
			if (material != null) {
				material.positioner = loadedAnimation.overlay.getEmitter(group.material, false);
				skinEffects.add(material);

				// Plays sounds on the entry at index 0 of skinEffects, not necessarily the effect
				// just added, and it runs once per added effect.
				skinEffects.get(0).playSounds();

				log.debug("Added ", material, " for ", group);
			}
		}
		// Must run here: draw reads particleEmitters and handParticles, which stay null
		// until this call.
		setupEmitters();
		return result;
	}


	/* ================================================================ */

	private boolean isVersionSixOrLater() {
		return definition.version >= 6;
	}

	/* ================================================================ */

	private List<LightningRenderer> particleEmitters;
	/**
	 * Parallel to particleEmitters: entry i is the rest-pose bone for emitter i, so both lists
	 * must always grow together.
	 */
	private List<Bone> emitterBones;
	/**
	 * Color for hand emitters, chosen from the version in setupEmitters.
	 */
	private ColorTween glowColor;

	/**
	 * Filled by addHandParticle via applyEffect and read and cleared by draw, always under
	 * synchronized(this).
	 */
	private List<LightningRenderer> handParticles;
	/**
	 * Parallel to handParticles: entry i is the offset from the hand to the end point of emitter
	 * i.
	 */
	private List<Vector3> handOffsets;

	/**
	 * For versions below 6 both emitter lists stay empty, so draw's bone loop does nothing. For 6
	 * and 7, a spine bone yields four emitters, a limb bone two and any other kept bone one. The
	 * glow color is then chosen, and the hand state is reset.
	 */
	private void setupEmitters() {
		particleEmitters = new ArrayList<>();
		emitterBones = new ArrayList<>();
		if (isVersionSixOrLater()) {
			// Bones with index 0, 1 or 2 are skipped, and so is any bone matching
			// ignoredPartsPattern.
			for (Bone bone : pose.restPose.bones) {
				/* Skip the first bones and ignored parts. */
				if (bone.index <= 2)
					continue;
				if (ignoredPartsPattern.matcher(bone.name).find())
					continue;
				LightningRenderer emitter = new LightningRenderer(LineSize.SMALL);
				emitter.setThickDepth(1);
				emitter.setSpread(.15f);
				particleEmitters.add(emitter);
				emitterBones.add(bone);

				// Because of the else, a name matching both patterns gets only the spine extras.
				if (spinePattern.matcher(bone.name).find()) {
					/* Three extra emitters for spine, neck and head bones. */
					for (int i = 0; i < 3; i++) {
						emitter = new LightningRenderer(LineSize.BIG);
						emitter.setThickDepth(2);
						emitter.setSpread(.4f);
						particleEmitters.add(emitter);
						emitterBones.add(bone);
					}
				} else if (limbPattern.matcher(bone.name).find()) {
					/* Add one extra particle effect. */
					emitter = new LightningRenderer(LineSize.BIG);
					emitter.setThickDepth(2);
					emitter.setSpread(.3f);
					particleEmitters.add(emitter);
					emitterBones.add(bone);
				}
			}
			// Started once per setupEmitters call; getPlayerRoot stops it under the same version
			// check.
			SoundEffect.LIGHTNING_LOOP.playLooped();
		}

		// Versions outside 1 to 7 throw here as well, even when they got past the emitter block
		// above.
		int glowFromAspect;
		switch (definition.version) {
		case 1: glowFromAspect = Aspect.FLAME.getColor(); break;
		case 2:
		case 3: glowFromAspect = 0xff6666ff; break;
		case 4:
		case 5: glowFromAspect = Aspect.STONE.getColor(); break;
		case 6:
		case 7: glowFromAspect = 0xfffed700; break;
		default: throw new FatalException("TODO version " + definition.version);
		}
		glowColor = new ColorTween(glowFromAspect);

		// Fresh lists discard any hand lightning left from an earlier setup.
		handParticles = new ArrayList<>();
		handOffsets = new ArrayList<>();
		attackBoosted = false;
	}

	@Override
	protected String getSoundName() {
		return "Gargoyle_Pelvis";
	}

	@Override
	public void draw(GameClock time) {
		int i;
		// Starts at 0 in this class and is pushed into each ProceduralMaterial every frame.
		colorFader.advance(time);
		for (Shape m : collectItems()) {
			if (m instanceof ProceduralMaterial) {
				((ProceduralMaterial)m).setScale(colorFader.value);
			}
		}


		// Mirrors along x for the emitters below; popped again before super.draw, so the two
		// must stay paired.
		if (mirrored)
			time.pushScale(-1f, 1f, 1f);

		/* Draw each emitter from its bone to the model's matching bone. */
		for (i = 0; i < particleEmitters.size(); i++) {
			LightningRenderer emitter = particleEmitters.get(i);
			Bone bone = emitterBones.get(i);
			// Each emitter spans from the rest-pose position of its bone to where the same-index
			// bone sits in the current pose.
			emitter.configure(time, bone.translation,
					pose.getBone(bone.index).translation, noAlphaColor, true);
			emitter.draw(time);
		}

		// Pairs with the lock in applyEffect, so the lists are never cleared or read while a block
		// is still adding particles.
		synchronized (this) {
			// Hand lightning is drawn only on frames where the animator reports finished; on every
			// other frame the lists are emptied and the speed boost is dropped.
			if (!animator.isFinished()) {
				handParticles.clear();
				handOffsets.clear();
				attackBoosted = false;
			}

			/* Hand bones */
			i = pose.findBone("Gargoyle_L_Hand");
			Bone leftHand = pose.getBone(i);
			i = pose.findBone("Gargoyle_R_Hand");
			Bone rightHand = pose.getBone(i);

			for (i = 0; i < handParticles.size(); i++) {
				LightningRenderer emitter = handParticles.get(i);
				Vector3 pos;
				// Even indices attach to the right hand and odd ones to the left, so the 14
				// particles from applyEffect split 7 and 7.
				if (i % 2 == 0) {
					pos = rightHand.translation;
				} else {
					pos = leftHand.translation;
				}
				// End point = hand position + the stored offset, a random direction scaled by 700.
				scratchTransform.copyFrom(pos);
				Vector3 offset = handOffsets.get(i);
				scratchTransform.addInto(offset, scratchTransform);
				emitter.configure(time, pos, scratchTransform, glowColor, true);
				emitter.draw(time);
			}
		}

		// Must stay paired with the pushScale above, or the model stack stays mirrored for
		// super.draw.
		if (mirrored)
			time.popModel();

		super.draw(time);
	}

	/**
	 * initAttacks makes sure the shared attack types exist before they are added. INTRO, NORMAL
	 * and BOSS get the same timings and two attacks, while RUSH is faster and gets only the
	 * right-hand attack. The list is made unmodifiable after any delay bonus.
	 */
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
			log.warn("Elemental with MINION_RUSH?");
			baseAttackSpeed = 0.5f;
			baseAttackDelay = 1f;
			difficultyScale = 1.3f;
			difficultyDelay = 2.5f;
			bones.add(Gargoyle.rightHandAttack);
			break;
		default:
			log.fail("setAttackSpeed ? ", b.getBattleType());
		}
		// For example, a BOSS battle with blockCount 2 ends with difficultyDelay 5 + 2 = 7.
		if (definition.blockCount > 1)
			difficultyDelay += 2f;

		bones = Collections.unmodifiableList(bones);

		// adjustDifficulty runs last, so it sees the final timings and attack list.
		if (rush) {
			adjustDifficulty(b);
		}
	}

	/* ================================================================ */

	@Override
	public void applyEffect(GameClock time, AttackAction action) {
		// On a block, 14 hand particles are added only when none are present, so repeated blocks
		// do not stack until draw clears them. The charge grows by blockCount + 2; for example,
		// blockCount 1 adds 3.
		super.applyEffect(time, action);
		if (action.blocked) {
			synchronized (this) {
				if (handParticles.size() == 0) {
					for (int i = 0; i < 14; i++) {
						addHandParticle();
					}
				}
			}

			// Set outside the lock; draw resets it on the next frame where the animator is
			// unfinished.
			attackBoosted = true;
			animator.addCharge(definition.blockCount + 2);
		}
	}


	/**
	 * The caller holds the lock. Each offset takes a direction from a new Random and is scaled by
	 * 700.
	 */
	private void addHandParticle() {
		LightningRenderer emitter = new LightningRenderer(LineSize.SMALL);
		emitter.setThickDepth(1);
		emitter.setSpread(.15f);
		handParticles.add(emitter);
		Vector3 offset = new Vector3();
		offset.randomizeDirection(new Random());
		offset.scale(700f);
		handOffsets.add(offset);
	}


	/* ================================================================ */

	@Override
	public final void playStrike(float delay) { getPunchEffect().enqueue(delay); }

	/**
	 * Versions 1 and 4 to 5 share FLAME_ON; the throw after the switch covers every version
	 * outside 1 to 7.
	 */
	private SoundEffect getPunchEffect() {
		switch (definition.version) {
		case 1: return SoundEffect.FLAME_ON;
		case 2:
		case 3: return SoundEffect.FROST_ELE_HIT;
		case 4:
		case 5: return SoundEffect.FLAME_ON;
		case 6:
		case 7: return SoundEffect.LIGHTNING_ELE_HIT;
		}
		throw new FatalException("TODO version " + definition.version);
	}

	/**
	 * Block sound chosen by version, following the same pairing as the punch sound.
	 */
	@Override
	public void playStrikeArmor(float delay) { getBlockEffect().enqueue(delay); }

	/**
	 * Versions 1 and 4 to 5 share FIRE_ELE_BLOCK; other versions throw as in getPunchEffect.
	 */
	private SoundEffect getBlockEffect() {
		switch (definition.version) {
		case 1: return SoundEffect.FIRE_ELE_BLOCK;
		case 2:
		case 3: return SoundEffect.FROST_ELE_BLOCK;
		case 4:
		case 5: return SoundEffect.FIRE_ELE_BLOCK;
		case 6:
		case 7: return SoundEffect.LIGHTNING_ELE_BLOCK;
		}
		throw new FatalException("TODO version " + definition.version);
	}

	/**
	 * Hit and block hooks play nothing in this class.
	 */
	@Override
	public void onStartHit(float delay) { }

	@Override
	public void onEndHit(float delay) { }

    @Override
	public void onBlockStart(float delay) { }

    @Override
    public void onBlockEnd(float delay) { }

	/* ================================================================ */

	@Override
	public AnimClip getPlayerRoot() {
		// For versions 6 and up, the lightning loop stops and the bone emitters shrink to width
		// .01. Sounds stop on skinEffects index 0, and every skin effect is deactivated before the
		// base clip is returned.
		if (isVersionSixOrLater()) {
			SoundEffect.LIGHTNING_LOOP.stopLoop();
			for (LightningRenderer emitter : particleEmitters) {
				emitter.setWidth(.01f);
			}
		}
		skinEffects.get(0).stopSounds();
		for (EffectBase material : skinEffects) {
			material.setActive(false);
		}
		return super.getPlayerRoot();
	}

	/* ================================================================ */

	@Override
	protected AnimClip wrapClip(AnimClip anim) {
		// Only immutable clips are rewrapped. Attacks run at getClipSpeed(cat) times 0.6 for the right
		// hand or 0.5 for two hands; an unknown attack name logs a failure and keeps factor 1.
		if (anim.isImmutable()) {
			// Example: with getClipSpeed(cat) = 1.2, a right-hand attack runs at 1.2 × 0.6 = 0.72.
			// Non-immutable clips are returned untouched.
			AnimCategory cat = anim.getCategory();
			if (cat.isAttack) {
				// Slow down attack animations by name.
				float extraRate = 1;
				if (anim.nameEquals("Attack_Melee_Hand_R")) {
					extraRate = 0.6f;
				} else if (anim.nameEquals("Attack_Melee_Hand_2")) {
					extraRate = 0.5f;
				} else {
					log.fail("Unknown attack name ", anim);
				}

				float adjustedRate = getClipSpeed(cat) * extraRate;
				log.debug("addNextClipFilter adj attack ", anim ," x ", extraRate, " = ", adjustedRate);
				// The cast requires every immutable clip to be a BoneClip, otherwise a
				// ClassCastException is thrown.
				anim = new ClipInstance((BoneClip)anim, null, false, adjustedRate);
			} else {
				anim = new ClipInstance((BoneClip)anim, null, false,  getClipSpeed(cat));
			}
		}
		return anim;
	}

	/**
	 * Version 6 and up gives 1.3, versions 4 to 5 give 1.15, a lower version with unused set gives
	 * 1.3, and anything else gives 1. A boost multiplies by 1.5, so boosted version 5 gives 1.15 ×
	 * 1.5 = 1.725.
	 */
	@Override
	protected float getBaseSpeed3() {
		float result = 1f;
		if (definition.version >= 6) {
			result *= 1.3f;
		} else if (definition.version >= 4) {
			result *= 1.15f;
		} else if (definition.unused) {
			result *= 1.3f;
		}
		return attackBoosted ? result * 1.5f : result;
	}

	@Override
	protected boolean shouldDrawBones() {
		return false;
	}
}

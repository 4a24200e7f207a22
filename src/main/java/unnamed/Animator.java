/*
 * Builds and drives one enemy combatant on top of CombatActor. create picks the concrete subclass
 * from the opponent definition's type, then looks for the highest-numbered skin image that exists
 * beside the model. setupArmor attaches armor models, and createRenderOverride gives each mesh
 * group a material textured with that skin. After initAnimator makes the ActionController, poll
 * advances it, applyEffect forwards actions to it and canReceiveDamage asks it for the current
 * zone; timing values are rescaled by adjustDifficulty and divided by getBaseSpeed on each read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a character, responsible for setup, rendering and animation.
 * <p>
 * This implementation delegates many implementation-dependent methods to subclasses and other
 * collaborators.
 */
public abstract class Animator extends CombatActor {

	private static Logger log = new Logger(Animator.class);

	protected static final ColorTween tintColor = new ColorTween(0xfffed700);
	protected static final ColorTween zeroVector = new ColorTween(0, 0, 0);

	/** controls actions */
	public ActionController animator;
	/**
	 * Attack types handed out by getBones and getFirstBone; nothing in this class assigns them.
	 */
	protected List<AttackType> bones;

	/**
	 * Skin image picked by create and applied by createRenderOverride to every mesh group.
	 */
	private ResourceSource skinTexture;
	private BattleTurnState skeletonPose;

	/**
	 * The first pair feeds getAttackDelay and getMaxAttackDelay, the second getMinRange and
	 * getMaxRange; adjustDifficulty rescales all four and each getter divides by getBaseSpeed.
	 */
	protected float baseAttackSpeed = 1f;
	protected float baseAttackDelay = 3f;
	protected float difficultyScale = 1f;
	protected float difficultyDelay = 6f;

	/** optional armor pieces */
	protected ArrayList<ArmorAttachment> armorPieces = new ArrayList<>();
	private boolean shieldEquipped = false;

	/** the original Opponent passed to us */
	public Opponent definition;

	/**
	 * When true, getBaseSpeed always uses the 0.8 multiplier, even on hard difficulty.
	 */
	private final boolean isAlternate;

	public static Animator create(Opponent def, boolean isAlternate, ResourceCache res) {
		Animator out = null;
		switch (def.type) {
			case Gargoyle: out = new Gargoyle(def, isAlternate, res); break;
			case Skeleton:
			case SkeletonKing: out = new SkeletonEnemy(def, isAlternate, res); break;
			case Orc: out = new OrcMonster(def, isAlternate, res); break;
			case Elemental: out = new ElementalGargoyle(def, isAlternate, res); break;
			default: log.fatal("TODO " + def.type);
		}
		// Counts down from the requested version and keeps the first file that exists; for version
		// 3 it tries _skin3, _skin2, then _skin1, and if none exists the _skin1 candidate stays. A
		// version below 1 skips the loop and leaves skinTexture unset.
		for (int i = def.version ; i >= 1 ; i--) {
			String texFile = out.skinPath(out.resolveVersion(i));
			out.skinTexture = out.modelSource.resolveSibling(texFile);
			if (out.skinTexture.exists())
				break;
		}
		log.debug(def, " done building");
		return out;
	}

	/**
	 * modelSource is set here from the type's armorImage because create resolves the skin file as
	 * its sibling.
	 */
	protected Animator(Opponent def, boolean isAlternate, ResourceCache res) {
		super(def.type.altImage, def.toString(), res);
		definition = def;
		this.isAlternate = isAlternate;
		modelSource = def.type.armorImage;
		setSpeedFlag(def.ghost);
	}

	public boolean isAlternate() {
		return isAlternate;
	}

	/**
	 * Copies the current pose of the subclass's named bone from the loaded overlay, falling back
	 * to bone 0 with a warning, then applies mirroring; createFrame takes its point from this.
	 */
	public void attachToBone(Bone bone) {
		int boneIndex = loadedAnimation.overlay.indexOfBone(getBoneName());
		if (boneIndex != -1) {
			bone.set(pose.getBone(boneIndex));
		} else {
			log.warn("Did not find " + getBoneName() + ", defaulting to bone 0");
			bone.set(pose.getBone(0));
		}
		applyMirror(bone);
	}

	@Override
	public void draw(GameClock clock) {
		super.draw(clock);
	}

	/**
	 * Ghosts always map to 1, so create checks the same _skin1 file on every pass.
	 */
	protected int resolveVersion(int userVersion) {
		return definition.ghost ? 1 : userVersion;
	}
	private String skinPath(int version) {
		return modelSource.baseName + "_skin" + version + ".jpg";
	}

	/**
	 * Mirroring is taken from the definition before any piece is attached, and one coin flip, made
	 * only for skeleton types, picks the right-side model file for every piece alike.
	 */
	public void setupArmor(Battle battle, boolean debugOnePieceOnly) {
		mirrored = definition.isMirrored();
		boolean useRightSideSkin = definition.type.isSkeletonType() && Math.random() > 0.5;

		for (ArmorPiece p : definition.getArmorSet()) {
			addArmorPiece(p, useRightSideSkin);
		}

		// Tested on the full armor set, so a shield whose model file was missing still counts.
		shieldEquipped = ArmorPiece.anyMatch(definition.getArmorSet(), ArmorPiece.shieldPieces);
		if (definition.type.getScale() > 0)
			setBone(definition.type.getScale(), getSoundName());
	}

	/**
	 * Looks for the model under the type's icon path; when absent it logs and adds nothing,
	 * otherwise the new ArmorAttachment is listed and bound to the model attached at the piece's
	 * skeleton name.
	 */
	private void addArmorPiece(ArmorPiece armorPiece, boolean debugUseRightSideSkin) {
		String fileName = armorPiece.getModelFileName(debugUseRightSideSkin);
		ResourceSource source = ResourceSource.fromAssets(definition.type.getIconPath() + fileName);
		if (source.exists()) {
			ArmorAttachment a = new ArmorAttachment(this, armorPiece);
			armorPieces.add(a);
			a.setModel(addModelAttachment(source, armorPiece.skeletonName));
		} else log.fail(definition, " armorType ", armorPiece, " did not find ", source);
	}

	/**
	 * Scales by the inverse of the battle's duration multiplier and compounds on each call. With
	 * multiplier 2, m is 0.5: attack values 1 and 3 become 0.5 and 1.5, range values 1 and 6
	 * become 0.5 and 3.
	 */
	protected void adjustDifficulty(Battle battle) {
		float difficulty = battle.getDurationMultiplier();
		float m = 1f / difficulty;
		this.baseAttackSpeed *= m;
		this.baseAttackDelay *= m;
		// Only the range pair is floored at half; at multiplier 4 the attack values shrink by 0.25
		// but the ranges only by 0.5.
		float clamp = (m < .5f) ? .5f : m;
		this.difficultyScale *= clamp;
		this.difficultyDelay *= clamp;
		log.debug("doAdjustDifficulty() difficulty ", difficulty, ", attackAvgDelay ", getAttackRange(), " ", this);
	}

	public ElementSet getStats() {
		return definition.rune;
	}

	public final List<AttackType> getBones() {
		return bones;
	}
	public AttackType getFirstBone() {
		return StringUtil.pickRandom2(getBones());
	}

	public int getLevel() {
		return definition.level;
	}

	public float getStepDelay() {
		return 4f;
	}

	/**
	 * Replaces material i of a collection over the same mesh groups with a skinned version; the
	 * ghost flag wins over the speed flag, and only ghosts get setDefaults.
	 */
	@Override
	protected SwMeshCollection createRenderOverride(ArrayList<SwMeshGroup> meshGroups) {
		SwMeshCollection anim = new SwMeshCollection(meshGroups);
		for (int i = 0 ; i < meshGroups.size() ; i++) {
			SwMeshGroup mg = meshGroups.get(i);
			mg.material.reflective = true;
			Shape texture;
			if (definition.ghost) {
				texture = mg.material.copy();
				texture.setTextureFile(skinTexture);
				texture.setDefaults();
			} else {
				if (hasSpeed()) {
					texture = applySkinning(mg.material, skinTexture);
				} else {
					texture = mg.material.copy();
					texture.setTextureFile(skinTexture);
				}
			}
			anim.materials.set(i, texture);
		}
		return anim;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + definition;
	}
	
	public AnimClip getBoneAnimation(AttackType phase) {
		return loadedAnimation.getNode(phase.animationName);
	}

	public PositionSource createFrame() {
		Bone b = new Bone();
		attachToBone(b);
		return LinePosition.fromPoint(b.translation);
	}

	/**
	 * Samples the Player_Root bone of the first IDLE clip at time 0 into bone, so at least one
	 * IDLE clip must be loaded.
	 */
	public void applyPlayerRoot(Bone bone) {
		BoneClip q = clipsByType.get(AnimCategory.IDLE).get(0);
		int rootIndex = q.findBone("Player_Root");
		q.applyPoseAt(pose, rootIndex, 0f, bone);
		applyMirror(bone);
	}

	@Override public void setPoweredUp(boolean poweredUp2) {
		super.setPoweredUp(poweredUp2);
	}

	public AnimClip getJoinAnimation() { return pickClip(AnimCategory.JOIN); }
	public AnimClip getDeathAnimation() { return pickClip(AnimCategory.DEATH); }

	@Override public boolean canFlee() { return definition.boss; }
	public boolean isElite() { return definition.isAmbidextrous(); }
	public boolean isLeftHanded() { return definition.leftHanded; }

	/**
	 * All four values are divided by getBaseSpeed(). For example, a base of 1 and 3 at speed 0.8
	 * gives 1.25 and 3.75, so the average is 2.5.
	 */
	public float getAttackDelay() { return baseAttackSpeed / getBaseSpeed(); }
	public float getMaxAttackDelay() { return this.baseAttackDelay / getBaseSpeed(); }
	@Override public float getMinRange() { return difficultyScale / getBaseSpeed(); }
	@Override public float getMaxRange() { return difficultyDelay / getBaseSpeed(); }
	public float getAverageDelay() { return 0.5f*(getAttackDelay() + getMaxAttackDelay()); }

	public boolean isLarge() { return definition.powerUp; }

	public AnimClip getPlayerRoot() {
		return new VanishFadeClip(pose, loadedAnimation, "Player_Root");
	}

	public boolean hasShield() { return shieldEquipped; }

	@Override public final boolean canPickUp(Zone fromZone) {
		return definition.getAllBlocks().contains(fromZone);
	}
	@Override public final boolean canDropItem(Zone fromZone) {
		return definition.getNonArmorBlocks().contains(fromZone);
	}
	@Override public final boolean canUseItem(Zone fromZone) {
		return definition.getShieldBlocks().contains(fromZone);
	}

	@Override public void applyEffect(GameClock clock, AttackAction action) {
		super.applyEffect(clock, action);
		animator.applyAction(action);
	}

	/**
	 * The two factor pairs multiply: goliath gives 4 and tough doubles it to 8, while boss alone
	 * gives 1.5.
	 */
	public float getScaleFactor() {
		float scale = 1;
		if (definition.goliath) {
			scale *= 4;
		} else if (definition.unused) {
			scale *= 144f/350f; // half-scale 72f / default room 175f
		}
		if (definition.tough) {
			scale *= 2;
		} else if (definition.boss) {
			scale *= 1.5f;
		}
		return scale;
	}

	/**
	 * Stores the pose; the controller is built only on the first call, so later calls restart the
	 * existing one with its first listener, clock and event bus.
	 */
	public void initAnimator(CharacterListener listener, GameClock clock, BattleTurnState pose, BattleEventBus eventBus) {
		skeletonPose = pose;
		if (animator == null)
			animator = new ActionController(this, listener, clock, pose, eventBus);
		animator.start();
	}

	/** Advances the NPC's controller by one frame; nothing before initAnimator. */
	public void poll() {
		if (animator != null) {
			animator.poll();
		}
	}

	public void resetAnimator() {
		if (animator != null) {
			animator.reset();
		}
	}

	/**
	 * Only the zone the controller currently reports can be hit, and before initAnimator none can.
	 */
	@Override public boolean canReceiveDamage(Zone zone) {
		return (animator != null && animator.currentZone() == zone);
	}

	/**
	 * Halfway between 1 and getBaseSpeed(). A speed unit at 1.44 gives 1.22.
	 */
	@Override public float getAnimationSpeed() { return hasSpeed() ? (1 + getBaseSpeed())*.5f : 1; }

	@Override public float getBaseSpeed() {
		// The multiplier is 1 only on hard difficulty for a non-alternate actor, else 0.8; the
		// speed flag replaces getBaseSpeed3 with 1.8, giving 1.8 or 1.44.
		float multiplier = (StringUtil.isHardDifficulty() && !isAlternate() ? 1 : 0.8f);
		return hasSpeed() ? 1.8f*multiplier : getBaseSpeed3() * multiplier;
	}
	@Override public boolean hasSpeed() { return definition.speed; }
	public int getSkinVariant() { return definition.blockCount; }
	public int getScaledValue(int baseValue) { return Math.round(ScalingUtil.getUpgradeCost(baseValue, getLevel())); }

	/**
	 * Subclass hooks: the bone name for attachToBone, the sound name passed on by setupArmor, and
	 * the base speed used without the speed flag.
	 */
	protected abstract String getBoneName();
	protected abstract String getSoundName();
	protected abstract float getBaseSpeed3();

}

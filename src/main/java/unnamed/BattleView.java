/*
 * Drives the player's sword-fighter view on top of CombatActor and runs two timed weapon effects
 * through update. startUpgrade2 starts five bolts and a colour fade on the weapon, and update then
 * advances them over 8 units of world time before fading back and emitting an UpgradeFinished
 * event. setVanishFinishedMsg sets a flag, and the next update starts a 3-unit fade and pose
 * tween; once those 3 units pass, the view switches to an unarmed clip and sends the message. A
 * start time of zero means the matching effect is not running. Speed-action callbacks only set
 * flags, and draw later rebuilds the render override from them.
 */
package unnamed;

import java.util.ArrayList;

// Represents the view of the sword fighter for the battle

public class BattleView extends CombatActor {
    private static final Logger log = new Logger(BattleView.class);

    /**
     * Fixed endpoint colours passed to the weapon colour filter by the upgrade and vanish fades.
     */
    private static final ColorTween zeroColor = new ColorTween(0, 0, 0);
    private static final ColorTween halfGreyColor = new ColorTween(0.5f, 0.5f, 0);
    private static final ColorTween dimColor = new ColorTween(0.3f, 0.3f, 0);

    /**
     * Five bolts created by startUpgrade2 and set back to null by update once progress reaches 1;
     * draw reads them only while upgradeActive is true.
     */
    private Bolt[] upgradeEffects;
    /**
     * Overlay bone index of the attack bone "R_Item"; draw pushes that bone's transform so the
     * bolts follow the weapon.
     */
    private int weaponBoneIndex;
    /**
     * Fraction of the 8-unit upgrade that has elapsed, recomputed on each update while an upgrade
     * runs.
     */
    private float upgradeProgress;

    /**
     * Sent once when a vanish completes, then cleared; setVanishFinishedMsg asserts it is null, so
     * only one vanish can be pending.
     */
    private DeferredMessage vanishFinishedMsg;

    /**
     * Set by the speed-action callbacks and consumed in draw, so the mesh rebuild happens on the
     * draw path rather than in the callback.
     */
    private boolean rebuildItemsFlag = false;
    private boolean rebuildAltItemsFlag = false;

    /**
     * Zero means no upgrade is running; startUpgrade2 asserts this before arming a new one.
     */
    private float upgradeStartTime = 0;
    private boolean upgradeActive = false;
    /**
     * Keeps the weapon's upgrade colour so the fade-out at the end of the upgrade starts from the
     * same colour the fade-in reached.
     */
    private ColorTween upgradeColor = new ColorTween(); 

    /**
     * Set with the pending message and cleared by updateVanish, so the vanish fades start exactly
     * once on the next update.
     */
    private boolean vanishing = false;
    private float vanishStartTime = 0;
    
    /**
     * Passed with the Camera_Bone transform to outPose.add, then handed to the clock as the view
     * transform.
     */
    private Bone cameraPose = new Bone();

    public BattleView(ResourceSource skinKey, ResourceCache resourceCache) {
        super(skinKey, null, resourceCache);
    }

    @Override
    protected float getBlendTime() {
        return 0.2f;
    }

    @Override
    protected String getAttackName() {
        return "R_Item";
    }

    public AnimClip getUnarmedClip() {
        AnimClip clip = pickClip(AnimCategory.UNARMED);
        // The view needs at least one UNARMED clip; without one the assertion reports it.
        log.assertNotNull(clip, "No unarmed clips");
        return clip;
    }

    public AnimClip getUnsheathClip(boolean hasUnarmed) {
        // Picks the "Unsheath" node when an unarmed clip exists, otherwise "Unsheath_NoFist".
        return loadedAnimation.getNode(hasUnarmed ? "Unsheath" : "Unsheath_NoFist");
    }

    public void applyCamera(Bone outPose, GameClock clock) {
        outPose.checkValid();
        outPose.add(findBone("Camera_Bone"), cameraPose);
        // When logLevel is not OFF, a mock pose replaces the real view: same translation raised
        // 9000 on y (a camera at y 1.5 views from 9001.5), rotated by one of two fixed quaternions
        // depending on ON_TURN_90.
        if (StringUtil.logLevel != RotationMode.OFF) {
            Bone mockPose = new Bone();
            mockPose.translation.copyFrom(cameraPose.translation);
            mockPose.translation.y += 9000;
            mockPose.rotation.copyFrom(StringUtil.logLevel == RotationMode.ON_TURN_90
                    ? Quaternion.ROT_240_DIAGONAL
                    : Quaternion.ROT_X_NEG_90_ALIAS);
            clock.setViewTransform(mockPose);
        } else {
            clock.setViewTransform(cameraPose);
        }
    }

    public float getScale() {
        return 1.0F;
    }

    public void startUpgrade2(GameClock clock, Drop drop) {
        // Upgrades cannot overlap, because a nonzero start time means one is still running.
        log.assertTrue(upgradeStartTime == 0, "startUpgrade() tStartUpgrade ", upgradeStartTime);
        log.debug("startUpgrade");

        // Resolves the weapon bone by the attack name; -1 means the overlay lacks it, which the
        // next line asserts against.
        weaponBoneIndex = loadedAnimation.overlay.indexOfBone(getAttackName());
        log.assertFalse(weaponBoneIndex == -1, "Did not find weapon bone");

        Sword weapon = (Sword) getWeapon();
        WeaponBinding binding = findAttachment(weapon);
        log.assertNotNull(binding, "No binding for ", weapon);
        RenderNode sword = binding.getModel();

        ColorTween upgradeColor1 = new ColorTween();
        // One colour, from the weapon's RPS type, is shared by every bolt and by the colour
        // filter.
        upgradeColor1.set(weapon.getRpsType().getSole().getColor());

        upgradeEffects = new Bolt[5];
        Vector3 baseVec = new Vector3();
        Vector3 midVec = new Vector3();
        // The same two vectors go to applyBladeMaterials and then to each of the five bolts as
        // their two points.
        weapon.applyBladeMaterials(sword, baseVec, midVec);

        for (int i = 0; i < upgradeEffects.length; i++) {
            upgradeEffects[i] = new Bolt(baseVec, midVec, upgradeColor1, true);
        }

        upgradeColor.copyFrom(upgradeColor1);
        // Fades the weapon from zeroColor to the upgrade colour over 4 units of world time.
        binding.colorFilter.start(clock, 4, zeroColor, upgradeColor);

        // Recording the start time arms the upgrade branch in update.
        upgradeStartTime = clock.getWorldTime();
        SoundEffect.UPGRADE.play();
    }

    public void setVanishFinishedMsg(DeferredMessage msg) {
        log.assertNull(vanishFinishedMsg, "msgWeaponVanishFinished not null");
        vanishFinishedMsg = msg;
        // The actual fades are deferred to the next update call.
        vanishing = true;
    }

    private void updateVanish(GameClock clock) {
        WeaponBinding binding = findAttachment(getWeapon());

        // The colour fades from half grey to zero and the pose override tweens from 1 to 0, both
        // over 3 units, matching the 3-unit check in update.
        binding.colorFilter.start(clock, 3, halfGreyColor, zeroColor);
        FloatTween tween = new FloatTween();
        tween.start(clock, 3, 1, 0);
        binding.setPoseOverride(tween);

        vanishStartTime = clock.getWorldTime();
        // Clearing the flag keeps these fades from restarting on later updates.
        vanishing = false;
    }

    private void finishVanish(GameClock clock) {
        // Zeroing first disarms the timer check in update; nulling the message afterwards lets a
        // new vanish be requested.
        vanishStartTime = 0;
        requireClip(AnimCategory.UNARMED);
        vanishFinishedMsg.send();
        vanishFinishedMsg = null;
    }
    
    public void resetBinding() {
        WeaponBinding binding = findAttachment(getWeapon());
        // Removes the pose override that a vanish installed on the weapon binding.
        binding.clearPoseOverride();
    }

    @Override
    protected void startSpeedAction(Consumable speedBoostItem, GameClock clock) {
        super.startSpeedAction(speedBoostItem, clock);
        rebuildItemsFlag = true;
    }

    @Override
    protected void endSpeedAction(GameClock clock) {
        super.endSpeedAction(clock);
        rebuildAltItemsFlag = true;
    }

    @Override
    public float getMinRange() {
        return 2.2F;
    }

    @Override
    public float getMaxRange() {
        return 2.2F;
    }

    @Override
    public float getRangeWithMargin(float margin) {
        // With a margin of 1.25 this gives 2.0; a zero margin yields infinity, because float
        // division does not throw.
        return 2.5F / margin;
    }

    public float getReach() {
        return isBlocking() ? 2.0F : 1.1F;
    }

    public float getStaminaCost(Animator animator, AttackType attackType) {
        // Base cost is 0.15 on hard difficulty and 0.2 otherwise; a HUGEATTACK clip adds 0.1, so a
        // huge attack on hard costs 0.25.
        float base = StringUtil.isHardDifficulty() ? 0.15F : 0.2F;
        boolean isHugeAttack = animator.getBoneAnimation(attackType).getCategory().equals(AnimCategory.HUGEATTACK);
        return isHugeAttack ? base + 0.1F : base;
    }

    public float getTurnSpeed(boolean inAttackPosition) {
        return inAttackPosition ? 2.0F : 4.0F;
    }

    public int getItemCount() {
        return ItemIds.getAverageLevel();
    }

    @Override
    public void update(GameClock clock, EventSink eventSink, ClipResolver resolver) {
        // The parent update runs first, and then the vanish start, vanish completion and upgrade
        // progress are handled in that order.
        super.update(clock, eventSink, resolver);

        if (vanishing) {
            updateVanish(clock);
        }

        // The vanish started in this same call cannot finish here, because its elapsed time is 0;
        // completion needs more than 3 units on a later update.
        if (vanishStartTime != 0 && clock.getWorldTime() - vanishStartTime > 3) {
            finishVanish(clock);
        }

        if (upgradeStartTime != 0) {
            // Elapsed time over 8; for example, 2 units after the start gives 0.25, which each
            // bolt receives as both arguments.
            upgradeProgress = (clock.getWorldTime() - upgradeStartTime) / 8;
            if (upgradeProgress < 1) {
                for (Bolt bolt : upgradeEffects) {
                    bolt.update(clock, upgradeProgress, upgradeProgress);
                }
                upgradeActive = true;
            } else {
                // At progress 1 or more, drawing stops, the bolts are dropped, the timer is
                // disarmed, the colour fades to zero over 2 units and UpgradeFinished is emitted
                // at the current world time.
                upgradeActive = false;
                upgradeEffects = null;
                upgradeStartTime = 0;
                WeaponBinding binding = findAttachment(getWeapon());
                binding.colorFilter.start(clock, 2, upgradeColor, zeroColor);
                eventSink.accept(TimedEvent.specialEvent(clock.getWorldTime(), "UpgradeFinished"));
            }
        }
    }

    @Override
    protected SwMeshCollection createRenderOverride(ArrayList<SwMeshGroup> list) {
        // No override is built from the list here; the overrides come from rebuildItems and
        // rebuildAltItems through setRenderOverride.
        return null;
    }

    private void rebuildItems() {
        // Builds an override whose materials are re-skinned from each overlay group's own texture
        // file.
        SwMeshCollection meshCollection = buildItemsFrom(loadedAnimation.overlay.getGroups());
        setRenderOverride(meshCollection);
    }

    private void rebuildAltItems() {
        // Builds an override straight from the overlay groups, with no re-skinning.
        SwMeshCollection someHpMeshCollection = new SwMeshCollection(loadedAnimation.overlay.getGroups());
        setRenderOverride(someHpMeshCollection);
    }

    private SwMeshCollection buildItemsFrom(ArrayList<SwMeshGroup> meshGroups) {
        SwMeshCollection result = new SwMeshCollection(meshGroups);
        // Material i is replaced for group i; set replaces by index, so the collection's material
        // list must already hold one entry per group.
        for (int i = 0; i < meshGroups.size(); i++) {
            SwMeshGroup swMeshGroup = meshGroups.get(i);
            Shape modelMaterial = applySkinning(swMeshGroup.material, swMeshGroup.material.getTextureFile());
            result.materials.set(i, modelMaterial);
        }
        return result;
    }

    @Override
    public void draw(GameClock clock) {

        // Both checks are separate ifs, so both can run in one draw; the alternative rebuild then
        // runs last and its override is the one left set.
        if (rebuildItemsFlag) {
            rebuildItems();
            rebuildItemsFlag = false;
        } if (rebuildAltItemsFlag) {
            rebuildAltItems();
            rebuildAltItemsFlag = false;
        }

        // The character is drawn first, and the bolts are then drawn in weapon-bone space between
        // a matched push and pop.
        super.draw(clock);

        if (upgradeActive) {
            clock.pushTransform(pose.getBone(weaponBoneIndex));
            for (Bolt bolt : upgradeEffects) {
                bolt.draw(clock);
            }
            clock.popModel();
        }
    }

    public void playEffort(float volume) {
        // alwaysAllowed selects the male effort sound, otherwise the female one.
        SoundEffect soundEffect = StringUtil.alwaysAllowed() ? SoundEffect.EFFORT_MALE : SoundEffect.EFFORT_FEMALE;
        soundEffect.enqueue(volume);
    }

    public ArrayList<BaseWeapon> getOwnedWeapons() {
        ArrayList<BaseWeapon> result = new ArrayList<BaseWeapon>();
        // Only swords for which hasUnused is true are collected, each cast to Sword.
        for (GameItem item : ItemIds.getAllSwords2()) {
            if (item.hasUnused()) {
                result.add((Sword) item);
            }
        }
        return result;
    }

    @Override
    protected AnimClip wrapClip(AnimClip iSrcClip) {
        // Immutable clips get wrapped in a ClipInstance at the current animation speed so they can
        // be played per instance; mutable clips pass through unchanged.
        if (iSrcClip.isImmutable()) {
            return new ClipInstance((BoneClip) iSrcClip, null, false, getAnimSpeed());
        } else {
            return iSrcClip;
        }
    }

}

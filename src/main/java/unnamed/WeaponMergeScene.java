/*
 * Runs a scripted merge cinematic. The gem button flies to the view center, then a carousel of
 * unlocked swords is shown until a selection arrives. After that, the gem's result weapons fade
 * out of the carousel and orbit inward to the center, the merged weapon spins with a flash, and a
 * clip queued on the weapon view moves it to a bone of that clip. update is the per-frame entry
 * point and dispatches on phase. Each phase handler either draws and returns true, or switches
 * phase and returns false so the loop reruns in the same frame. onReleased and onSelected set the
 * flags that end the two open-ended stages.
 */
package unnamed;

import android.app.Activity;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.Sw3DButton;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class WeaponMergeScene {

    private static final Logger log = new Logger(WeaponMergeScene.class);
    /**
     * centerPoint seeds pivot, which is applied as a position during cooldown; pivot and
     * zeroVector are then the two ends of the weapon binding's colorFilter.
     */
    private static final ColorTween centerPoint = new ColorTween(0.5f, 0.5f, 0);
    private static final ColorTween zeroVector = new ColorTween(0, 0, 0);

    private Activity                context;
    /**
     * Package-visible because SparkTrail takes its respawn timings and offsets from it.
     */
    Random                  random = new Random();
    private BattleEventBus          gameEvents;
    private BaseWeapon              item;
    private BattleView              weaponView;

    private RenderNode              buttonModel;
    private RenderNode              itemModel;
    private EffectBase              flashModel;
    private Carousel                carousel;
    /** indexed by #items */
    private SparkTrail[]            trails;
    private EffectBase[]    itemGlows;

    private ArrayList<RenderNode>   itemModels;
    private List<? extends GameItem>itemKeys;
    private List<BaseWeapon>        items;

    /**
     * Keyed by every unlocked sword; filled in createCarousel and updated by ItemDragListener each
     * time the carousel draws a slot.
     */
    HashMap<GameItem, ItemState>    itemStates;
    /**
     * Copies of the result items' states taken when the fade starts, in the same order as items,
     * trails and itemGlows.
     */
    private ItemState[]             snapshots;
    /**
     * Counts update calls; beginAnimation uses the values 0 and 1 for one-time setup.
     */
    private int                     stepCount = 0;
    private MergePhase              phase;
    private float                   startTime;
    /**
     * Fraction of the current phase elapsed, recomputed before every handler call and also read by
     * SparkTrail.
     */
    float                           phaseProgress;
    private float                   phaseElapsed;
    private float                   phaseStartTime;

    private Vector3                 centerPos = new Vector3();
    private Quaternion      rotation = new Quaternion();
    private Vector3         startPos = new Vector3();
    /**
     * Mean of the button's three scale factors, the size the button starts from before growing to
     * 2.
     */
    private float           baseRadius;

    private boolean                 releaseRequested = false;
    private boolean                 selectionConfirmed = false;
    private ColorTween              pivot;
    private Vector3         tempPos = new Vector3(), tempPos2 = new Vector3();
    private Quaternion      tempRotation = new Quaternion();

    private Bone            grabTransform = new Bone();
    private Bone            idleTransform = new Bone();

    public WeaponMergeScene(Activity context, boolean usePlayback, BattleEventBus gameEvents,
                            BattleScene battleScene, BattleView weaponView, Gem gem, Sw3DButton button) {
        this.context = context;
        this.gameEvents = gameEvents;
        this.weaponView = weaponView;
        this.buttonModel = button.getModel();
        item = gem.getSpecialWeaponResult();
        itemModel = item.loadModel();
        flashModel = item.getAnimationAt(9);
        flashModel.positioner = item.getModelBounds(itemModel);

        SwMatrix transform = new SwMatrix();
        SwMatrix matrix = new SwMatrix();
        Vector3 scale = new Vector3();
        button.copyRotation(transform);
        // Splits the button matrix into start position, scale and a rotation matrix that becomes
        // the base quaternion for renderButton.
        transform.decompose(startPos, scale, matrix);
        baseRadius = (scale.x + scale.y + scale.z) / 3;
        matrix.toQuaternion(rotation);
        rotation.normalize();
        button.copyRotation(transform);

        items = gem.getSpecialWeaponResults();
        GameItem.markAllStale();
        itemKeys = ItemIds.getUnlockedSwords();
        itemModels = new ArrayList<>(itemKeys.size());
        for (GameItem p : itemKeys) {
            itemModels.add(p.loadModel());
        }
        int itemCount = items.size();
        trails = new SparkTrail[itemCount];
        itemGlows = new EffectBase[itemCount];
        // Each result weapon is looked up in itemKeys to place its glow, so every result must be
        // an unlocked sword.
        for (int i = 0; i < itemCount; i++) {
            BaseWeapon mergeItem = items.get(i);
            trails[i] = new SparkTrail(this, items.get(i));
            itemGlows[i] = Element.fromAspects(items.get(i).getRpsType()).createEffect(3);
            itemGlows[i].positioner = mergeItem.getModelBounds(itemModels.get(itemKeys.indexOf(mergeItem)));
        }
        createCarousel(battleScene.scene, usePlayback);
    }

    /**
     * The carousel starts disabled, static and force-redrawn; forced redraw is lifted only when
     * SHOW_CAROUSEL begins.
     */
    private void createCarousel(GameClock clock, boolean usePlayback) {
        carousel = Carousel.create(context, clock, usePlayback, itemKeys, null, false, null,
                EnumSet.noneOf(Zone.class), null);
        carousel.setEnabled(false);
        carousel.setAnimate(false);
        carousel.setForceRedraw(true);
        carousel.setCarouselListener(new ItemSelectListener2(this));
        // States are created before the slot listener is attached, so ItemDragListener finds an
        // entry for every key it can be given.
        itemStates = new HashMap<>();
        for (GameItem p : itemKeys) {
            itemStates.put(p, new ItemState(p));
        }
        carousel.setSlotListener(new ItemDragListener(this));
        carousel.setVisible(true);
    }

    /**
     * Read only in CENTER_KEYITEM, and only once that phase has run its full duration.
     */
    public void onReleased() {
        releaseRequested = true;
    }

    final void onSelected() {
        selectionConfirmed = true;
    }

    /**
     * Loops until a handler has drawn, so a phase switch costs no frame. Once release is requested
     * after the center flight, startCarousel runs and the same call goes on to draw SHOW_CAROUSEL.
     * basePose is used only when COOLDOWN ends.
     */
    public void update(GameClock clock, Bone basePose) {

        beginAnimation(clock);
        boolean finished = false;
        while (!finished) {
            // An infinite duration gives progress zero, so SHOW_CAROUSEL and DONE never end by
            // time.
            phaseElapsed = clock.getWorldTime() - phaseStartTime;
            phaseProgress = phaseElapsed / phase.duration;
            switch (phase) {
                case CENTER_KEYITEM: finished = updateCenterKeyItem(clock); break;
                case SHOW_CAROUSEL: finished = updateShowCarousel(clock); break;
                case FADE_CAROUSEL: finished = updateFadeCarousel(clock); break;
                case MERGE_WEAPONS: finished = updateMergeWeapons(clock); break;
                case COOLDOWN: finished = updateCooldown(clock, basePose); break;
                case GRAB: finished = updateGrab(clock); break;
                case DONE: finished = true; break;
                default: log.fail("TODO phase ", phase);
            }
        }
    }

    private void setPhase(GameClock clock, MergePhase phase) {
        log.debug("setPhase ", this.phase, " -> ", phase);
        this.phase = phase;
        this.phaseStartTime = clock.getWorldTime();
    }

    private void beginAnimation(GameClock clock) {
        // The first call unbinds models, prepares effects and shaders, and enters CENTER_KEYITEM.
        // The second call restarts that phase's timer from its own frame time and plays the
        // upgrade sound.
        if (stepCount == 0) {
            itemModel.unbind();
            flashModel.prepare();
            for (EffectBase e : itemGlows) {
                e.prepare();
            }
            for (RenderNode node : itemModels) {
                node.unbind();
            }
            carousel.loadShaders();
            setPhase(clock, MergePhase.CENTER_KEYITEM);
            // renderButton measures its spin from startTime, which is set only here.
            startTime = clock.getWorldTime();
        } else if (stepCount == 1) {
            phaseStartTime = clock.getWorldTime();
            SoundEffect.UPGRADE.play();
        }
        stepCount++;
    }

    // Move the button from its on-screen position toward a point straight ahead of the camera.
    private boolean updateCenterKeyItem(GameClock clock) {
        BonePose ray = new BonePose();
        // unproject center of screen
        clock.unprojectRay(SwApplication.getScreenLongSide() * 0.5f, SwApplication.getScreenShortSide() * 0.5f, ray);
        // centerPos is recomputed every frame of this phase, 1500 units along the ray through the
        // screen center; later phases keep the last value.
        ray.pointAt(1500, centerPos);
        // Release is honoured only after the full duration, so the flight always completes first.
        if (phaseProgress > 1 && releaseRequested) {
            startCarousel(clock);
            return false;
        }
        carousel.draw(clock);
        // Progress is capped at 1 so the button holds at the center while waiting. Scale moves
        // from baseRadius to 2; with baseRadius 1 and p = 0.5 it is 1.5.
        float p = Math.min(phaseProgress, 1);
        float t = AnimSet.easeInOutSine(p);
        tempPos.lerp(startPos, centerPos, t);
        float scale = (1 - p) * baseRadius + p * 2;
        clock.pushTranslation(tempPos);
        clock.pushUniformScale(scale);
        renderButton(clock);
        clock.popModels(2);
        return true;
    }

    /**
     * Animate button gem.
     */
    private void renderButton(GameClock clock) {
        // The time since startTime is eased over 2 units. The spin axis tilts with sin(t / 0.5)
        // between x and y, the angle is t * 720, and the result is combined with the button's own
        // rotation.
        float t = (clock.getWorldTime() - startTime);
        t = AnimSet.easeInOutQuad(t, 2);
        tempPos.set(1, (float) Math.sin(t / 0.5f), 0);
        tempPos.normalize();
        tempRotation.setAxisAngle(t * 360 / 0.5f, tempPos.x, tempPos.y, tempPos.z);
        rotation.multiplyInto(tempRotation, tempRotation);
        clock.pushRotation(tempRotation);
        Vector3 bounds = buttonModel.getBounds();
        // Translating by the negated bounds vector before the rotation makes the model turn around
        // the point getBounds returns rather than around its origin.
        clock.pushTranslate(-bounds.x, -bounds.y, -bounds.z);
        buttonModel.draw(clock);
        clock.popModels(2);
    }

    private void startCarousel(GameClock clock) {
        setPhase(clock, MergePhase.SHOW_CAROUSEL);
        // Ends the forced redraw set in createCarousel.
        carousel.setForceRedraw(false);
    }

    private boolean updateShowCarousel(GameClock clock) {
        // selectionConfirmed is set through ItemSelectListener2 when the carousel reports an item
        // ready.
        if (selectionConfirmed) {
            startFade(clock);
            return false;
        }
        carousel.draw(clock);
        // Draws every unlocked sword with the matrix the carousel last reported for it.
        for (ItemState state : itemStates.values()) {
            clock.pushModel(state.transform);
            itemModels.get(itemKeys.indexOf(state.key)).draw(clock);
            clock.popModel();
        }
        clock.pushTranslation(centerPos);
        clock.pushUniformScale(2);
        renderButton(clock);
        clock.popModels(2);
        return true;
    }

    private void startFade(GameClock clock) {
        setPhase(clock, MergePhase.FADE_CAROUSEL);
        // Freezes each result item's current carousel matrix and rest position; every result item
        // must be a key of itemStates.
        snapshots = new ItemState[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ItemState state = itemStates.get(items.get(i));
            snapshots[i] = state.copy();
            snapshots[i].snapshot();
        }
    }

    private boolean updateFadeCarousel(GameClock clock) {
        if (phaseProgress > 1) {
            startMerge(clock);
            return false;
        }
        // The carousel and the non-result swords shrink with 1 - phaseProgress, while result
        // items, with index != -1, keep full scale and gain their glow.
        clock.setScale(1 - phaseProgress);
        carousel.draw(clock);
        clock.resetScale();
        for (ItemState state : itemStates.values()) {
            clock.pushModel(state.transform);
            int index = items.indexOf(state.key);
            if (index == -1) {
                clock.setScale(1 - phaseProgress);
            }
            itemModels.get(itemKeys.indexOf(state.key)).draw(clock);
            if (index != -1) {
                itemGlows[index].draw(clock);
            }
            clock.popModel();
            clock.resetScale();
        }
        clock.pushTranslation(centerPos);
        clock.pushUniformScale(2);
        renderButton(clock);
        clock.popModels(2);

        // Two bound points of each result model are taken in the frame of its frozen rest position
        // and passed to its trail, whose bolt ends at centerPos.
        for (int i = 0; i < snapshots.length; i++) {
            ItemState state = snapshots[i];
            BaseWeapon item = (BaseWeapon) state.key;
            SparkTrail trail = trails[i];

            clock.pushTranslation(state.restPosition);
            SwMatrix matrix = clock.getModelMatrix();
            item.fillModelBounds(itemModels.get(itemKeys.indexOf(state.key)), tempPos2, tempPos);
            matrix.transformPoint(tempPos, tempPos);
            matrix.transformPoint(tempPos2, tempPos2);
            clock.popModel();
            trail.update(clock, tempPos, tempPos2, centerPos);
            trail.draw(clock);
        }
        return true;
    }

    private void startMerge(GameClock clock) {
        setPhase(clock, MergePhase.MERGE_WEAPONS);
        // The carousel is not drawn in any later phase.
        carousel = null;
    }

    private boolean updateMergeWeapons(GameClock clock) {
        if (phaseProgress > 1) {
            startCooldown(clock);
            return false;
        }
        clock.pushTranslation(centerPos);
        clock.pushUniformScale(2);
        renderButton(clock);
        clock.popModels(2);
        // The radius shrinks from 900 toward 0 across the first cp part of the phase, and
        // slideProgress eases over that same span.
        float cp = 0.8f;
        float slidePart = 0.2f;
        float start = 900, end = 0;
        float s1 = AnimSet.progressFraction(phaseProgress, 0, cp);
        float radius = (1 - s1) * start + s1 * end;
        float slideProgress = AnimSet.easeInOutQuad(phaseElapsed, phase.duration * cp);
        for (int i = 0; i < snapshots.length; i++) {
            ItemState state = snapshots[i];
            BaseWeapon item = (BaseWeapon) state.key;
            SparkTrail trail = trails[i];
            EffectBase glow = itemGlows[i];
            RenderNode itemModel = itemModels.get(itemKeys.indexOf(state.key));
            // The term i / n spreads the items evenly around the circle; each 0.2 of slideProgress
            // adds one full turn of 2π radians.
            float angle = ((float) i / snapshots.length + slideProgress / slidePart) * 6.2831855f;
            float x = (float) Math.sin(angle) * radius;
            float z = (float) Math.cos(angle) * radius;

            Vector3 bounds = itemModel.getBounds();
            // The target lies on the orbit circle around centerPos in the xz plane, offset by the
            // model bounds so that the bounds point lands on the orbit.
            tempPos.set(x + centerPos.x - bounds.x, centerPos.y - bounds.y, z + centerPos.z - bounds.z);
            // phaseElapsed / 2 drives each item from its frozen rest position toward its moving
            // orbit point.
            float t = AnimSet.easeInOutSine(phaseElapsed / 2);
            tempPos2.lerp(state.restPosition, tempPos, t);

            float spin = (360 * phaseElapsed / 0.5f);
            // Odd-indexed items spin the opposite way.
            if (i % 2 == 1) {
                spin = -spin;
            }
            tempRotation.setAxisAngle(spin, 0, 1, 0);
            clock.pushTranslation(tempPos2);
            clock.pushRotation(tempRotation);
            itemModel.draw(clock);
            glow.draw(clock);
            SwMatrix matrix = clock.getModelMatrix();
            // tempPos2 can be overwritten here because its translation has already been pushed.
            item.fillModelBounds(itemModel, tempPos2, tempPos);

            matrix.transformPoint(tempPos, tempPos);
            matrix.transformPoint(tempPos2, tempPos2);

            clock.popModels(2);
            trail.update(clock, tempPos, tempPos2, centerPos);
            trail.draw(clock);
        }
        return true;
    }

    private void startCooldown(GameClock clock) {
        setPhase(clock, MergePhase.COOLDOWN);
        // pivot is a copy made for this run of the scene; startGrab later hands it to the weapon
        // binding's color filter.
        pivot = new ColorTween();
        pivot.copyFrom(centerPoint);
        flashModel.setActive(true);
    }

    private boolean updateCooldown(GameClock clock, Bone basePose) {
        // The angle is 180 + 720 * t. grabTransform keeps the last angle and the centered
        // translation, and startGrab reuses them as the clip's target.
        float fade = AnimSet.progressFraction(phaseProgress, 0, 0.7f);
        float t = AnimSet.easeOutQuad(phaseElapsed, phase.duration * 0.7f);
        float angle = 180 + (t * 720);
        tempRotation.setAxisAngle(angle, 0, 1, 0);
        grabTransform.rotation.copyFrom(tempRotation);
        Vector3 bounds = itemModel.getBounds();
        grabTransform.translation.set(centerPos.x - bounds.x, centerPos.y - bounds.y, centerPos.z - bounds.z);

        // The flash value moves linearly from 9 to 3; at phaseProgress 0.5 it is 6.
        flashModel.update((1 - phaseProgress) * 9 + phaseProgress * 3);
        clock.applyPosition(pivot);
        clock.pushTransform(grabTransform);
        itemModel.draw(clock);
        flashModel.draw(clock);
        clock.popModel();
        clock.resetPosition();

        clock.pushTranslation(centerPos);
        clock.pushUniformScale(2);
        // The button shrinks away over the first 70% of the phase.
        clock.setScale(1 - fade);
        renderButton(clock);
        clock.popModels(2);
        clock.resetScale();
        // The switch happens after drawing and returns true, so GRAB first runs in the next frame.
        if (phaseProgress > 1) {
            startGrab(clock, basePose);
        }
        return true;
    }

    private void startGrab(GameClock clock, Bone basePose) {
        setPhase(clock, MergePhase.GRAB);
        Bone grabBoneLocal = new Bone();
        // grabBoneLocal is filled from basePose and combined with the final grabTransform into
        // grabFinal, the pose the clip's bone is blended toward.
        basePose.relativeTo(grabBoneLocal);

        WeaponBinding itemBinding = weaponView.findAttachment(item);
        log.assertNotNull(itemBinding, "startGrab null itemBinding for ", item);
        // The color filter runs one time unit longer than GRAB itself.
        itemBinding.colorFilter.start(clock, phase.duration + 1, pivot, zeroVector);

        Bone grabFinal = new Bone();
        grabBoneLocal.add(grabTransform, grabFinal);

        BoneClip grabClip = (BoneClip) weaponView.pickClip(AnimCategory.SHOWALL);
        // The bone driven by GrabAnimationCallback is the clip bone named by the view's attack
        // name.
        int boneIndex = grabClip.findBone(weaponView.getAttackName());
        ClipInstance instance = new ClipInstance(grabClip,
                new GrabAnimationCallback(this, boneIndex, grabFinal), false, 1);
        weaponView.queueClip(instance);
    }

    /**
     * Draws nothing; the queued clip on the weapon view animates the weapon during this phase.
     */
    private boolean updateGrab(GameClock clock) {
        if (phaseProgress > 1) {
            finish(clock);
        }
        return true;
    }

    /**
     * Drops the scene's references and clears USE_GEM_FINISHED on the event bus; later update
     * calls reach only DONE.
     */
    private void finish(GameClock clock) {
        setPhase(clock, MergePhase.DONE);
        trails = null;
        itemGlows = null;
        weaponView = null;
        carousel = null;
        itemStates = null;
        buttonModel = null;
        itemModel = null;
        gameEvents.clearEvent(BattleEvent.USE_GEM_FINISHED);
    }

}

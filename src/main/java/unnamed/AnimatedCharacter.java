/*
 * Plays skeletal animation for one character and draws it. Loading fills loadedAnimation, either
 * by a blocking load or by reusing another character's set. It then indexes the clips by category
 * and creates the pose. Each update takes the current clip from the queue or a resolver, rolls
 * over finished clips with cuts or blends, fires clip events and writes the pose. draw renders
 * that pose with mirroring, an optional shadow at a chosen bone, attachments and skin effects.
 * After a draw, snapshot captures the clip, time and per-attachment state, which restoreSnapshot
 * and visit replay later.
 */
package unnamed;

import android.os.SystemClock;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements SceneVisitor so that a captured AttackSnapshot can be redrawn through visit.
 */
public class AnimatedCharacter extends RenderNode implements SceneVisitor {
    static final Logger log = new Logger(AnimatedCharacter.class);
    /**
     * Bindings are drawn, unbound and snapshotted in list order, and snapshot arrays use the same
     * indexes.
     */
    protected ArrayList<WeaponBinding> attachments = new ArrayList();
    private SlowSpanLogger logLimiter;
    private boolean loadComplete = false;
    private SwMeshCollection renderOverride = null;
    private AnimClip currentClip = null;
    /**
     * Starts as NaN because NaN never equals any float, so the first update always advances, even
     * while the clock is paused.
     */
    private float lastTime = Float.NaN;
    /**
     * World time at which the current clip's local time is zero; clip-local time is always tWorld
     * minus this value.
     */
    private float clipStartTime;
    /**
     * Holds the clip and clip time last applied by advance; snapshot copies it.
     */
    private AttackSnapshot snapshot;
    public boolean visible = true;
    /**
     * When true, advance writes the pose and reports the clip only while the current clip is in
     * the VANISH category.
     */
    public boolean stopOnVanish = false;
    /**
     * Makes canBlend return false, so every clip change is a cut.
     */
    public boolean blendDisabled = false;
    private float speed = 1.0f;
    public AnimSet loadedAnimation;
    public ClipJumpSlot clipQueue;
    /**
     * Created in indexClips from the overlay and the first clip. applyPose writes it, and draw and
     * findBone read it.
     */
    protected AnimContext pose;
    protected boolean pendingReload = false;
    protected String boneName;
    protected ShadowSprite bonePlugin;
    protected boolean mirrored = false;
    /**
     * Filled by indexClips with one list per category, in the map's value order.
     */
    public HashMap<AnimCategory, ArrayList<BoneClip>> clipsByType;
    /**
     * Cached idle clip used when the resolver gives nothing. It is cleared after every transition
     * so that the next fallback picks a fresh random idle clip.
     */
    private AnimClip defaultClip = null;
    private final ResourceSource animationSource;
    private ResourceCache animationDef;
    public ResourceSource modelSource;
    public AudioAssets eventReporter;
    /**
     * True only when the last draw actually rendered; snapshot returns null while it is false.
     */
    private boolean drawn = false;
    protected ArrayList<EffectBase> skinEffects = new ArrayList();
    protected Quaternion transform = new Quaternion();
    protected Vector3 bounds = new Vector3();

    public AnimatedCharacter(ResourceSource animationSource, String name, ResourceCache sharedCache) {
        this.logLimiter = new SlowSpanLogger(log, 80);
        this.clipsByType = new HashMap();
        this.clipQueue = new ClipJumpSlot(this);
        this.animationSource = animationSource;
        this.animationDef = sharedCache;
        // A null name falls back to the animation source's baseName.
        this.name = name == null ? animationSource.baseName : name;
        this.snapshot = new AttackSnapshot();
        log.debug("new ", this);
    }

    public boolean isMirrored() {
        return this.mirrored;
    }

    public void setAnimSpeed(float speed) {
        this.speed = speed;
    }

    public float getAnimSpeed() {
        return this.speed;
    }

    public float getBaseSpeed() {
        return getAnimSpeed();
    }

    /**
     * Attack and block or guard categories use getBaseSpeed and all others use getAnimSpeed. In
     * this class both return speed, so only an override of one of them makes the two differ.
     */
    public float getClipSpeed(AnimCategory category) {
        return (category.isAttack || category.isBlockOrGuard) ? getBaseSpeed() : getAnimSpeed();
    }

    public void applyRoot(Bone destination) {
        // Copies the current pose's Player_Root bone into destination, then flips it on X when
        // mirrored.
        destination.set(findBone("Player_Root"));
        applyMirror(destination);
    }

    protected void applyMirror(Bone destination) {
        if (this.mirrored) {
            destination.mirrorX();
        }
    }

    /**
     * Creates a binding with no item and appends it, so it is drawn after every binding added
     * earlier.
     */
    public final WeaponBinding addModelAttachment(ResourceSource boneName, String animation) {
        WeaponBinding attachment = new WeaponBinding(this, null, boneName, animation);
        this.attachments.add(attachment);
        return attachment;
    }

    public final WeaponBinding addItemAttachment(GameItem item, String animation) {
        WeaponBinding attachment = new WeaponBinding(this, item, null, animation);
        this.attachments.add(attachment);
        return attachment;
    }

    /**
     * Linear scan comparing items by identity; returns the first match, or null when none matches
     * or the list is empty.
     */
    protected WeaponBinding findAttachment(GameItem item) {
        WeaponBinding weaponBinding;
        int n = this.attachments.size();
        int i = 0;
        while (true) {
            if (i >= n) {
                weaponBinding = null;
                break;
            }
            WeaponBinding attachment = this.attachments.get(i);
            if (attachment.getItem() == item) {
                weaponBinding = attachment;
                break;
            }
            i++;
        }
        return weaponBinding;
    }

    /**
     * Points the animation source at the model source before the blocking load, then runs
     * finishLoad on the result.
     */
    public final void loadBlocking() {
        this.animationSource.setModelSource2(this.modelSource);
        this.loadedAnimation = (AnimSet) ResourceLoader.loadBlocking2(this.animationSource);
        finishLoad();
    }

    public final void loadFromScavenge(AnimatedCharacter other) {
        this.animationSource.setModelSource2(this.modelSource);
        // modelSource must be set before this call, because equals is invoked on it.
        boolean animationMatch = this.animationSource.equals(other.animationSource);
        boolean modelMatch = this.modelSource.equals(other.modelSource);
        if (animationMatch) {
            log.debug("loadBlockingScavenge() animationMatch " + animationMatch + ", modelMatch " + modelMatch);
            // When the animations and models match, the AnimSet instance is shared with other, not
            // reloaded. A different model gets its own AnimSet so the overlay is not shared.
            this.loadedAnimation = other.loadedAnimation;
            if (!modelMatch) {
                this.loadedAnimation = (AnimSet) ResourceLoader.loadBlocking2(this.animationSource);
                this.loadedAnimation.setOverlay((Map3D) ResourceLoader.loadBlocking2(this.modelSource));
            }
        } else {
            // The animation sources differ, so nothing from other is reused and both the animation
            // and the model load here.
            log.debug("loadBlockingScavenge() animationSource " + this.animationSource + " does not match " + other.animationSource);
            this.loadedAnimation = (AnimSet) ResourceLoader.loadBlocking2(this.animationSource);
            this.loadedAnimation.setOverlay((Map3D) ResourceLoader.loadBlocking2(this.modelSource));
        }
        finishLoad();
    }

    /**
     * The order matters: attachment models first, then indexClips (which creates the pose), then
     * the render override. loadComplete is set last, so isLoaded turns true only after every step
     * has run.
     */
    protected void finishLoad() {
        log.assertFalse(this.loadComplete, "finishLoadBlocking() but loadIsComplete ", Boolean.valueOf(this.loadComplete));
        loadAttachmentModels();
        indexClips();
        // With the default createRenderOverride this stores null, and draw, unbind and addItems
        // then use the AnimSet's own materials.
        setRenderOverride(createRenderOverride(this.loadedAnimation.overlay.getGroups()));
        this.loadComplete = true;
    }

    protected void setRenderOverride(SwMeshCollection renderOverride) {
        this.renderOverride = renderOverride;
    }

    /**
     * Returns null here. A non-null result makes unbind and addItems go through the override
     * instead of the AnimSet, and it is passed to drawScene.
     */
    protected SwMeshCollection createRenderOverride(ArrayList<SwMeshGroup> arrayList) {
        return null;
    }

    protected void loadAttachmentModels() {
        int i = 0;
        int n = this.attachments.size();
        while (i < n) {
            // The returned model is discarded; the call is made only for its effect on the
            // binding.
            this.attachments.get(i).getModel();
            i++;
        }
    }

    /**
     * The shadow sprite is later drawn at the translation of the bone with this name, in both draw
     * and visit.
     */
    public void setBone(float shadowScale, String boneName) {
        this.bonePlugin = new ShadowSprite(shadowScale);
        this.boneName = boneName;
    }

    /**
     * The AnimSet must hold at least one clip, since the pose is built from the first value the
     * iterator returns. Any clips without a HIT event are then reported.
     */
    protected final void indexClips() {
        if (this.loadedAnimation != null) {
            log.assertTrue(this.loadedAnimation.isLoaded(), "animation not loader?");
            for (BoneClip clip : this.loadedAnimation.nodesByName.values()) {
                ArrayList<BoneClip> curList = this.clipsByType.get(clip.getCategory());
                if (curList == null) {
                    curList = new ArrayList<>();
                    this.clipsByType.put(clip.getCategory(), curList);
                }
                curList.add(clip);
            }
            Iterator<BoneClip> it = this.loadedAnimation.nodesByName.values().iterator();
            // it.next() throws NoSuchElementException when nodesByName is empty.
            this.pose = new AnimContext(this.loadedAnimation.overlay, it.next());
            warnMissingHitEvents();
        }
    }

    /**
     * Returns the live indexed list, so changes to it alter the index. A category with no clips
     * gets a new empty list that is not stored.
     */
    public ArrayList<BoneClip> getClips(AnimCategory category) {
        ArrayList<BoneClip> result = this.clipsByType.get(category);
        if (result == null) {
            return new ArrayList<>();
        }
        return result;
    }

    public boolean hasClips(AnimCategory category) {
        ArrayList<BoneClip> result = this.clipsByType.get(category);
        return result != null && result.size() > 0;
    }

    /**
     * Returns null when the category has no clips; otherwise AnimClip.pickRandom chooses among
     * them.
     */
    public AnimClip pickClip(AnimCategory category) {
        ArrayList<BoneClip> clips = this.clipsByType.get(category);
        if (clips == null || clips.size() == 0) {
            return null;
        }
        return AnimClip.pickRandom(clips);
    }

    private void warnMissingHitEvents() {
        for (BoneClip clip : this.loadedAnimation.nodesByName.values()) {
            // Only ATTACK, LATTACK and HUGEATTACK clips are checked. A missing HIT event is logged
            // per clip and does not stop loading.
            if ((clip.getCategory() == AnimCategory.ATTACK || clip.getCategory() == AnimCategory.LATTACK || clip.getCategory() == AnimCategory.HUGEATTACK) && !clip.getFxChannel().containsType(EventType.HIT)) {
                log.error("clip " + clip.getName() + " has no HIT event");
            }
        }
    }

    public void update(GameClock clock, EventSink eventSink, ClipResolver resolver) {
        float tWorld = clock.getWorldTime();
        // Advances when the clock runs, or when it is paused but world time has moved. For
        // example, two paused calls at 3.0 advance once: first NaN differs from 3.0, then 3.0
        // equals 3.0 and the call is skipped.
        if (!clock.isPaused() || this.lastTime != tWorld) {
            this.lastTime = tWorld;
            advance(clock.getWorldTime(), eventSink, resolver);
        }
    }

    /**
     * Looks the bone up by name in the pose. An index of -1 means the bone is absent, which is
     * logged and returns null.
     */
    protected Bone findBone(String str) {
        Bone bone;
        if (this.currentClip == null) {
            log.fatal("currentAnimationClip == null for " + this.name);
        }
        int index = this.pose.findBone(str);
        if (index != -1) {
            bone = this.pose.getBone(index);
        } else {
            log.error("clip " + this.currentClip.getName() + " does not have bone " + str);
            bone = null;
        }
        return bone;
    }

    /**
     * Asks the resolver what follows baseClip. A null resolver or a null answer falls back to the
     * cached idle clip, which needs at least one IDLE clip because wrapClip dereferences its
     * argument. The result goes through wrapClip.
     */
    private AnimClip resolveClip(AnimClip baseClip, ClipResolver resolver) {
        AnimClip next = null;
        if (resolver != null) {
            next = resolver.resolve(baseClip);
        }
        if (next == null) {
            if (this.defaultClip == null) {
                this.defaultClip = getIdleClip();
            }
            next = this.defaultClip;
        }
        return wrapClip(next);
    }

    private void clearDefaultClip() {
        this.defaultClip = null;
    }

    public AnimClip getIdleClip() {
        return pickClip(AnimCategory.IDLE);
    }

    /**
     * The clip waits in clipQueue until the next advance takes it.
     */
    public final void queueClip(AnimClip anim) {
        this.clipQueue.setNext(anim);
    }

    /**
     * Picks a random clip of the category, asserts that one exists, queues it and returns it.
     */
    public final AnimClip requireClip(AnimCategory animType) {
        AnimClip result = pickClip(animType);
        log.assertNotNull(result, animType, " found no clips: ", this.clipsByType);
        queueClip(result);
        return result;
    }

    public final AnimClip getCurrentClip() {
        return this.currentClip;
    }

    /**
     * Both clips must agree: from must accept to as a follower, and to must accept a blend from
     * from.
     */
    private boolean canBlend(AnimClip from, AnimClip to) {
        return !this.blendDisabled && from.canFollow(to) && to.canBlendFrom(from);
    }

    /**
     * Used when the current clip has less than tBlend left. If tRemaining is zero or below, or the
     * clips cannot blend, the current clip is joined to next in a NoBlendClip. If tRemaining is at
     * least tBlend it logs a failure and keeps the current clip. A blendable clip with positive
     * time left only logs a warning.
     */
    private void extendCurrentClip(float tWorld, float tBlend, AnimClip next) {
        float tRemaining = this.currentClip.getDuration() - (tWorld - this.clipStartTime);
        if (tRemaining >= tBlend) {
            this.log.fail(this, " extendCurrentClip tR ", Float.valueOf(tRemaining), "; use current ", this.currentClip);
            return;
        }
        // next must itself be at least tBlend long.
        log.assertTrue(next.getDuration() >= tBlend, "next ", next, " duration ", Float.valueOf(next.getDuration()), " < min ", Float.valueOf(tBlend));
        boolean z2 = canBlend(this.currentClip, next);
        if (!(tRemaining > 0.0f && z2)) {
            this.currentClip = new NoBlendClip(this.currentClip, next);
        } else {
            this.log.warn(this, " extendCurrentClip tR ", Float.valueOf(tRemaining), " doBlend ", Boolean.valueOf(z2), "; TODO");
        }
    }

    /**
     * Immutable clips are shared BoneClips, so each gets a per-character ClipInstance at the
     * current speed. Any immutable clip must be a BoneClip for the cast to succeed.
     */
    protected AnimClip wrapClip(AnimClip anim) {
        return anim.isImmutable() ? new ClipInstance((BoneClip) anim, null, false, getAnimSpeed()) : anim;
    }

    /**
     * Moves currentClip to next: a cut when no time remains or the clips cannot blend, otherwise a
     * BlendedClip. In both cases clipStartTime advances by the elapsed time, capped at the old
     * duration.
     */
    private void advanceToClip(float tWorld, AnimClip next, ClipResolver resolver) {
        log.assertNotNull(this.currentClip, "currentAnimationClip is null");
        float animLength = this.currentClip.getDuration();
        float elapsedTime = tWorld - this.clipStartTime;
        float tRemaining = animLength - elapsedTime;
        if (!(tRemaining > 0.0f && canBlend(this.currentClip, next))) {
            this.currentClip = next;
        } else {
            float tBlend = getBlendTime();
            // The blend window is longer than what remains. When the default follow-up can blend
            // into next and is a different category, the current clip is first extended with it
            // and tRemaining is recomputed.
            if (tBlend > tRemaining) {
                AnimClip def = resolveClip(this.currentClip, resolver);
                if (canBlend(def, next)) {
                    if (!next.sameCategoryAs(def)) {
                        extendCurrentClip(tWorld, tBlend, def);
                        animLength = this.currentClip.getDuration();
                        tRemaining = animLength - elapsedTime;
                    } else {
                        this.log.debug("advanceToClip suppressed redundant blend, ", this.currentClip, " -> ", next, " == default ", def);
                    }
                }
            }
            // Blends over the shorter of the time remaining and the blend time. For example, 0.3
            // left with a 0.5 blend time gives a 0.3 blend.
            this.currentClip = new BlendedClip(this.currentClip, this.clipStartTime, next, tWorld, tRemaining < tBlend ? tRemaining : tBlend);
        }
        clearDefaultClip();
        // Carries any overflow into the next clip. For example, start 10, length 2, tWorld 13
        // gives elapsed 3, capped to 2, so the new start is 12 and the next clip is already 1 into
        // its time. When elapsed is within the length, the new start equals tWorld.
        float seqCurrentTime = elapsedTime > animLength ? animLength : elapsedTime;
        this.clipStartTime = seqCurrentTime + this.clipStartTime;
        // Float rounding can put the start slightly past tWorld. Differences under 0.001, or
        // relatively under 1e-7, are accepted, and the start is clamped to tWorld.
        if (this.clipStartTime > tWorld) {
            double diff = (double) (this.clipStartTime - tWorld);
            log.assertTrue(diff < 0.001d || diff / ((double) this.clipStartTime) < 1.0E-7d, "currentClipTStart ", Float.valueOf(this.clipStartTime), " > tWorld ", Float.valueOf(tWorld));
            this.clipStartTime = tWorld;
        }
    }

    private void advance(float tWorld, EventSink eventSink, ClipResolver resolver) {
        // With no clip playing, the queued clip starts now. If nothing is queued, the existing
        // pose is left unchanged.
        if (this.currentClip == null) {
            this.currentClip = this.clipQueue.takeNext();
            if (this.currentClip == null) {
                this.log.debug(this, "currentAnimationClip && jumpNextClip are null; uninitialized? Leaving existing pose");
                return;
            }
            this.clipStartTime = tWorld;
        }
        // A queued clip jumps in only after the loop finds a current clip that still has time
        // left.
        AnimClip nextClip = this.clipQueue.takeNext();
        boolean jumpClip = nextClip != null;
        // Roll over finished clips until the current one still has time left, then apply its pose.
        while (true) {
            float clipT = tWorld - this.clipStartTime;
            this.currentClip.advanceFx(clipT, eventSink);
            AnimClip resolvedClip = resolveClip(this.currentClip, resolver);
            // The current clip counts as finished once its remaining time is no longer than the
            // blend window: 0.5 when a blend to the follow-up is possible, else 0.
            float blendT = canBlend(this.currentClip, resolvedClip) ? getBlendTime() : 0.0f;
            if (this.currentClip.getDuration() - clipT > blendT) {
                if (jumpClip) {
                    advanceToClip(tWorld, nextClip, resolver);
                }
                float clipTime = tWorld - this.clipStartTime;
                // Reporting, the pose write and the snapshot update are all skipped while
                // stopOnVanish is set and the clip is not VANISH.
                if (this.currentClip.getCategory() == AnimCategory.VANISH || !this.stopOnVanish) {
                    if (this.eventReporter != null) {
                        // Reports the actor type, the clip-local time and the clip name to the
                        // handler.
                        this.eventReporter.send(AudioAssets.typeOf(this), clipTime, this.currentClip.getName());
                    }
                    this.currentClip.applyPose(this.pose, clipTime);
                    this.snapshot.clip = this.currentClip;
                    this.snapshot.time = clipTime;
                }
                return;
            }
            // For example, a 1.0 clip started at 0 with tWorld 1.7 has -0.7 left, so it cuts to
            // the follow-up. The start becomes 1.0, and the next pass plays the follow-up at 0.7,
            // firing its events too.
            advanceToClip(tWorld, resolvedClip, resolver);
        }
    }

    /**
     * Length of a blend window, in the same units as world time.
     */
    protected float getBlendTime() {
        return 0.5f;
    }

    /**
     * alpha is the scale applied in draw; beta feeds the shadow scale formula there.
     */
    public void resetSpeed() {
        this.pose.alpha = 1.0f;
        this.pose.beta = 1.0f;
    }

    @Override
    public void draw(GameClock gl10) {
        // Cleared first, so a draw skipped because the character is unloaded or hidden makes
        // snapshot return null.
        this.drawn = false;
        if (isLoaded() && this.visible) {
            if (this.currentClip == null) {
                log.debug("currentAnimationClip is null, drawing default pose");
            }
            SystemClock.uptimeMillis();
            // Flips X for mirrored characters. It is popped before the method returns, so the push
            // and pop stay paired.
            if (this.mirrored) {
                gl10.pushScale(-1.0f, 1.0f, 1.0f);
            }
            gl10.setScale(this.pose.alpha);
            if (this.bonePlugin != null) {
                Bone bone = findBone(this.boneName);
                if (bone != null) {
                    this.bonePlugin.placeShadow(gl10, bone.translation);
                    // Shadow scale is d + (1 - d) * (1 - beta), with d the default scale. For
                    // example, d 0.5 gives 0.5 at beta 1 and 1.0 at beta 0.
                    this.bonePlugin.shadowScale = ShadowSprite.defaultShadowScale + ((1.0f - ShadowSprite.defaultShadowScale) * (1.0f - this.pose.beta));
                    this.bonePlugin.draw(gl10);
                }
            }
            SystemClock.uptimeMillis();
            // Draws the AnimSet with the pose's output bones and the optional render override.
            this.loadedAnimation.drawScene(gl10, this.pose.outPose.bones, this.renderOverride, shouldDrawBones());
            SystemClock.uptimeMillis();
            drawAttachments(gl10);
            int n = this.skinEffects.size();
            for (int i = 0; i < n; i++) {
                this.skinEffects.get(i).draw(gl10);
            }
            if (this.mirrored) {
                gl10.popModel();
            }
            // Undoes the setScale made from alpha earlier in this call.
            gl10.resetScale();
            SystemClock.uptimeMillis();
            this.drawn = true;
        }
    }

    protected void drawAttachments(GameClock gl10) {
        int n = this.attachments.size();
        for (int i = 0; i < n; i++) {
            this.attachments.get(i).render(gl10);
        }
    }

    protected void drawSnapshotState(GameClock gl10, AttackSnapshot snapshot2) {
        // Each renderable captured by snapshot is drawn against this character.
        for (WeaponRenderable r : snapshot2.weapons) {
            r.render(this, gl10);
        }
    }

    public AnimClip scaleClip(AnimClip animType, float amount) {
        return new FreezeClip(this.pose, animType, amount);
    }

    @Override
    public boolean isLoaded() {
        return this.loadComplete;
    }

    @Override
    public void unbind() {
        // Logs an error when called before loading finishes, but still carries on.
        if (!isLoaded()) {
            log.error("preloadTextures() with isLoaded false?!");
        }
        if (this.loadedAnimation != null) {
            // The override, when present, takes the place of the AnimSet's own materials.
            if (this.renderOverride != null) {
                this.renderOverride.prepareMaterials();
            } else {
                this.loadedAnimation.unbind();
            }
        }
        if (this.bonePlugin != null) {
            this.bonePlugin.unbind();
        }
        int n = this.attachments.size();
        for (int i = 0; i < n; i++) {
            this.attachments.get(i).update();
        }
    }

    @Override
    public void addItems(AbstractSet<Shape> set) {
        if (this.loadedAnimation != null) {
            if (this.renderOverride != null) {
                this.renderOverride.addMaterials(set);
            } else {
                this.loadedAnimation.addItems(set);
            }
        }
        int n = this.attachments.size();
        for (int i = 0; i < n; i++) {
            this.attachments.get(i).getModel().addItems(set);
        }
    }

    @Override
    public Vector3 getMinBounds() {
        return this.loadedAnimation.getMinBounds();
    }

    @Override
    public Vector3 getMaxBounds() {
        return this.loadedAnimation.getMaxBounds();
    }

    @Override
    public Vector3 getBounds() {
        return this.loadedAnimation.getBounds();
    }

    @Override
    public float getExtent() {
        return this.loadedAnimation.getExtent();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns null until a draw has rendered. The copy gets one renderable per attachment and one
     * spawner per skin effect, in list order, so visit can pair spawners with effects by index.
     */
    public AttackSnapshot snapshot() {
        if (!this.drawn) {
            return null;
        }
        AttackSnapshot copy = this.snapshot.copy();
        copy.weapons = new WeaponRenderable[this.attachments.size()];
        for (int i = 0; i < this.attachments.size(); i++) {
            copy.weapons[i] = this.attachments.get(i).createRenderable();
        }
        copy.spawners = new EffectSpawner[this.skinEffects.size()];
        for (int i2 = 0; i2 < this.skinEffects.size(); i2++) {
            copy.spawners[i2] = this.skinEffects.get(i2).createSpawner();
        }
        return copy;
    }

    /**
     * Re-applies the captured clip at the captured time to the pose. A null snapshot or a null
     * clip leaves the pose unchanged.
     */
    public void restoreSnapshot(SizedNode snapshot2) {
        if (snapshot2 != null) {
            log.assertTrue(snapshot2 instanceof AttackSnapshot, "snapshot not SnapshotCharacter");
            AttackSnapshot sc = (AttackSnapshot) snapshot2;
            if (sc.clip != null) {
                sc.clip.applyPose(this.pose, sc.time);
            }
        }
    }

    /**
     * Redraws a snapshot: the shadow, the scene from the current pose, the captured weapons, then
     * each skin effect restored from its spawner. Because it draws this.pose, the captured pose
     * appears only if restoreSnapshot ran first.
     */
    @Override
    public void visit(GameClock gl10, SizedNode snapshot2) {
        if (snapshot2 != null) {
            log.assertTrue(snapshot2 instanceof AttackSnapshot, "snapshot not SnapshotCharacter");
            AttackSnapshot sc = (AttackSnapshot) snapshot2;
            if (this.mirrored) {
                gl10.pushScale(-1.0f, 1.0f, 1.0f);
            }
            if (this.bonePlugin != null) {
                Bone bone = findBone(this.boneName);
                if (bone != null) {
                    this.bonePlugin.placeShadow(gl10, bone.translation);
                    this.bonePlugin.draw(gl10);
                }
            }
            this.loadedAnimation.drawScene(gl10, this.pose.outPose.bones, this.renderOverride, shouldDrawBones());
            drawSnapshotState(gl10, sc);
            // Spawners are matched to skin effects by index, so the two counts must be equal; a
            // null spawner skips its effect.
            log.assertTrue(this.skinEffects.size() == sc.spawners.length, "skinEffect.size ", Integer.valueOf(this.skinEffects.size()), " != snapshots.length ", Integer.valueOf(sc.spawners.length));
            for (int i = 0; i < this.skinEffects.size(); i++) {
                EffectSpawner spawner = sc.spawners[i];
                if (spawner != null) {
                    this.skinEffects.get(i).restoreState(gl10, spawner);
                }
            }
            if (this.mirrored) {
                gl10.popModel();
            }
        }
    }

    /**
     * Passed to drawScene as its last argument on every draw and visit.
     */
    protected boolean shouldDrawBones() {
        return true;
    }
}

/*
 * Runs the 3D battle view frame by frame. loadBattle starts a BattleLoader, whose result returns
 * through sceneHandler to receiveLoadedBattle as pendingBattle; drawFrame promotes it to
 * currentBattle once the scene controller's queue is empty. Each live frame then advances room,
 * player view and NPC, builds the camera from the NPC pose, and draws room, NPC, effects and HUD
 * pieces in a fixed order. Animation callbacks come back through the small listener classes and
 * leave as BattleEvents on eventSink. setup and initQuestAndReset must run before battles load,
 * and freeMemory drops battle state until the next initQuestAndReset.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.garvinex.swords.R;
import com.garvinex.swords.views.Sw3DButton;
import com.garvinex.swords.views.Sw3DControllerView;
import com.garvinex.swords.views.SwCarouselView;
import com.garvinex.swords.views.SwFPSView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BattleScene extends BaseRenderer {
    static final Logger log = new Logger(BattleScene.class);

    private int stateIndex = 0; // unused
    /**
     * When true, uiCamera keeps running while scene is paused, so the battle view keeps animating
     * through pauses such as the first-frame hold.
     */
    private boolean freezeCamera = false;
    /**
     * Frames drawn live since resetTime. Only initQuestAndReset resets it, so the pause and
     * blanking of frames 1 to 3 happen once per quest, not once per battle.
     */
    private int frameCount;
    /**
     * Set when a player attack is blocked. drawFrame emits 50 sparks at the NPC and clears it on
     * the next frame the NPC is drawn with boom present; checkStartBattle clears it so a leftover
     * never fires on a new NPC.
     */
    private boolean hitVfxPending = false;
    /**
     * Set by a special hit; drawFrame spawns the effect at the NPC root and clears it once the NPC
     * is drawn with eft present.
     */
    private boolean explosionPending = false;
    /**
     * Starts true so nothing is posted before a battle exists. checkStartBattle clears it, and
     * drawFrame posts BATTLE_SCENE_LOADED once frameCount reaches 4.
     */
    private boolean sceneLoaded = true;
    private boolean screenshotRequested = false;
    private WeaponMergeScene overlay;
    /**
     * Rebuilt from scene on every surface size change; drawFrame snapshots scene into it after the
     * particles and before the HUD pieces.
     */
    private RenderStateCopy sceneRenderer;
    public FrameHistory frameRecorder = new FrameHistory();
    /**
     * While true, drawFrame replays frameRecorder's frame at playbackFrame instead of running the
     * live battle. Clearing snapshotSetup makes the first replayed frame reset the NPC animator
     * once.
     */
    private boolean playbackMode = false;
    private int playbackFrame = 0;
    private boolean snapshotSetup = false;

    private SlowSpanLogger frameTimer = new SlowSpanLogger(log, 100);
    private SlowSpanLogger loadTimer = new SlowSpanLogger(log, 10);
    private int totalLogicMs = 0;
    private int totalDrawMs = 0;
    private int sampleCount = 0;
    private DropAnimation dropHud;
    private EffectHolder eft;
    private SwFPSView fpsView;
    private ArrayList<GlScene> extraLayers = new ArrayList<GlScene>();
    /**
     * cameraMatrix is the NPC root combined with attachMatrix in COMBAT, or otherwise the room's
     * frenzy pose. The room turns it into viewMatrix, which places the scene, the battle view and
     * the overlay.
     */
    private Bone cameraMatrix = new Bone();
    private Bone viewMatrix = new Bone();
    /**
     * npcBaseMatrix and npcMatrix hold the room's combat position and the NPC root pose captured
     * by setupNpcTransform.
     */
    private Bone npcBaseMatrix = new Bone();
    private Bone npcMatrix = new Bone();
    /**
     * attachMatrix and offsetMatrix are rebuilt by setupNpcTransform for each battle. attachMatrix
     * anchors the camera and the drop HUD, and offsetMatrix places the NPC when it is drawn.
     */
    private Bone attachMatrix = new Bone();
    /**
     * Scratch Bone for the NPC root pose on each frame.
     */
    private Bone bonesMatrix = new Bone();
    private Bone offsetMatrix = new Bone();
    private Carousel itemPicker;
    /**
     * Second clock for the battle view. Each frame it is paused or not according to freezeCamera,
     * and it copies scene's state before the view is drawn.
     */
    private GameClock uiCamera;
    private BattleCallbacks battleFlow;
    BattleEventBus eventSink;
    private EventSink playerEventListener;
    private EventSink roomEventListener;
    private ParticleEffect boom;
    private ClipResolver actionFilter;
    public SwCarouselView carousel;
    public UserSwordState uiLayer;
    private Sw3DButton secondaryButton;
    private Sw3DButton primaryButton;
    public Sw3DControllerView controllerView;
    private ResourceCache resources;
    private Quest quest;
    private AudioAssets battleData;
    private BattleView battleContext;
    /**
     * pendingBattle holds a loaded battle until checkStartBattle promotes it; currentBattle is the
     * battle being drawn, and null means nothing is drawn.
     */
    private BattleLoader pendingBattle;
    private BattleLoader currentBattle;
    /**
     * loadBattle hands this handler's newSender to the loader, so the finished load returns
     * through BattleMessageHandler to receiveLoadedBattle.
     */
    private final MessageHandler2 sceneHandler;


    /**
     * scene is the inherited clock that this class drives and draws into. uiCamera is kept
     * separate so the view can ignore scene pauses.
     */
    public BattleScene(ResourceCache resources) {
        this.resources = resources;
        scene = new GameClock();
        uiCamera = new GameClock();
        sceneHandler = new BattleMessageHandler(this, "cr2");
    }

    /**
     * Takes ownership of a finished load. Its clipSet goes onto the scene controller's queue and
     * is cleared from the loader, and the loader then waits as pendingBattle until drawFrame sees
     * that queue empty. A newer arrival replaces an earlier one that has not started yet.
     */
    void receiveLoadedBattle(BattleLoader state) {
        log.d("receiveLoadedBattle ", state.battleContext.getKey());
        getSceneController().enqueue(state.clipSet);
        state.clipSet = null;
        pendingBattle = state;
        Object obj = Registry.get(2017638743481057213L);
        // A null or true registry value reports code 10 or 11 instead of starting: the scene is
        // not made ready to render, so drawFrame never picks up pendingBattle.
        if (obj == null || (Boolean) obj) {
            StringUtil.logErrorCode(obj == null ? 10 : 11);
        } else {
            setReadyToRender();
        }
    }

    /**
     * Destroys any item picker after the superclass teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeItemPicker2();
    }


    /**
     * Must run before drawFrame, which calls battleFlow and fpsView without null checks; every
     * postEvent also needs eventSink.
     */
    public void setup(BattleCallbacks flow, BattleEventBus eventSink, SwFPSView fpsView) {
        battleFlow = flow;
        this.eventSink = eventSink;
        this.fpsView = fpsView;
    }

    /**
     * Immediate posts go through eventSink.clearEvent. postEventDelayed instead uses
     * sendIndexedEvent with the delay, as UPGRADE_FINISHED does with 500.
     */
    public void postEvent(BattleEvent e) {
        eventSink.clearEvent(e);
    }

    public void postEventDelayed(BattleEvent e, int delay) {
        eventSink.sendIndexedEvent(e, delay);
    }

    /**
     * A null item leaves the button with a null model; both buttons use a model distance of 600.
     */
    public void setupPrimaryButton(final Sw3DButton button, GameItem item) {
        RenderNode model = (item != null) ? item.loadModel() : null;
        button.setModelDistance(600.0f);
        button.setModel(model);
        this.primaryButton = button;
    }

    public void setupSecondaryButton(final Sw3DButton button, RenderNode model) {
        button.setModelDistance(600.0f);
        button.setModel(model);
        this.secondaryButton = button;
    }

    /**
     * Needs the battleContext set by initQuestAndReset, or the assignment throws
     * NullPointerException; the same gameSet becomes the view's event reporter.
     */
    public void setBattleData(AudioAssets gameSet) {
        this.battleData = gameSet;
        battleContext.eventReporter = gameSet;
    }

    /**
     * Readies the scene for a new quest. It drops any loaded battles, leaves playback, resets the
     * clock so frameCount starts over, frees queued scene memory, and builds fresh listeners and
     * effects bound to this scene. view.eventReporter takes battleData from any earlier
     * setBattleData.
     */
    public void initQuestAndReset(Quest quest, BattleView view) {
        log.d("initQuestAndReset");
        // Rendering stopped at the end of the last quest; the next loaded battle enables it again.
        resetReadyToRender();
        this.sceneHandler.reset();
        this.pendingBattle = null;
        this.currentBattle = null;
        // disable playback mode
        this.playbackMode = false;
        this.playbackFrame = 0;
        this.snapshotSetup = false;
        resetTime();
        screenshotRequested = false;

        getSceneController().freeMemory();

        view.eventReporter = battleData;

        this.playerEventListener = new PlayerEventListener(this);
        this.actionFilter = new BattleActionFilter(this);
        this.roomEventListener = new RoomEventListener2(this);

        // Holds 100 heavy sparks; drawFrame emits 50 of them for each blocked hit.
        this.boom = ParticleEffect.createHeavySparks(100);
        this.eft = EffectHolder.create();
        this.quest = quest;
        this.battleContext = view;
    }

    /**
     * Hands the current battle's animator and room to the loader so the next battle can be built
     * from them; both are null for the first battle of a quest. The result arrives later through
     * receiveLoadedBattle.
     */
    public void loadBattle(Battle battle, Animator npc) {
        log.d("loadBattle nextBattle.npc " + npc.name);
        Animator activeNpc = null;
        Room oldRoom = null;
        if (currentBattle != null) {
            activeNpc = currentBattle.animator;
            oldRoom = currentBattle.battleAssets;
        }
        BattleLoader.start(
                battleContext,
                battle, npc,
                activeNpc, oldRoom,
                sceneHandler.newSender(),
                resources, battleData);
    }

    /**
     * Called at the top of each ready frame. It promotes pendingBattle only when the controller
     * queue is empty, so a battle never starts before the clips queued with it are processed. The
     * room is set up for the entry clip drawFrame will play: a frenzy continuation, a frenzy
     * advance at the room index, or a transition from the previous battle's room, which is null
     * when there is none.
     */
    private void checkStartBattle() {
        BattleLoader first = currentBattle;
        BattleLoader second = pendingBattle;
        if (second != null && getSceneController().isEmpty()) {
            log.d("checkStartBattle is starting battle ", second.battleContext.getKey());
            if (second.battleContext.isFrenzyBattle()) {
                if (second.battleContext.isFrenzyContinuation()) {
                    second.battleAssets.prepareFrenzy();
                } else {
                    second.battleAssets.setCombatBone2(second.battleContext.getRoomIndex());
                }
            } else {
                Room transIn = null;
                if (first != null) {
                    transIn = first.battleAssets;
                }
                second.battleAssets.setPriorRoom(transIn);
            }
            second.animator.resetAnimator();
            // The NPC stands in the entry clip the loader queued, whose pose setupNpcTransform reads.
            scene.updateWorldTime();
            second.animator.update(scene, second.animator.animator, second.animator.animator);
            currentBattle = second;
            pendingBattle = null;
            // Must follow the animator update above so the transforms use the entry pose.
            setupNpcTransform(second);
            // Re-arms BATTLE_SCENE_LOADED for this battle.
            sceneLoaded = false;
            hitVfxPending = false;
        }
    }

    /**
     * Turns end-of-clip events from the player view into battle events. ATTACK carries the clip
     * name, and any category not listed sends nothing.
     */
    private void handleAnimationEvent(AnimClip clip) {
        switch(clip.getCategory()) {
            case UNSHEATH:
                postEvent(BattleEvent.PLAYER_COMBAT_READY);
                break;
            case ATTACK:
                eventSink.sendEvent(BattleEvent.PLAYER_ATTACK_FINISHED, clip.getName());
                break;
            case HIDEALL:
                postEvent(BattleEvent.HIDE_ALL_FINISHED);
                break;
            case SHOWALL:
                postEvent(BattleEvent.SHOW_ALL_FINISHED);
                break;
            case DEATH:
                postEvent(BattleEvent.USER_DEATH_FINISHED);
                break;
        }
    }

    /**
     * Supplies replacement clips to the player view through BattleActionFilter. HIDEALL and DEATH
     * both become the idle clip, UNARMED and BLOCK_MID become a pick from their own category, and
     * every other category yields null.
     */
    final AnimClip mapActionOverride(AnimClip clip) {
        AnimClip result;
        switch (clip.getCategory()) {
            case HIDEALL:
            case DEATH:
                result = battleContext.getIdleClip();
                break;
            case UNARMED:
                result = battleContext.pickClip(AnimCategory.UNARMED);
                break;
            case BLOCK_MID:
                result = battleContext.pickClip(clip.getCategory());
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    public void setFreezeCamera(boolean freeze) {
        this.freezeCamera = freeze;
    }

    /**
     * Places the drop at the NPC's world position. The NPC root pose is composed with attachMatrix
     * and then with the room transform, in place in one Bone. Needs a currentBattle, and only
     * permanent items play the drop sound.
     */
    public void setupWeaponHud(Drop drop) {
        Bone transform = new Bone();
        currentBattle.animator.applyRoot(transform);
        attachMatrix.add(transform, transform);
        currentBattle.battleAssets.getRoomTransform().add(transform, transform);
        dropHud = new DropAnimation(drop, transform.translation, controllerView, eventSink);
        if (drop.isPermanentItem()) {
            SoundEffect.WEAPON_DROP.play();
        }
    }

    /**
     * Restarts both drop timers when a HUD exists. spinTimer restarts with its current value and
     * five times that value as its last two arguments, so 0.4 gives 0.4 and 2.0.
     */
    public void updateWeaponHud(Drop drop) {
        battleContext.startUpgrade2(scene, drop);
        if (dropHud != null) {
            dropHud.dropTimer.start(scene, 5.0f, 1.0f, 0.0f);
            float scale = dropHud.spinTimer.value;
            dropHud.spinTimer.start(scene, 5.0f, scale, 5.0f * scale);
        }
    }

    public void clearWeaponHud() {
        dropHud = null;
    }

    /**
     * Handles timed events from the player view. A HIT should come during a player attack;
     * otherwise a warning is logged but the hit is still handled. The explosion sound plays at
     * once, while its visual effect waits for drawFrame. Only the UpgradeFinished special is acted
     * on, and other specials are ignored without logging.
     */
    void doPlayerEventCallback2(TimedEvent event) {
        switch (event.type) {
            case HIT:
                AttackAction action = battleFlow.getCurrentState();
                if (!action.isPlayer) {
                    log.warn("doPlayerEventCallback() with round.isUserAttack false");
                }
                postEvent(BattleEvent.HIT_OR_MISS_NPC);
                // A HIT on a player attack plays the armor strike of the NPC or the player's strike,
                // as isBlockedOrArmored picks. A block plays the armor strike and queues hit VFX,
                // which drawFrame emits on the next frame the NPC is drawn.
                if (action.hit) {
                    log.d("doPlayerEventCallback hit starting NPC GETHIT, round.isPlayerAttack ", action.isPlayer);
                    if (action.isBlockedOrArmored()) {
                        currentBattle.animator.playStrikeArmor(1.0f);
                    } else {
                        battleContext.playStrike(1.0f);
                    }
                    if (action.specialHit) {
                        explosionPending = action.specialHit;
                        SoundEffect.EXPLOSION.play();
                    }
                } else if (action.blocked) {
                    currentBattle.animator.playStrikeArmor(1.0f);
                    hitVfxPending = true;
                }
                break;
            case EFFORT:
                battleContext.playEffort(1.0f);
                break;
            case SPECIAL:
                if (event.specialName.equals("UpgradeFinished")) {
                    log.d("doPlayerEventCallback SPECIAL_UPGRADE_FINISHED");
                    postEventDelayed(BattleEvent.UPGRADE_FINISHED, 500);
                }
                break;
            case END_OF_CLIP:
                handleAnimationEvent(event.clip);
                break;
            default:
                log.error("doPlayerEventCallback unexpected type ", event.type);
                break;
        }
    }

    /**
     * Handles room events: NpcVisible becomes NPC_VISIBLE, END_OF_CLIP is ignored, and anything
     * else is logged.
     */
    void doRoomEventCallback(TimedEvent event) {
        switch(event.type) {
            case SPECIAL:
                if (event.specialName.equals("NpcVisible")) {
                    log.d("doRoomEventCallback SPECIAL_NPC_VISIBLE");
                    postEvent(BattleEvent.NPC_VISIBLE);
                } else {
                    log.error("doRoomEventCallback unexpected special ", event.specialName);
                }
                break;
            case END_OF_CLIP:
                break;
            default:
                log.error("doRoomEventCallback unexpected type ", event.type);
        }
    }

    /**
     * Setting frameCount to 0 makes the next live frame count as the first, which re-arms the
     * pause and blanking of frames 1 to 3.
     */
    private void resetTime() {
        log.d("resetTime");
        scene.resetTime();
        frameCount = 0;
    }

    public void requestScreenshot() {
        this.screenshotRequested = true;
    }

    /**
     * Requires an active drop HUD; with none, dropHud is null and this throws.
     */
    public void onTouchAt(int x, int y) {
        dropHud.setCollectTarget(x, y);
    }


    public void refreshItemPicker() {
        if (itemPicker != null) {
            itemPicker.refresh();
        }
    }

    /**
     * Builds a carousel for the current battle, hidden and disabled until displayItemPicker is
     * called. It needs currentBattle and the carousel view to be set. With showRps false, no NPC
     * stats are passed. Selections and readiness come back through ItemSelectListener and
     * ItemPickerListener as battle events.
     */
    public Carousel showItemPicker2(
            Activity activity,
            List<? extends GameItem> items,
            GameItem initial,
            boolean allowEmpty,
            boolean showRps) {
        Carousel result = Carousel.create(
                activity,
                scene,
                currentBattle.battleContext.getStage().awardsXp(),
                items,
                initial,
                allowEmpty,
                showRps ? currentBattle.animator.getStats() : null,
                currentBattle.animator.definition.getAllBlocks(),
                null);
        result.setVisible(false);
        result.setEnabled(false);
        carousel.setCarousel(result);
        result.setItemSelectListener(new ItemSelectListener(this));
        result.setCarouselListener(new ItemPickerListener(this));
        this.itemPicker = result;
        return this.itemPicker;
    }

    /**
     * Requires showItemPicker2 to have created the picker.
     */
    public void displayItemPicker(Activity activity) {
        log.d("showItemPicker()");
        itemPicker.setVisible(true);
        itemPicker.setEnabled(true);
    }

    /**
     * Does nothing without a picker. Otherwise it disables the picker, detaches it from the
     * carousel view if there is one, then destroys it.
     */
    public void removeItemPicker2() {
        if (itemPicker != null) {
            log.d("removeItemPicker()");
            itemPicker.setEnabled(false);
            if (carousel != null) {
                carousel.setCarousel(null);
            }
            itemPicker.destroy();
            itemPicker = null;
        }
    }

    public void setOverlay(WeaponMergeScene fusion) {
        overlay = fusion;
    }

    /**
     * Derives the per-battle NPC anchors. attachMatrix combines the room's combat position with
     * the NPC root pose. offsetMatrix does the same after the root rotation is set to the identity
     * quaternion (0, 0, 0, 1), so the root rotation is the only difference between them.
     * npcRelative is reused as scratch for both.
     */
    private void setupNpcTransform(BattleLoader load) {
        log.checkNotNull(load.battleAssets, "setupNpcTransform bd.room null");
        load.battleAssets.getCombatPosition(npcBaseMatrix);
        load.animator.applyRoot(npcMatrix);
        Bone npcRelative = new Bone();
        npcMatrix.relativeTo(npcRelative);
        npcBaseMatrix.add(npcRelative, attachMatrix);
        // same pose with the rotation reset to identity
        Bone offsetFromBone = new Bone(npcMatrix);
        offsetFromBone.rotation.set(0.0f, 0.0f, 0.0f, 1.0f);

        offsetFromBone.relativeTo(npcRelative);
        npcBaseMatrix.add(npcRelative, offsetMatrix);
    }

    /**
     * Does nothing until receiveLoadedBattle has made the scene ready, and draws nothing while no
     * battle is current. A live frame runs in this order: start a pending battle, update clocks
     * and flow, start the room's entry clip, update view, room and NPC, build the camera, draw
     * room, NPC with pending effects, view, particles and HUD pieces, then take any screenshot and
     * record if asked.
     */
    @Override
    public void drawFrame() {
        if (isReadyToRender()) {
            // Runs before processLoaded, so promotion sees the queue as it stood before this
            // frame's processing.
            checkStartBattle();
            getSceneController().processLoaded();
            BattleLoader bl = currentBattle;
            if (bl == null) {
                // abort frame: no loaded battle
            } else if (playbackMode) {
                // Replay skips the live clocks and room logic; a missing frame is only logged.
                drawCombatSnapshot(bl, (BattleSizeEstimator) frameRecorder.getFrame(playbackFrame));
            } else {
                SystemClock.uptimeMillis();
                SystemClock.uptimeMillis();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                scene.resetModelStack();
                scene.updateWorldTime();
                if (freezeCamera) {
                    uiCamera.setPaused(false);
                } else {
                    uiCamera.setPaused(scene.isPaused());
                }
                uiCamera.updateWorldTime();

                battleFlow.finish();

                frameCount++;
                // Frame 1 raises the pause count and frame 4 lowers it, so frames 1 to 3 run
                // paused and the count stays balanced.
                if (frameCount == 1) {
                    log.d("pause to skip first few frames");
                    incrementPause();
                } else if (frameCount == 4) {
                    log.d("resume after skipping first few frames");
                    decrementPause();
                }

                // For the quest's first battle this is posted at frame 4. A later battle, started
                // with frameCount already past 4, posts it on its first frame.
                if (!sceneLoaded && frameCount >= 4) {
                    postEvent(BattleEvent.BATTLE_SCENE_LOADED);
                    sceneLoaded = true;
                }

                long t1 = SystemClock.uptimeMillis();
                // Room playback speed follows the view on every frame.
                bl.battleAssets.setSpeed(bl.battleView.getAnimSpeed());

                // While the room is NOT_READY, its entry clip is chosen to match how
                // checkStartBattle prepared it: playFrenzy, playAdvance, playPrepared after a
                // prior room, or else playIntro2.
                if (bl.battleAssets.getState() == RoomState.NOT_READY) {
                    if (bl.battleContext.isFrenzyBattle()) {
                        if (bl.battleContext.isFrenzyContinuation()) {
                            log.d("battleRoom combat bone ", bl.battleContext.getRoomIndex(), " playFrenzy");
                            bl.battleAssets.playFrenzy(scene);
                        } else {
                            log.d("battleRoom combat bone ", bl.battleContext.getRoomIndex(), " playAdvance");
                            bl.battleAssets.playAdvance(scene);
                        }
                    } else {
                        if (bl.battleAssets.hasPriorRoom()) {
                            log.d("battleRoom has prior room, playPriorRoomExit");
                            bl.battleAssets.playPrepared(scene);
                        } else {
                            log.d("battleRoom has no prior room, playIntro");
                            bl.battleAssets.playIntro2(scene);
                        }
                    }
                }

                SystemClock.uptimeMillis();
                bl.battleView.update(uiCamera, playerEventListener, actionFilter);

                SystemClock.uptimeMillis();
                // primaryAvailable gates the COMBAT handling below.
                boolean primaryAvailable = bl.battleAssets.update(scene, roomEventListener);

                if (primaryAvailable) {
                    if (bl.battleAssets.getState() == RoomState.COMBAT) {
                        // Only a FROZEN entry waits for the NPC's intro clip; the NPC of any
                        // other entry is ready once the room is.
                        if (bl.entryStyle != Stance.FROZEN) {
                            log.d("Room reached COMBAT with style ", bl.entryStyle);
                            battleFlow.reset();
                        }
                        if (bl.entryStyle == Stance.FROZEN) {
                            bl.animator.requireClip(AnimCategory.INTRO);
                        }
                    }
                }

                SystemClock.uptimeMillis();
                boolean npcActive = false;
                // FROZEN and WAITING entries animate and draw the NPC from the start; other
                // entries do so only once the room reaches COMBAT.
                if (bl.entryStyle == Stance.FROZEN || bl.entryStyle == Stance.WAITING || bl.battleAssets.getState() == RoomState.COMBAT) {
                    npcActive = true;
                }

                if (npcActive) {
                    bl.animator.update(scene, bl.animator.animator, bl.animator.animator);
                }

                SystemClock.uptimeMillis();

                // In COMBAT the camera follows the NPC root through attachMatrix; before that it
                // takes the room's frenzy pose.
                if (bl.battleAssets.getState() == RoomState.COMBAT) {
                    bl.animator.applyRoot(bonesMatrix);
                    attachMatrix.add(bonesMatrix, cameraMatrix);
                } else {
                    bl.battleAssets.copyFrenzyPose(cameraMatrix);
                }

                bl.battleAssets.setTransform(cameraMatrix, viewMatrix);
                bl.battleView.applyCamera(viewMatrix, scene);

                long t6 = SystemClock.uptimeMillis();
                bl.battleAssets.drawRoom(scene);

                SystemClock.uptimeMillis();
                EffectHolder eft = this.eft;
                if (eft != null) {
                    // The effect type follows the equipped weapon's model definition.
                    eft.setEffectType(bl.battleView.getWeapon().getModelDef());
                }
                ParticleEffect boom = this.boom;
                // The NPC is drawn under the room transform and offsetMatrix. Pending effects are
                // emitted while those are still pushed, so they appear at the NPC.
                if (npcActive) {
                    scene.pushTransform(bl.battleAssets.getRoomTransform());
                    scene.pushTransform(offsetMatrix);
                    bl.animator.draw(scene);
                    if (hitVfxPending && boom != null) {
                        boom.positioner = bl.animator.createFrame();
                        boom.emitNow(scene, 50);
                        hitVfxPending = false;
                    }
                    if (explosionPending && eft != null) {
                        Bone npcPose = new Bone();
                        bl.animator.applyRoot(npcPose);
                        // Maps the NPC root's position through the pushed room and offset
                        // transforms to get the explosion's world point.
                        scene.getModelMatrix().transformPoint(npcPose.translation, npcPose.translation);
                        eft.emitAt(scene, npcPose.translation, 300, 2100, 0.6f);
                        explosionPending = false;
                    }
                    scene.resetModelStack();
                }

                SystemClock.uptimeMillis();

                // The view draws on uiCamera using scene's state plus viewMatrix, which leaves
                // scene's model stack empty for the layers drawn after it.
                uiCamera.copyFrom(scene);
                uiCamera.pushTransform(viewMatrix);
                bl.battleView.draw(uiCamera);
                uiCamera.resetModelStack();
                SystemClock.uptimeMillis();
                if (boom != null) {
                    boom.draw(scene);
                }
                if (eft != null) {
                    eft.draw(scene);
                }
                long t10 = SystemClock.uptimeMillis();

                if (sceneRenderer != null) {
                    sceneRenderer.snapshot(scene);
                }
                if (dropHud != null) {
                    dropHud.draw(scene);
                }
                if (itemPicker != null) {
                    itemPicker.draw(scene);
                }
                if (overlay != null) {
                    overlay.update(scene, viewMatrix);
                }
                if (primaryButton != null) {
                    primaryButton.draw(scene, true);
                }
                if (secondaryButton != null) {
                    secondaryButton.draw(scene, false);
                }
                int max = extraLayers.size();
                for(int i = 0; i < max; i++) {
                    extraLayers.get(i).draw(scene);
                }

                fpsView.postFrameTick();

                // Logic time runs from t1 to t6, before drawRoom; draw time runs from t6 to t10,
                // through the particles.
                totalLogicMs += (int)(t6 - t1);
                totalDrawMs += (int)(t10 - t6);
                sampleCount++;

                saveScreenshotIfRequested();

                // Frames 1 to 3 are drawn, then their colour is wiped so they show blank. A
                // screenshot on one of those frames is captured before the wipe.
                if (frameCount < 4) {
                    log.d("hiding frame ", frameCount);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                }
                // Only a COMBAT frame is recorded, as world time plus the loader; a request made
                // outside COMBAT is logged instead.
                if (frameRecorder.consumeRecordRequest(scene)) {
                    if (bl.battleAssets.getState() == RoomState.COMBAT) {
                        SystemClock.uptimeMillis();
                        frameRecorder.addFrame(new BattleSizeEstimator(scene.getWorldTime(), bl));
                        frameRecorder.getFrames().size();
                        SystemClock.uptimeMillis();
                    } else {
                        log.alert("recordNextFrame set but state != combat");
                    }
                }
            }
        }
    }

    /**
     * Takes one capture per request, sized to the viewport, and sends the file as the GRAB_SCREEN
     * payload. Both live and replayed frames call this.
     */
    private void saveScreenshotIfRequested() {
        if (screenshotRequested) {
            File pngFile = ScreenGrab.captureScreenToFile(
                    scene.getViewportWidth(),
                    scene.getViewportHeight(),
                    StringUtil.getString(R.string.combat_screenshot_filename_root));
            eventSink.sendEvent(BattleEvent.GRAB_SCREEN, pngFile);
            screenshotRequested = false;
        }
    }

    /**
     * From the next ready frame, drawFrame replays frameRecorder at playbackFrame; clearing
     * snapshotSetup makes the first replayed frame reset the NPC once.
     */
    public void playRecording() {
        snapshotSetup = false;
        playbackMode = true;
        log.d("playRecording ", frameRecorder);
    }

    public void setPlaybackFrame(int i) {
        playbackFrame = i;
    }

    /**
     * Rebuilds a recorded COMBAT frame. It restores view, room and NPC from the snapshot,
     * recomputes the NPC anchors and camera as the live COMBAT path does, then visits room, NPC
     * and view under the same transforms. Particles, HUD pieces and buttons are not drawn.
     */
    public void drawCombatSnapshot(BattleLoader bd, BattleSizeEstimator combatState) {
        if (combatState == null) {
            log.alert("drawCombatSnapshot frame is null; has memory been free?");
        } else {

            if (!snapshotSetup) {
                // Runs once per playRecording, not once per replayed frame.
                bd.animator.visible = true;
                bd.animator.mirrored = false;
                bd.animator.resetAnimator();
                snapshotSetup = true;
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            scene.resetModelStack();
            scene.setWorldTime(combatState.getTWorld());

            bd.battleView.restoreSnapshot(combatState.viewSnapshot);
            bd.battleAssets.restoreState(combatState.vfxClips);
            setupNpcTransform(bd);
            bd.animator.restoreSnapshot(combatState.taclips);
            bd.animator.applyRoot(bonesMatrix);
            attachMatrix.add(bonesMatrix, cameraMatrix);
            bd.battleAssets.setTransform(cameraMatrix, viewMatrix);
            bd.battleView.applyCamera(viewMatrix, scene);
            bd.battleAssets.visit(scene, combatState.vfxClips);
            scene.pushTransform(bd.battleAssets.getRoomTransform());

            scene.pushTransform(offsetMatrix);

            bd.animator.visit(scene, combatState.taclips);

            scene.resetModelStack();
            scene.pushTransform(viewMatrix);
            bd.battleView.visit(scene, combatState.viewSnapshot);

            scene.resetModelStack();

            fpsView.postFrameTick();
            saveScreenshotIfRequested();
        }
    }

    /**
     * Sets the projection to a field of view of 45 with the surface's aspect, near 180 and far
     * 1,200,000; a 1920 by 1080 surface gives about 1.778. A zero height makes the float ratio
     * infinite or NaN rather than throwing. sceneRenderer is rebuilt for the new scene state.
     */
    @Override
    public void setSurfaceDimensions2(Rect bounds) {
        super.setSurfaceDimensions2(bounds);
        float ratio = (float)bounds.width() / (float)bounds.height();
        scene.setFrustum(45.0f, ratio, 180.0f, 1200000.0f);
        sceneRenderer = new RenderStateCopy(scene);
    }

    /**
     * Drops battle state and frees memory. Afterwards drawFrame draws nothing, and setBattleData
     * needs a new initQuestAndReset to restore battleContext. The ready-to-render flag is left
     * unchanged.
     */
    public void freeMemory() {
        log.d("freeMemory");
        this.sceneHandler.reset();
        // don't keep these references around
        this.pendingBattle = null;
        this.currentBattle = null;
        this.battleContext = null;
        this.dropHud = null;
        this.boom = null;
        this.eft = null;
        this.primaryButton = null;
        this.secondaryButton = null;
        this.overlay = null;
        removeItemPicker2();
        this.playerEventListener = null;
        this.actionFilter = null;
        this.roomEventListener = null;
        this.battleData = null;
        if (frameRecorder != null) {
            frameRecorder.clear2();
        }
        if (extraLayers != null) {
            extraLayers.clear();
        }
        getSceneController().freeMemory();
    }

}

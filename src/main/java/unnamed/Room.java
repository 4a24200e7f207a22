/*
 * Builds and runs one room scene of a sequence of rooms, each loaded from a resource as a static
 * map or an animated set. A static registry of room configurations can be filtered by combat
 * readiness and combat slot count. Creating a room sorts its named bones into enter, combat and
 * exit chains, themes and animates its materials, and adds fire effects. The game then drives a
 * state machine (prepare, enter, advance, frenzy, exit) by calling the play methods, with either
 * animation clips or procedural spline paths built from bone distances and a fixed acceleration
 * model. Each frame update() moves the room, forwards timed events to the caller and picks the
 * pose that draw() and setTransform() use; while PREPARED, the prior room stays in charge until it
 * finishes.
 */
package unnamed;

import android.os.SystemClock;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Room extends RenderNode implements SceneVisitor
{
    static final Logger log = new Logger(Room.class);

    /**
     * Matches names such as "Room_Enter" (level 0), "Room_Enter_2" or "Room_Enter3"; group 2 holds
     * the optional digits that become the bone level.
     */
    private static final Pattern enterPattern = Pattern.compile("Room_Enter(_?)(\\d*)");
    /**
     * Group 1 is the combat slot number and group 2 the style letters, so "Room_Combat_2LR" gives
     * slot 2 with styles "LR".
     */
    static final Pattern combatPattern = Pattern.compile("Room_Combat_(\\d+)([LRWFZ]+)");
    private static final Pattern exitPattern = Pattern.compile("Room_Exit(_?)(\\d*)");
    /**
     * Splits a texture file name around "_vAnim" plus exactly two digits; the digits give the UV
     * scroll speed in hundredths.
     */
    private static final Pattern vAnimPattern = Pattern.compile("(.*)_vAnim(\\d{2})(.*)");

    /**
     * Returns a new list each call, so callers may change it freely; its order follows the HashMap
     * and is not fixed.
     */
    public static ArrayList<ConfigProvider> allRooms()
    { return new ArrayList<ConfigProvider>(roomRegistry.values()); }

    /**
     * Keeps only registry entries whose configuration reports they are combat ready.
     */
    public static ArrayList<ConfigProvider> animatedRooms()
    {
        ArrayList<ConfigProvider> ret = new ArrayList<ConfigProvider>();
        for (ConfigProvider room : allRooms())
            if (room.isCombatReady()) ret.add(room);
        return ret;
    }

    /**
     * Combat-ready rooms that have exactly one combat slot, and that slot is valid.
     */
    public static ArrayList<ConfigProvider> singleCombatRooms()
    {
        ArrayList<ConfigProvider> ret = new ArrayList<ConfigProvider>();
        for (ConfigProvider room : allRooms())
            if (room.isCombatReady()
                && room.getSlotCount() == 1
                && room.isSlotValid(0)) ret.add(room);
        return ret;
    }

    /**
     * Rooms with at least one combat slot, whether or not they are combat ready.
     */
    public static ArrayList<ConfigProvider> combatRooms()
    {
        ArrayList<ConfigProvider> ret = new ArrayList<ConfigProvider>();
        for (ConfigProvider room : allRooms())
            if (room.getSlotCount() > 0) ret.add(room);
        return ret;
    }

    /** Registry of all known room types. **/
    static HashMap<String, ConfigProvider> roomRegistry =
        new HashMap<String, ConfigProvider>();

    static {
        // castle/rooms/dining_a
        new ConfigProvider(1, 0, "assets:castle/rooms/dining_a1.PSK",
            new String[] { "Room_Combat_1LRWF" });
        new ConfigProvider(2, 0, "assets:castle/rooms/dining_a2.PSK",
            new String[] { "Room_Combat_1R" });
        // castle/rooms/hallway_a
        new ConfigProvider(3, 0, "assets:castle/rooms/hallway_a1.PSK",
            new String[] { "Room_Combat_1LW" });
        new ConfigProvider(4, 0, "assets:castle/rooms/hallway_a2.PSK",
            new String[] { "Room_Combat_1LW" });
        // castle/rooms/kitchen_a
        new ConfigProvider(5, 0, "assets:castle/rooms/kitchen_a1.PSK",
            new String[] { "Room_Combat_1LW" });
        new ConfigProvider(6, 0, "assets:castle/rooms/kitchen_a2.PSK",
            new String[] { "Room_Combat_1RW-G" });
        // castle/rooms/storage_a
        new ConfigProvider(7, 0, "assets:castle/rooms/storage_a1.PSK",
            new String[] { "Room_Combat_1LRW" });
        new ConfigProvider(8, 0, "assets:castle/rooms/storage_a2.PSK",
            new String[] { "Room_Combat_1LW" });
        // castle/rooms/DC_storage_a
        new ConfigProvider(9, 0, "assets:castle/rooms/DC_storage_a1.PSK",
            new String[] { "Room_Combat_1RW-G", "Room_Combat_2LR-G" });
        // castle/rooms/stairs_g/f
        new ConfigProvider(10, 0, "assets:castle/rooms/stairs_g1.PSK",
            new String[] { "Room_Combat_1Z" });
        new ConfigProvider(11, 0, "assets:castle/rooms/stairs_g2.PSK",
            new String[] { "Room_Combat_1Z" });
        new ConfigProvider(12, 0, "assets:castle/rooms/stairs_g3.PSK",
            new String[] { "Room_Combat_1Z" });
        new ConfigProvider(13, 0, "assets:castle/rooms/stairs_f1.PSK",
            new String[] { "Room_Combat_1F" });
        new ConfigProvider(14, 0, "assets:castle/rooms/stairs_f2.PSK",
            new String[] { "Room_Combat_1F" });
        new ConfigProvider(15, 0, "assets:castle/rooms/stairs_f3.PSK",
            new String[] { "Room_Combat_1F" });
        // castle/rooms/stairs_s
        new ConfigProvider(16, 0, "assets:castle/rooms/stairs_s.PSK",
            new String[] { "Room_Combat_1LW" });
        // castle/rooms/throneHall
        new ConfigProvider(17, 0, "assets:castle/rooms/throneHall.PSK",
            new String[] { "Room_Combat_1LRW" });
        // The second argument is 0 for most entries and otherwise the id of another entry in this
        // block (18 points to 17, 19 to 18, 21 to 20, 22 to 21).
        new ConfigProvider(18, 17, "assets:castle/rooms/throneAtrium.PSK",
            new String[] { "Room_Combat_1LRWF" });
        new ConfigProvider(19, 18, "assets:castle/rooms/throneRoom.PSK",
            new String[] { "Room_Combat_1LRW" });
        // castle/rooms/throneHallLava
        new ConfigProvider(20, 0, "assets:castle/rooms/throneHallLava.PSK",
            new String[] { "Room_Combat_1LRW" });
        new ConfigProvider(21, 20, "assets:castle/rooms/throneAtriumLava.PSK",
            new String[] { "Room_Combat_1LRWF" });
        new ConfigProvider(22, 21, "assets:castle/rooms/throneRmLava.PSK",
            new String[] { "Room_Combat_1LRW" });
    }

    /**
     * Static geometry and bones of the room; for animated rooms this is the animation set's
     * overlay map.
     */
    private Map3D roomData;

    /** Provides themed materials **/
    private WallTheme themeSource;

    /**
     * Null for static rooms; every clip helper checks isAnimated() before touching the clip lists.
     */
    private AnimatedCharacter animRoom;
    private ArrayList<BoneClip> introClips;
    private ArrayList<BoneClip> transitionClips;
    private ArrayList<BoneClip> idleClips;

    /** Room being left while this one is prepared **/
    private Room priorRoom;

    /**
     * True only when enter, exit and at least one combat bone were all found by name.
     */
    private boolean hasRoomBones;
    private RoomBone enterBone;
    private ArrayList<RoomBone> enterBones;
    /**
     * Only the direction of these offsets is used: setDefaultBones normalizes them to a fixed
     * length.
     */
    private final Vector3 enterOffset = new Vector3(1.707f, -504.333f, 41.275f);
    private final Vector3 exitOffset = new Vector3(-99.204f, 0.209f, 41.275f);
    /**
     * Sorted combat positions; combatBoneIndex selects the current one.
     */
    ArrayList<Combat> combatBones;
    private RoomBone exitBone;
    private ArrayList<RoomBone> exitBones;
    private SwMatrix exitPose;
    /**
     * Spline for the current procedural enter, advance or exit; stays null until one starts, and
     * update() then clears pathOrigin.
     */
    SplinePath motionPath;
    private RenderNode fireEffect = ParticleEffect.createMapFire(1f, new Vector3());
    private RenderNode smokeEffect = ParticleEffect.createMapSmoke(1f, new Vector3());
    /**
     * Moved by the play methods and finishClip; update() reports each change to its caller.
     */
    RoomState state = RoomState.NOT_READY;

    /** Room orientation **/
    private Bone roomTransform = new Bone();
    /** Index of the current combat bone **/
    private int combatBoneIndex = -1;
    /**
     * Makes sure "NpcVisible" goes out at most once per path or frenzy; each start method clears
     * it.
     */
    private boolean npcVisibleSent;

    /**
     * Pose written by the motion path or frenzy tween; when null, getPosition falls back to the
     * animation root.
     */
    private Bone pathOrigin;

    /** Frenzy interpolation running **/
    boolean frenzyActive;

    /**
     * Built in initialize and never used by the methods of this class.
     */
    private EventSink roomFxCallback;

    /**
     * Passed to the animated room's update alongside roomCallback.
     */
    private ClipResolver animFxCallback;

    /** Combat bone pose at the start of a frenzy **/
    private Bone combatPose = new Bone();
    /**
     * Runs 0 to 1 over 0.4 s during a frenzy; its eased value blends combatPose toward the new
     * combat bone.
     */
    private FloatTween frenzyTimer = new FloatTween();
    private ResourceSource resources;
    private AudioAssets themeProvider;
    /** Current room pose, refreshed on each update **/
    private Bone tmpPose;

    /** Playback speed ratio **/
    private float speed = 1.0f;

    /** Mesh groups with their resolved materials **/
    private SwMeshCollection materialMap = null;

    /** Fire effects for flame materials **/
    private ArrayList<EffectBase> fireEffects = new ArrayList<EffectBase>();

    /**
     * Receives all events from this room's path and animation; update() attaches the caller's sink
     * to it only for that frame.
     */
    private ChainedEventCallback roomCallback = new ChainedEventCallback(this);

    private ResourceCache loader;

    /**
     * Only sets fields; create() must load the map, set themeSource and call initialize
     * afterwards.
     */
    private Room (ResourceSource resources,
          ResourceCache loader,
          AudioAssets themeProvider)
    {
        this.resources = resources;
        this.loader = loader;
        this.themeProvider = themeProvider;
        this.tmpPose = new Bone();
    }

    /**
     * Loads the room resource synchronously and picks the static or animated path by the type of
     * the loaded node.
     */
    public static Room create(ResourceSource resources,
                              WallTheme themeSource,
                              ResourceCache loader,
                              AudioAssets themeProvider)
    {
        // Blocks the calling thread until the resource is loaded.
        RenderNode map = ResourceLoader.loadBlocking2(resources);
        Room room = new Room(resources, loader, themeProvider);
        if (map instanceof AnimSet) {
            room.animRoom = new AnimatedCharacter(resources, null, loader);
            room.animRoom.loadedAnimation = (AnimSet)map;
            room.animRoom.eventReporter = themeProvider;
            room.animRoom.finishLoad();

            // Bones and materials are read from the overlay map, so the rest of setup is the same
            // for both room kinds.
            room.roomData = room.animRoom.loadedAnimation.overlay;
        } else if (map instanceof Map3D) {
            room.animRoom = null;
            room.roomData = (Map3D)map;
        }
        // themeSource must be set before initialize, since loadMaterials calls buildMaterialMap,
        // which asks it for themed textures.
        room.themeSource = themeSource;
        room.initialize();
        return room;
    }

    /**
     * Bones come first so exitPose and the default bones exist before anything else; clips load
     * only for animated rooms.
     */
    private void initialize()
    {
        findRoomBones();
        if (animRoom != null)
            loadAnimClips();

        roomFxCallback = new RoomFxEventCallback(this);
        animFxCallback = new RoomClipMapper(this);
        loadMaterials();
    }

    /**
     * Chooses a particle effect by exact material name; any other material gets null and so no
     * fire.
     */
    private EffectBase fireEffectFor(Shape material)
    {
        if (material.name.equals("torchFlame_JPG"))
            return ParticleEffect.createFireTorch(3.0f);
        else if (material.name.equals("firewood_JPG"))
            return ParticleEffect.createFireplace(1.0f);
        else
            return null;
    }

    /**
     * Returns a UV-scrolling material for groups whose texture name carries a _vAnim speed, or
     * null otherwise.
     */
    private Shape animationFor(SwMeshGroup group)
    {
        Shape ret = null;
        ResourceSource key = group.material.getTexture().getSource();
        Matcher matcher = vAnimPattern.matcher(key.filename);
        if (matcher.matches()) {
            // For "water_vAnim25.png" group 2 is "25", so speed is 0.25 and the base texture is
            // the sibling "water.png"; the speed is passed negated.
            float speed = Integer.parseInt(matcher.group(2))/100.0f;
            TextureBinding base = TextureBinding
                .fromFile(key.resolveSibling(matcher.group(1)
                                           + matcher.group(3)));
            ret = ProceduralMaterial.createProcedural2
                (group.material, Procedure.UV_ANIMATION,
                 base, null, new ColorTween(1, 1, 1), 0, -speed, 1);
        }
        return ret;
    }

    /**
     * Fire effects are placed at the emitter the map gives for the matching shape, and each is
     * kept for draw, saveState and visit.
     */
    private void loadMaterials()
    {
        materialMap = buildMaterialMap(roomData.getGroups());
        for (Shape shape : roomData.collectItems()) {
            EffectBase path = fireEffectFor(shape);
            if (path != null) {
                path.positioner = roomData.getEmitter(shape, false);
                fireEffects.add(path);
                log.debug("Added fire effect for ", shape);
            }
        }
    }

    /** Return the mesh groups with their actual materials.  Textures are
        replaced by themed ones where available. **/
    protected SwMeshCollection buildMaterialMap(ArrayList<SwMeshGroup> inputs)
    {
        // Walks the groups by index so each resolved material replaces the entry at the same
        // position.
        SwMeshCollection ret = new SwMeshCollection(inputs);
        for (int i = 0; i < ret.meshGroups.size(); ++i) {
            SwMeshGroup input = ret.meshGroups.get(i);
            Shape material = input.material;
            ResourceSource themedTexture =
                themeSource.textureFor(material);
            if (themedTexture != null) {
                log.debug("Setting themed material ", material,
                          " to ", themedTexture);
                // Themed textures go into a copy, so other users of the shared material keep its
                // original texture.
                Shape newMaterial = material.copy(); // Don't touch original
                newMaterial.setTextureFile(themedTexture);
                material = newMaterial;
            }
            // Reads the group's original material, so a _vAnim material replaces any themed one
            // for the same group.
            Shape animatedMaterial = animationFor(input);
            if (animatedMaterial != null)
                material = animatedMaterial;

            ret.materials.set(i, material);
        }
        return ret;
    }

    /**
     * Fallback when the room lacks a full set of named bones; both bones sit one meter (39.37
     * inches) from the origin along the offsets' directions.
     */
    private void setDefaultBones()
    {
        Vector3 normalizedOffset = new Vector3(enterOffset);
        normalizedOffset.normalize();
        normalizedOffset.scale(39.37008f); // inches per meter
        // Level 0 for both; enter uses a new quaternion while exit uses the shared identity
        // constant.
        enterBone = new RoomBone(new Bone(new Quaternion(), normalizedOffset), 0);

        normalizedOffset = new Vector3(exitOffset);
        normalizedOffset.normalize();
        normalizedOffset.scale(39.37008f);
        exitBone = new RoomBone(new Bone(Quaternion.IDENTITY, normalizedOffset), 0);
    }

    /**
     * Sorts bones into the three chains by name, picks the enter and exit bones, falls back to
     * defaults when any chain is empty, and checks combat bones against the registry entry for
     * this resource.
     */
    private void findRoomBones()
    {
        enterBones = new ArrayList<RoomBone>();
        combatBones = new ArrayList<Combat>();
        exitBones = new ArrayList<RoomBone>();
        // Sort bones into enter, exit and combat bones by name
        for (Bone bone : roomData.bones) {
            Matcher matcher = enterPattern.matcher(bone.name);
            if (matcher.matches()) {
                // An empty digit group means level 0, so "Room_Enter" sorts as level 0 and
                // "Room_Enter_1" as level 1.
                int level = matcher.group(2).length() > 0
                    ? Integer.parseInt(matcher.group(2))
                    : 0;
                enterBones.add(new RoomBone(bone, level));
                continue;
            }
            matcher = exitPattern.matcher(bone.name);
            if (matcher.matches()) {
                int level = matcher.group(2).length() > 0
                    ? Integer.parseInt(matcher.group(2))
                    : 0;
                exitBones.add(new RoomBone(bone, level));
                continue;
            }
            matcher = combatPattern.matcher(bone.name);
            if (matcher.matches()) {
                // Names that match none of the three patterns are ignored.
                int number = Integer.parseInt(matcher.group(1));
                String styles = matcher.group(2);
                combatBones.add(new Combat(bone, number, styles));
                log.debug(this, " combat bone ", number, " ", styles,
                          " ", bone,
                          " (Z-up ", bone.translation.rotatedX90(), ")");
                continue;
            }
        }
        // Sorting uses the bones' own ordering, so enter and exit chains run in level order and
        // combat bones by number.
        Collections.sort(enterBones);
        Collections.sort(combatBones);
        Collections.sort(exitBones);
        // The first enter bone starts the room and the last exit bone ends it.
        if (enterBones.size() > 0)
            enterBone = enterBones.get(0);
        if (exitBones.size() > 0)
            exitBone = exitBones.get(exitBones.size()-1);
        // If any chain is empty, the default bones replace both enter and exit bones, even one
        // that was found.
        if (enterBone == null || exitBone == null
            || combatBones.size() == 0) {
            if (enterBone != null || exitBone != null
                || combatBones.size() > 0)
                log.warn("Incomplete Room bones;"
                         + " enter " + enterBone
                         + ", exit " + exitBone
                         + ", " + combatBones.size() + " combat");

            // combatBoneIndex stays -1 and hasRoomBones false in this case, so currentCombatBone
            // must not be used.
            setDefaultBones();
            log.debug(this, " no room bones, using default");
        } else {
            hasRoomBones = true;
            // The first combat bone becomes current only when the full bone set exists.
            combatBoneIndex = 0;
            log.debug(this, " found room bones: enter ", enterBone,
                      " (Z-up ", enterBone.getBase().translation.rotatedX90(), ")",
                      ", exit ", exitBone,
                      " (Z-up ", exitBone.getBase().translation.rotatedX90(), ")");
        }

        // Validate against config for room type
        ConfigProvider type = ConfigProvider.findByResource(resources);
        // Checks that combat slot count, style count per slot and every style match the registry
        // entry; mismatches are only logged.
        if (type != null) {
            if (combatBones.size() != type.getSlotCount())
                log.error(resources, " combat bone count mismatch");
            for (int i = 0; i < combatBones.size(); ++i) {
                Combat bone = combatBones.get(i);
                if (bone.sequence.size() != type.getSlot(i).size())
                    log.error(resources, " combat bone ", i,
                              " nStyles mismatch");
                for (Stance stance : bone.sequence) {
                    if (type.getSlot(i).indexOf(stance) == -1)
                        log.error(resources, " roomType missing combat style ", stance);
                }
            }
        }

        // Built from enterBone, which is always non-null here because the default path sets it.
        exitPose = new SwMatrix();
        enterBone.getBase().multiplyInto(exitPose, new Bone());
    }

    private void loadAnimClips()
    {
        introClips = animRoom.getClips(AnimCategory.INTRO);
        transitionClips = animRoom.getClips(AnimCategory.TRANSITION);
        idleClips = animRoom.getClips(AnimCategory.IDLE);
    }

    private boolean hasIntroClips()
    { return isAnimated() && introClips.size() > 0; }

    private boolean hasTransitionClips()
    { return isAnimated() && transitionClips.size() > 0; }

    private boolean hasIdleClips()
    { return isAnimated() && idleClips.size() > 0; }

    private boolean isAnimated()
    { return animRoom != null; }

    private boolean hasCombatBones()
    { return hasRoomBones; }

    /**
     * Passes the ratio down the chain of prior rooms so a room still exiting moves at the same
     * rate.
     */
    public void setSpeed(float ratio)
    {
        speed = ratio;
        if (priorRoom != null)
            priorRoom.setSpeed(speed);
    }

    /** Speed when sliding out of this room, measured on Player_Root over
        the last 0.1333 s of the transition clip. **/
    private float getExitSpeed()
    {
        float speed;
        // Samples Player_Root at the clip end and 0.1333 s earlier; for example 400 units apart
        // gives 400/0.1333 = 3000 units per second.
        if (hasTransitionClips()) {
            BoneClip clip = transitionClips.get(0);
            int boneIndex = clip.findBone("Player_Root");
            float finalSeconds = clip.getEnd();
            Bone finalPose = new Bone();
            Bone priorPose = new Bone();
            clip.applyPoseAt(animRoom.pose, boneIndex,
                             finalSeconds - 0.13333334f,
                             priorPose);
            clip.applyPoseAt(animRoom.pose, boneIndex, finalSeconds, finalPose);

            float distance = priorPose.distanceTo(finalPose);
            speed = distance/0.13333334f;
            log.debug(this, " getExitSpeed ", clip, " exit speed ", speed);
        } else {
            // Without a transition clip the exit speed is taken as the run speed of 3100 that
            // buildPath uses.
            speed = 3100;
        }
        return speed;
    }

    /**
     * The prior room must be assigned first, since computeRoomOffset reads it to place this room.
     */
    public void setPriorRoom(Room priorRoom)
    {
        this.priorRoom = priorRoom;
        if (this.priorRoom != null) {
            this.priorRoom.setSpeed(speed);
            // This room's transform becomes the prior room's transform combined with the offset,
            // so rooms chain end to end.
            this.priorRoom.roomTransform.add(computeRoomOffset(), roomTransform);
        } else
            this.roomTransform.set(computeRoomOffset());
    }

    public boolean hasPriorRoom()
    { return priorRoom != null; }

    public RoomState getState()
    { return state; }

    /** Enter room at assigned combat position using a motion path.  Or, enter
        room using intro clip. **/
    public void playIntro2(GameClock clock)
    {
        // With intro clips the state moves to COMBAT later in finishClip; the procedural path
        // instead starts the spline and queues an idle clip at once.
        state = RoomState.ENTER;
        if (hasIntroClips()) {
            // Enter room with clip
            animRoom.queueClip(AnimClip.pickRandom(introClips));
            log.debug(this, " playIntro() state ", state, " play clip ", animRoom.getCurrentClip());
            log.error("TODO playerSpeed for intro animation");
        } else {
            // Enter room with procedural path
            startRoomEnter(clock);
            log.debug(this, " playIntro() procedural state ", state, ", speed ", speed);
            prepare2();
        }
    }

    /** Starts the exit of the prior room while this room waits. **/
    public void playPrepared(GameClock clock)
    {
        // Requires a prior room; update() keeps updating it until it reports FINISHED, then starts
        // this room's intro.
        state = RoomState.PREPARED;
        priorRoom.playExit2(clock);
    }

    /**
     * Only selects the bone; playAdvance then moves from the bone before it, so the index must be
     * at least 1 by then.
     */
    public void setCombatBone2(int newBone)
    {
        state = RoomState.NOT_READY;
        combatBoneIndex = newBone;
        log.debug(this, " setCombatBone() state ", state);
    }

    /**
     * startRoomAdvance reads combatBones at combatBoneIndex - 1, so this needs an index of 1 or
     * more.
     */
    public void playAdvance(GameClock clock)
    {
        state = RoomState.ADVANCE;
        startRoomAdvance(clock);
        log.debug(this, " playAdvance state ", state, ", speed ", speed);
    }

    /**
     * Saves the current combat pose as the blend start and moves the combat bone's progress 60 to
     * 120 units left or right, staying inside plus or minus 120.
     */
    public void prepareFrenzy()
    {
        if (state == RoomState.COMBAT)
            combatPose.set(currentCombatBone().getBase());
        else
            combatPose.set(currentCombatBone().getBase());
        state = RoomState.NOT_READY;
        float pose = currentCombatBone().getProgress();
        // Left is allowed when the value is above -60 and right when below 60, so at least one way
        // is always open; when both are, a coin flip chooses.
        boolean left = pose - 60 > -120;
        boolean right = pose + 60 < 120;
        if (right && left)
            right = Math.random() > 0.5d;
        // Offset is uniform in [60, 120 - p) with p the value signed toward the chosen side; at 80
        // only left is open, giving a result in (-60, 20].
        float newPose = (float)((120 - (right ? pose : -pose)
                                 - 60)*Math.random()) + 60;
        if (!right) newPose *= -1;
        newPose += pose;
        currentCombatBone().setProgress(newPose);
        log.debug(this, " prepareFrenzy state ", state);
    }

    /**
     * Shares the ADVANCE state with playAdvance, but updateRoom follows the frenzy tween instead
     * of a path while frenzyActive is set.
     */
    public void playFrenzy(GameClock clock)
    {
        state = RoomState.ADVANCE;
        startFrenzy(clock);
        log.debug(this, " playFrenzy state ", state);
    }

    /** Overwrite current animation. **/
    private void prepare2()
    {
        // Static rooms have nothing to queue; animated rooms without idle clips keep whatever clip
        // is playing.
        if (isAnimated()) {
            // Animate room (optional)
            if (hasIdleClips())
                animRoom.queueClip(AnimClip.pickRandom(idleClips));
            log.debug(this, " prepare() state ", state, " clip ", animRoom.getCurrentClip());
        }
    }

    /** Exit room, using clip or procedural path movement. **/
    private void playExit2(GameClock clock)
    {
        // A transition clip ends in finishClip setting FINISHED; the procedural exit instead ends
        // with the path's end-of-clip event.
        this.state = RoomState.EXIT;
        if (hasTransitionClips()) {
            // Animate room (optional) and depart
            animRoom.queueClip(AnimClip.pickRandom(transitionClips));
        } else {
            startRoomExit(clock);
        }
        log.debug(this, " playExit() state ", state);
    }

    public boolean isFinished()
    { return state == RoomState.FINISHED; }

    /** Copies the current room pose into the given bone. **/
    public void copyFrenzyPose(Bone pose)
    {
        // tmpPose is the pose chosen by the latest update(), so call this after update in the same
        // frame.
        tmpPose.checkValid();
        pose.set(tmpPose);
    }

    public Bone getRoomTransform()
    { return roomTransform; }

    /**
     * Needs a valid index, which exists only once findRoomBones found full room bones.
     */
    private Combat currentCombatBone()
    { return combatBones.get(combatBoneIndex); }

    /**
     * Prefers the current combat bone; otherwise uses Player_Root at the end of the first intro
     * clip; static rooms without bones leave target unchanged.
     */
    public void getCombatPosition(Bone target)
    {
        if (hasCombatBones())
            target.set(currentCombatBone().getBase());
        else if (isAnimated()) {
            // Player root pose at the end of the intro clip
            BoneClip clip = introClips.get(0);
            int boneIndex = clip.findBone("Player_Root");
            clip.applyPoseAt(animRoom.pose, boneIndex, clip.getEnd(),
                             target);
            // Clears the clip rotation so only the position of the intro end is used.
            target.rotation.set(0, 0, 0, 1);
        } else
            log.info("getCombatPosition no room bones and no animation");
    }

    /** Compute distances along the given chain of bones. **/
    private void computeBoneDistances(List<RoomBone> bones)
    {
        // Fills startTimer with the distance from the chain start, duration with the length to the
        // next bone, and endTimer with the distance left; the last bone's duration is not set.
        float d = 0.0f;
        RoomBone prev = bones.get(0);
        prev.startTimer = 0;
        for (int i = 1; i < bones.size(); ++i) {
            RoomBone next = bones.get(i);
            float nextD = prev.getBase().distanceTo(next.getBase());
            prev.duration = nextD;
            d += nextD;
            next.startTimer = d;
            prev = next;
        }
        // Example: gaps of 100 and 300 give startTimer 0, 100, 400 and endTimer 400, 300, 0.
        for (RoomBone bone : bones)
            bone.endTimer = d - bone.startTimer;
    }

    /**
     * True at or near 3100 and above; such speeds have no separate peak-speed phase.
     */
    private static boolean isFastSpeed(float speed)
    {
        return RoomBone.nearlyEqual(speed, 3100.0f) || speed > 3100.0f;
    }

    /** Larger root of a*t*t + b*t - 2*c = 0. **/
    private static float solveTangentSpeed(float b, float a, float c)
    {
        // Solves a*t*t/2 + b*t = c, the time to cover distance c from speed b under acceleration
        // a; the discriminant is b*b + 8*a*c.
        float d = (float)Math.sqrt(b*b - 4*a*(-2*c));
        float ret;
        // A negative discriminant makes sqrt return NaN, and the vertex -b/(2a) is used instead.
        if (Float.isNaN(d)) {
            log.warn("bad solution a " + a + " b " + b + " c " + (-2*c));
            ret = (-b)/(2*a);
        } else {
            float p = (-b + d)/(2*a);
            float m = (-b - d)/(2*a);
            // The larger root is the positive time; with b 0, a 1033.33 and c 1500 it is about
            // 1.70 s.
            ret = p > m ? p : m;
        }
        return ret;
    }

    /** Return acceleration curve for given chain of bones.  Will adjust
        the peak speed down if not enough distance is available. **/
    private SplinePath buildPath(String name, List<RoomBone> bones,
                                 float entrySpeed, float exitSpeed)
    {
        if (entrySpeed > 3100.0f)
            log.error("startSpeed ", entrySpeed, " > ", 3100.0f);
        if (exitSpeed > 3100.0f)
            log.error("endSpeed ", exitSpeed, " > ", 3100.0f);

        // Distance to accelerate from entry speed to run speed (3100)
        float dAvg = (3100.0f + entrySpeed)/2;
        // Time to change speed at 1033.33 per second squared (3100 over 3 s) times the average
        // speed; from rest this is 3 s at 1550, or 4650 units.
        float startDistance = Math.abs(entrySpeed - 3100.0f)/1033.3334f*dAvg;
        // Distance to decelerate from run speed to exit speed
        dAvg = (3100.0f + exitSpeed)/2;
        float endDistance = Math.abs(exitSpeed - 3100.0f)/1033.3334f*dAvg;
        // When either end already runs at full speed, no peak markers for a plateau are added
        // later.
        boolean noPeakSpeed = isFastSpeed(entrySpeed) || isFastSpeed(exitSpeed);

        // Compute distances
        computeBoneDistances(bones);
        // The last bone's startTimer is the whole chain length, because computeBoneDistances sums
        // the gaps into it.
        float totalDistance = bones.get(bones.size()-1).startTimer;

        float peakSpeed = 3100.0f;
        boolean hasPeakSpeed = true;
        // Example: an advance of 3000 units from and to rest needs 4650 + 4650, so each part gets
        // 1500 and the peak comes from solveTangentSpeed.
        if (startDistance + endDistance > totalDistance) {
            // Too short to reach run speed: split the distance proportionally
            float ratio = startDistance/(startDistance + endDistance);
            startDistance = ratio*totalDistance;
            endDistance = totalDistance - startDistance;

            hasPeakSpeed = false;
            if (!noPeakSpeed) {
                // Peak reached by accelerating over the shortened distance: entry speed plus time
                // times acceleration, about 1761 for the 1500-unit case.
                float startPeakSpeed = entrySpeed
                    + solveTangentSpeed(entrySpeed, 1033.3334f, startDistance)
                    *1033.3334f;
                float endPeakSpeed = exitSpeed
                    + solveTangentSpeed(exitSpeed, 1033.3334f, endDistance)
                    *1033.3334f;
                // Averages the two so accel and decel parts meet at one peak when entry and exit
                // speeds differ.
                peakSpeed = (startPeakSpeed + endPeakSpeed)*0.5f;
            }
        }

        // Compute bone tangent speeds
        for (RoomBone bone : bones)
            bone.updateValue(entrySpeed, exitSpeed, startDistance, endDistance,
                             peakSpeed);

        // Configure path
        float maxTangentSpeed = 930.00006f;
        if (peakSpeed < 3100.0f) {
            // Scales the tangent limit between 20% and 100% of 930 by peak over run speed; a 1761
            // peak gives about 609.
            maxTangentSpeed = 930.00006f*(0.2f + 0.8f*(peakSpeed/3100.0f));
            log.debug("adjustedMinTangentSpeed ", maxTangentSpeed, " ",
                      Math.round(100.0f*maxTangentSpeed/930.00006f), "%");
        }
        // The path reports its events to the room's audio event receiver.
        SplinePath path = new SplinePath(name, maxTangentSpeed, true, true);
        path.listener = themeProvider;
        for (int i = 0; i < bones.size() - 1; ++i) {
            RoomBone first = bones.get(i);
            RoomBone second = bones.get(i + 1);
            path.addControlPoint(first.getBase(), first.value);
            // Segments between bones of different phase carry peak markers
            if (first.phase != second.phase) {
                Segment segment = path.addSegment(first.getBase(), first.value,
                                                      second.getBase(),
                                                      second.value);
                // A single segment holds both the end of acceleration and the start of
                // deceleration, so its speed is the mean of both ends and the peak.
                if (first.phase == BonePhase.START && second.phase == BonePhase.END) {
                    float tangentSpeed = (first.value + peakSpeed
                                          + second.value)/3;
                    segment.setSpeed(tangentSpeed);

                    // Start and end markers split the segment where full speed is reached and
                    // left, as fractions of the segment length.
                    if (hasPeakSpeed && !noPeakSpeed) {
                        float startPeakRatio = (startDistance - first.startTimer)
                            / first.duration;
                        path.addInterpolatedControlPoint(startPeakRatio, segment, peakSpeed, "peak_speed_start");
                        // Measured back from the segment end: with endDistance 1500,
                        // second.endTimer 0 and a 3000 segment the marker sits at 0.5.
                        float endPeakRatio = 1 - (endDistance - second.endTimer)
                            / (first.duration);
                        path.addInterpolatedControlPoint(endPeakRatio, segment, peakSpeed, "peak_speed_end");
                    } else {
                        float peakRatio = (startDistance - first.startTimer)
                             / first.duration;
                        path.addInterpolatedControlPoint(peakRatio, segment, peakSpeed, "peak_speed");
                    }
                } else if (hasPeakSpeed) {
                    if (first.phase == BonePhase.START) {
                        float peakRatio = (startDistance - first.startTimer) /
                            first.duration;
                        path.addInterpolatedControlPoint(peakRatio, segment, peakSpeed, "peak_speed_start");
                    } else {
                        float peakRatio = 1 - (endDistance - second.endTimer)
                            / first.duration;
                        path.addInterpolatedControlPoint(peakRatio, segment, peakSpeed, "peak_speed_end");
                    }
                }
            }
        }
        // The loop adds control points only for the start of each pair, so the final bone is added
        // here.
        RoomBone last = bones.get(bones.size() - 1);
        path.addControlPoint(last.getBase(), last.value);

        return path;
    }

    /** Path from the enter bones to the current combat bone, starting at the
        prior room's exit speed. **/
    private void startRoomEnter(GameClock clock)
    {
        log.debug("startRoomEnter");
        // Starts at the prior room's exit speed so motion stays continuous across rooms; with no
        // prior room it starts at run speed.
        float inSpeed = hasPriorRoom()
            ? priorRoom.getExitSpeed()
            : 3100.0f;
        // Works on a clone so appending the combat bone leaves enterBones unchanged for later
        // entries.
        ArrayList<RoomBone> bones = (ArrayList<RoomBone>)enterBones
            .clone();
        bones.add(currentCombatBone());

        // Ends at rest (0) on the current combat bone.
        motionPath = buildPath("enter-auto", bones, inSpeed, 0);
        npcVisibleSent = false;
        motionPath.setSpeedScale(speed);
        motionPath.play2(clock.getWorldTime());
        // The path writes into this pose on each update.
        pathOrigin = Bone.identity();
    }

    /** Path from the previous combat bone to the current one, starting and
        ending at rest. **/
    private void startRoomAdvance(GameClock clock)
    {
        log.debug("startRoomAdvance");
        // Moves from rest at the previous combat bone to rest at the current one.
        RoomBone startBone = combatBones.get(combatBoneIndex - 1);
        RoomBone endBone = combatBones.get(combatBoneIndex);
        ArrayList<RoomBone> bones = new ArrayList<RoomBone>();
        bones.add(startBone);
        bones.add(endBone);
        motionPath = buildPath("advance-auto", bones, 0, 0);
        npcVisibleSent = false;
        motionPath.setSpeedScale(speed);
        motionPath.play2(clock.getWorldTime());
        pathOrigin = Bone.identity();
    }

    /** Path from the current combat bone through the exit bones. **/
    private void startRoomExit(GameClock clock)
    {
        log.debug("startRoomExit");
        ArrayList<RoomBone> bones = new ArrayList<RoomBone>();
        bones.add(currentCombatBone());
        bones.addAll(exitBones);
        // Starts at rest on the combat bone and leaves through the exit bones at run speed,
        // matching the default of getExitSpeed.
        motionPath = buildPath("exit-auto", bones, 0, 3100.0f);
        npcVisibleSent = false;
        motionPath.setSpeedScale(speed);
        motionPath.play2(clock.getWorldTime());
        pathOrigin = Bone.identity();
    }

    /** Interpolate to another combat position. **/
    private void startFrenzy(GameClock clock)
    {
        // No path is built; updateRoom blends from combatPose to the new combat bone over 0.4 s.
        frenzyTimer.start(clock, 0.4f, 0, 1);
        frenzyActive = true;
        npcVisibleSent = false;
        pathOrigin = Bone.identity();
    }

    /** Advance the motion path or frenzy timer; fires an end-of-clip event
      * when it is done. **/
    private void updateRoom(GameClock clock, EventSink eventSink)
    {
        boolean ended;
        if (frenzyActive) {
            // Ended turns true once the tween stops advancing.
            ended = !frenzyTimer.advance(clock);
            float ease = AnimSet.easeInOutSine(frenzyTimer.value);
            // Sine easing slows the blend at both ends.
            pathOrigin.interpolate(combatPose, currentCombatBone().getBase(),
                                   ease);
        } else {
            float currentTime = clock.getWorldTime();
            ended = motionPath.update(currentTime, pathOrigin);
            // Show the NPC once past half of the advance path
            if (state == RoomState.ADVANCE
                && motionPath.normalizedTime(currentTime) > 0.5f)
                notifyNpcVisible(clock, eventSink);
        }
        // The same end-of-clip event is sent for paths and frenzies, so listeners treat both
        // alike.
        if (ended)
            eventSink.accept(TimedEvent.endOfClipEvent(null));
    }

    /** Fills pose with current transform. **/
    private void getPosition(Bone pose)
    {
        // Falls back to the animation root; a static room without a path must not reach that
        // branch.
        if (pathOrigin != null)
            pose.set(pathOrigin);
        else
            animRoom.applyRoot(pose);
    }

    /**
     * A null sink is skipped without marking the event as sent, so it can still fire later.
     */
    private void notifyNpcVisible(GameClock clock, EventSink sink)
    {
        if (sink != null && !npcVisibleSent) {
            sink.accept(TimedEvent.specialEvent(clock.getWorldTime(), "NpcVisible"));
            npcVisibleSent = true;
        }
    }

    /** Advances the room for this frame.  Returns true if the state
      * changed. **/
    public boolean update(GameClock clock, EventSink eventCallback)
    {
        long start = SystemClock.uptimeMillis();
        RoomState oldState = state;
        roomCallback.setParentEventCallback(eventCallback);
        // tmpPose starts from a reset pose each frame; in COMBAT nothing is written into it
        // afterwards.
        tmpPose.reset();
        // While PREPARED the prior room is updated with a null sink, so its events and NpcVisible
        // are not passed on, and its position is the one used.
        if (state == RoomState.PREPARED) {
            log.errorIf(priorRoom == this, "priorRoom == this will cause conflict for roomFxCallback");
            priorRoom.update(clock, null);
            priorRoom.getPosition(tmpPose);
            if (priorRoom.isFinished()) {
                // Once the prior room finishes, this room's intro starts in the same frame and the
                // prior room is dropped.
                playIntro2(clock);
                priorRoom = null;
                notifyNpcVisible(clock, eventCallback);
            }
        }
        long prior = SystemClock.uptimeMillis();
        // With neither frenzy nor path, pathOrigin is cleared so getPosition uses the animation
        // root.
        if (!frenzyActive && motionPath == null)
            pathOrigin = null;
        else
            updateRoom(clock, roomCallback);
        long clip = SystemClock.uptimeMillis();
        if (animRoom != null)
            animRoom.update(clock, roomCallback, animFxCallback);
        long done = SystemClock.uptimeMillis();

        // Final setting in-game position
        if (state != RoomState.PREPARED && state != RoomState.COMBAT)
            getPosition(tmpPose);
        // The caller's sink got every event as it came; detach it
        roomCallback.clearParentEventCallback(eventCallback);
        // Compares against the state at the start of the frame, so changes made by the prior
        // room's finish or by clip callbacks are counted.
        boolean ret = state != oldState;
        if (ret)
            log.debug(this, " state changed from ", oldState, " to ", state);
        long now = SystemClock.uptimeMillis();
        // Logs the time spent on the prior room, path, animation and the rest when a frame takes
        // more than 100 ms.
        if (now - start > 100)
            log.debug("room setTime >100 ", (now - start), ": ", (prior - start), " ", (clip - prior), " ", (done - clip), " ", (now - done));
        return ret;
    }

    /**
     * While PREPARED both rooms are drawn, the prior one first.
     */
    public void drawRoom(GameClock clock)
    {
        if (state == RoomState.PREPARED) {
            priorRoom.draw(clock);
            draw(clock);
        } else {
            draw(clock);
        }
    }

    @Override
    public void draw(GameClock clock)
    {
        // Every push here is matched by a pop, so the caller's transform stack is restored.
        clock.pushTransform(roomTransform);
        if (animRoom != null) {
            log.warn("TODO groupMaterialMap for animated room");
            animRoom.draw(clock);
        } else
            roomData.drawWith(clock, materialMap);

        // Draw fire effects
        int size = fireEffects.size();
        for (int i = 0; i < size; ++i)
            fireEffects.get(i).draw(clock);

        // Debug marker above the combat position
        if (StringUtil.debugEnabled
            && (state == RoomState.ADVANCE
                || state == RoomState.ENTER)) {
            Bone bone = new Bone();
            getCombatPosition(bone);
            // Debug marker at the combat position's x and z, lifted to height 900, shown only
            // while entering or advancing.
            clock.pushTranslate(bone.translation.x, 900, bone.translation.z);
            fireEffect.draw(clock);
            clock.popModel();
        }
        clock.popModel();
    }

    /** Select idle, freeze, or null **/
    final AnimClip chooseNextClip(AnimClip clip)
    {
        AnimClip ret = null;
        // After a transition or freeze the room holds; after an intro it idles if it can; idles
        // repeat at random; other categories give null.
        switch (clip.getCategory()) {
        case TRANSITION:
        case FREEZE:
            ret = new FreezeClip();
            break;
        case INTRO:
            if (hasIdleClips())
                ret = AnimClip.pickRandom(idleClips);
            else
                ret = new FreezeClip();
            break;
        case IDLE:
            ret = AnimClip.pickRandom(idleClips);
            break;
        }
        return ret;
    }

    /** Updates the room state when an intro or transition clip ends. */
    void finishClip(AnimClip clip)
    {
        switch (clip.getCategory()) {
        case FREEZE:
            break;
        case INTRO:
            // Only rooms with intro clips move to COMBAT here; a procedural entry never ends in an
            // intro clip.
            if (hasIntroClips()) {
                if (state == RoomState.ENTER)
                    state = RoomState.COMBAT;
                else if (state != RoomState.PREPARED)
                    log.info(this, "doChooseNextClip finished INTRO in illegal state ", state);
            }
            break;
        case IDLE:
            break;
        case TRANSITION:
            // Marks the room done; the next room's update() polls isFinished and starts its intro.
            state = RoomState.FINISHED;
            break;
        }
    }

    /**
     * Places this room so its enter bone follows the point where the prior room ends; the first
     * room uses a point 1625 units along y.
     */
    private Bone computeRoomOffset()
    {
        Bone originEndPos;
        if (priorRoom != null)
            originEndPos = priorRoom.exitBone.getBase();
        else {
            originEndPos = new Bone();
            originEndPos.translation.y = 1625.0f;
        }

        Bone offset = new Bone();
        Bone bone = new Bone();
        // The enter bone's relative transform is written into bone and then added to the origin
        // end pose.
        enterBone.getBase().relativeTo(bone);
        originEndPos.add(bone, offset);
        return offset;
    }

    public void setTransform(Bone offsetTransform, Bone result)
    {
        offsetTransform.checkValid();
        // While PREPARED the prior room is still the one shown moving, so its transform is used.
        if (state == RoomState.PREPARED) {
            priorRoom.roomTransform.checkValid();
            priorRoom.roomTransform.add(offsetTransform, result);
        } else {
            this.roomTransform.checkValid();
            this.roomTransform.add(offsetTransform, result);
        }
    }

    /**
     * Releases the animated room as well as the map it overlays.
     */
    @Override
    public void unbind()
    {
        if (animRoom != null)
            animRoom.unbind();
        roomData.unbind();
    }

    @Override
    public void addItems(AbstractSet<Shape> items)
    {
        if (animRoom != null) {
            log.warn("getAllMaterials for animated with gmm");
            animRoom.addItems(items);
        } else {
            // For static rooms the themed and animated materials of the map are added, not the
            // map's originals.
            materialMap.addMaterials(items);
        }
    }

    @Override
    public String toString()
    { return "SwRoom " + resources; }

    /*
     * Drawable state
     */
    /** Save the drawable state of the room. **/
    public AnimationSet saveState()
    {
        AnimationSet state = new AnimationSet();
        state.resource = resources;
        // Animated rooms save an animation snapshot; static ones save the map's extra data.
        state.inner = animRoom != null
            ? animRoom.snapshot()
            : roomData.getExtra();
        // One spawner per fire effect in list order, so visit can pair them back by index.
        state.pieces = new EffectSpawner[fireEffects.size()];
        for (int i = 0; i < state.pieces.length; ++i)
            state.pieces[i] = fireEffects.get(i).createSpawner();
        return state;
    }

    /** Restore a saved drawable state. **/
    public void restoreState(SizedNode state)
    {
        AnimationSet data = (AnimationSet)state;
        // Only animated rooms have drawable state to restore; fire spawners are replayed in visit.
        if (animRoom != null)
            animRoom.restoreSnapshot(data.inner);
    }

    @Override
    public void visit(GameClock clock, SizedNode state)
    {
        clock.pushTransform(roomTransform);
        // Expects the state made by saveState for this room, so pieces lines up with fireEffects.
        AnimationSet data = (AnimationSet)state;
        if (animRoom != null) {
            log.warn("TODO groupMaterialMap for animated room");
            animRoom.visit(clock, (SizedNode)data.inner);
        } else
            roomData.drawWith(clock, materialMap);
        // Fire effects are redrawn from their saved spawners inside the room transform, as draw
        // draws them.
        for (int i = 0; i < data.pieces.length; ++i)
            fireEffects.get(i).restoreState(clock, data.pieces[i]);
        clock.popModel();
    }
}

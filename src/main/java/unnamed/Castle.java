/*
 * Places a quest or challenge marker on the 3D map and draws it with its decorations. A factory
 * method supplies grid coordinates plus completion and lock state. The constructor maps those
 * coordinates into the map's bounds and drops a vertical ray onto the terrain mesh to get the
 * height. It then builds the quad, picks a texture, and creates each decoration once: the rainbow
 * or lock, the fire or smoke particles, and the optional reward model. After that, the highlight,
 * hover and spirit flags choose which overlays draw layers over the base quad. Static helpers
 * compute bounds for lists of castles and sort them by z.
 */
package unnamed;

import android.opengl.GLES20;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.swords.R;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 2D shape resembling a castle.
// A shadow is under every castle that is not complete.
//
// In case of a locked castle, adds a CastleLock object that floats above the castle.
// Otherwise a model of the reward may be shown with the castle.
public class Castle
    extends Quad
{

    private static final Logger log = new Logger(Castle.class);

    public static final ResourceSource CASTLE_TEXTURE =
        new ResourceSource("assets:maps/3d/castle_256x256.png");
    public static final ResourceSource CASTLE_RED_ROOF_TEXTURE =
        new ResourceSource("assets:maps/3d/castle_red_roof_256x256.png");
    public static final ResourceSource CASTLE_INVERTED_TEXTURE =
        new ResourceSource("assets:maps/3d/castle_inverted_256x256.png");

    /**
     * Shared by all castles, so the drop model on every hovered castle spins in step with world
     * time.
     */
    private static final ModelSpinner spinAnim = new ModelSpinner(
        SpinMode.SPIN, 5.0f);
    /**
     * One drop model shared by all castles; drawSpin places it with each castle's own
     * ringTransform.
     */
    private static final Map3D spinModel = DropAnimation.createSilverDrop();

    private Quest quest;      // non-null for real quest, and null for generic challenge
    private SwFloorPlan floorPlan;  // valid for challenge

    private static ResourceSource[] TEXTURE_PAIR_ROOF = {
        CASTLE_TEXTURE,
        CASTLE_RED_ROOF_TEXTURE,
    };
    private static ResourceSource[] TEXTURE_TRIPLE_A = {
        CASTLE_TEXTURE,
        CASTLE_RED_ROOF_TEXTURE,
        CASTLE_INVERTED_TEXTURE,
    };
    private static ResourceSource[] TEXTURE_TRIPLE_B = {
        CASTLE_TEXTURE,
        CASTLE_RED_ROOF_TEXTURE,
        CASTLE_INVERTED_TEXTURE,
    };
    private static ResourceSource[] TEXTURE_PAIR_INV = {
        CASTLE_RED_ROOF_TEXTURE,
        CASTLE_INVERTED_TEXTURE,
    };

    /**
     * Indexed by the quest map's order minus one in initRenderer, so only map orders 1 to 4 have a
     * set.
     */
    private static ResourceSource[][] TEXTURE_SETS = {
        TEXTURE_PAIR_ROOF,
        TEXTURE_TRIPLE_A,
        TEXTURE_TRIPLE_B,
        TEXTURE_PAIR_INV,
    };


    private TextureBinding renderer;
    /**
     * rainbowEffect is set only for a complete castle and lockEffect only for a locked, incomplete
     * one, so at most one of the two exists.
     */
    private RainbowEffect rainbowEffect = null;
    private CastleLock lockEffect = null;
    private SpiritRing spiritRing = null;

    // memo reward display
    private RenderNode model = null;
    /**
     * Set together by applyModel only when the primary drop is an item with a model; drawModel
     * skips drawing while model is null.
     */
    private SwMatrix modelTransform = null;
    private SwMatrix ringTransform = null;
    private ModelSpinner modelSpin = null;

    // various status "flags" that are indicated by little model
    private boolean highlighted = false;
    private boolean hovered = false;
    private boolean spiritActive = false;
    private boolean pressed = false;


    // findBounds
    // Given a list of Castles computes bounding box
    // in x and z.
    public static Bounds findBounds(List<Castle> castles) {
        // Asserts on an empty list, for which the returned box would keep its initial corners.
        log.assertTrue(castles.size() > 0, "findBBox zero castles");
        Bounds outBox = new Bounds();
        Vector3 input = new Vector3();

        for (Castle castle : castles) {
            // Each castle adds the corners of its square footprint. For example, position (10, 2,
            // 5) with size 1 adds (9.5, 2, 4.5) and (10.5, 2, 5.5). The y range only spans the
            // castles' heights.
            float half = 0.5f * castle.getSize();
            input.set(castle.position.x - half, castle.position.y, castle.position.z - half);
            outBox.include(input);

            input.set(castle.position.x + half, castle.position.y, castle.position.z + half);
            outBox.include(input);
        }

        return outBox;
    }

    // sortByZ
    // Sorts list of Castles by z-order.
    public static void sortByZ(List<Castle> castles) {
        // Sorts the list in place by ascending z using ZComparator.
        Collections.sort(castles, new ZComparator());
    }

    // regular constructor for Castle where quest is available
    public static Castle forQuest(Map3D map, TriangleMesh mesh, Quest quest) {
        // The quest's y grid coordinate is passed as the constructor's z.
        return new Castle(map, mesh, quest, quest.x, quest.y,
                          quest.isComplete(), quest.isLocked(),
                          quest.getPrimaryDrop());
    }

    // special constructor for unnamed quests, where quest is null
    public static Castle forChallenge(Map3D map, TriangleMesh mesh,
                                      int x, int y,
                                      boolean complete,
                                      boolean locked, Drop primaryDrop) {
        return new Castle(map, mesh, null, x, y,
                          complete, locked, primaryDrop);
    }

    // private builder called by forQuest and forChallenge
    private Castle(Map3D map, TriangleMesh mesh,
                   Quest quest, float x, float z,
                   boolean complete, boolean locked, Drop primaryDrop) {

        // Quad width is a fraction of the map's x span: 0.05 for a quest and 0.08 for a challenge.
        // A 20-unit map therefore gives 1.0 or 1.6. getSize reads this width back.
        super(((null != quest) ? 0.05f : 0.080000006f) * (map.getMaxBounds().x - map.getMinBounds().x));
        this.quest = quest;
        this.floorPlan = null;
        this.locked = locked;
        this.complete = complete;

        // Grid coordinates are checked against a 2048 by 1536 grid, the same sizes used as
        // divisors below.
        log.check(x >= 0.0f && x < 2048.0f &&
                      z >= 0.0f && z < 1536.0f,
                  "quest xy out of range ", x, ", ", z);
        // Adding 0.5 aims at the cell center, e.g. x = 1023 gives 1023.5 / 2048 ≈ 0.4998 of the
        // map width.
        fracX = (0.5f + x) / 2048.0f;
        fracZ = (0.5f + z) / 1536.0f;
        position = new Vector3();

        Vector3 towerMinBounds = map.getMinBounds();
        Vector3 towerMaxBounds = map.getMaxBounds();
        // Linear map into the map bounds, e.g. min.x = -10, max.x = 10 and fracX 0.25 give x = -5.
        position.x = towerMinBounds.x + fracX * (towerMaxBounds.x - towerMinBounds.x);
        position.z = towerMinBounds.z + fracZ * (towerMaxBounds.z - towerMinBounds.z);

        // Casts a ray straight down from y = 1000 to find the terrain height under the castle.
        BonePose ray = new BonePose();
        ray.origin.set(position.x, 1000f, position.z);
        ray.direction.set(0f, -1f, 0f);
        ArrayList<RayHit> hits = mesh.intersect(ray);
        // The first hit sets the height and extra hits are only logged, so the order that
        // intersect returns decides which surface is used.
        if (hits.size() >= 1) {
            position.y = hits.get(0).hitPoint.y;
            if (hits.size() > 1) {
                log.debug(">1 intersection: ", hits);
            }
        }
        else {
            // With no hit, the castle sits at height 0 and the miss is reported through log.fail.
            position.y = 0;
            log.fail("0 intersections with ", ray);
        }

        buildQuad(position.x, position.y, position.z);
        colorR = colorG = colorB = 1;

        // the castle texture depends on the map and the quest key
        initRenderer();

        // for completed quests, castle has a rainbow over it
        // for locked quests, castle is topped by a lock
        if (complete) {
            // A complete castle gets only the rainbow, even when it is also locked.
            rainbowEffect = new RainbowEffect(getSize(), position);
        }
        else if (locked) {
            lockEffect = new CastleLock(getSize(), position);
        }

        // shadow
        Vector3 offset = new Vector3(1f, .2f, -.7f);
        // The particle offset points along normalized (1, 0.2, -0.7) and has a length of 0.18
        // times the castle size.
        offset.normalize();
        offset.scale(0.17999999f * getSize());
        // Complete castles get no particles. Locked ones smoke over a narrow square 0.2 of the
        // castle size. Challenges use cyan fire and other quests regular fire, both over a square
        // 0.5 of the size.
        if (!complete) {
            float width;
            if (locked) {
                shadow = ParticleEffect.createMapSmoke(0.59999996f * getSize(), offset);
                width = 0.20f * getSize();
            }
            else if (isChallenge()) {
                shadow = ParticleEffect.createMapFireCyan(0.59999996f * getSize(), offset);
                width = 0.50f * getSize();
            }
            else {
                shadow = ParticleEffect.createMapFire(0.59999996f * getSize(), offset);
                width = 0.50f * getSize();
            }
            float half = 0.5f * width;

            // Particles spawn over a width-by-width square in the xz plane at castle height,
            // centered on the castle: its corner sits half a width back on x and z, with edges
            // along x and z.
            shadow.positioner = TrianglePosition.create(
                new Vector3(position.x - half, position.y, position.z - half),
                new Vector3(width, 0, 0),
                new Vector3(0, 0, width));
        }

        // Only item drops show a reward model; other drop kinds leave model null.
        if (null != primaryDrop && primaryDrop.isItemDrop()) {
            applyModel(primaryDrop.item.getItem());
        }

        // Built for every castle, since the hover overlay can appear on any of them.
        initRingTransform();
    }

    // does this castle represent a real quest, or a generic un-named quest?
    public boolean isChallenge() {
        // True only when a quest is attached and quest.isNotChallenge() returns true. Generic
        // castles return false, and this result steers the texture and particle choice.
        return (null != quest && quest.isNotChallenge());
    }

    public boolean isGeneric() {
        return (null == quest);
    }

    public Quest getQuest() {
        return quest;
    }

    public SwFloorPlan getFloorPlan() {
        return floorPlan;
    }

    public void setFloorPlan(SwFloorPlan floorPlan) {
        this.floorPlan = floorPlan;
    }

    // is this generic quest "active" at given time?
    public boolean isActiveAt(NetworkTime now, long startSlop) {
        // Active when now plus startSlop has reached the plan's start and now has not passed its
        // end. For example, start 1000, slop 50 and now 960 give 1010 >= 1000, so it is active. A
        // null time or a missing plan gives false.
        log.assertTrue(isGeneric(), "not challenge");
        SwFloorPlan plan = getFloorPlan();
        return (null != now && null != plan &&
            now.value + startSlop >= plan.getTStart() &&
            now.value <= plan.getEndTime());
    }

    // valid for actual quest, otherwise null
    public WorldMap getMap() {
        return (null != quest) ? quest.map : null;
    }


    public boolean isLocked() {
        // A generic castle without a floor plan always reports locked; otherwise the constructor's
        // flag is returned.
        return (isGeneric() && null == floorPlan) ? true : locked;
    }

    public boolean isComplete() {
        return complete;
    }


    public final float fracX;
    public final float fracZ;
    private final boolean locked;
    private final boolean complete;
    private EffectBase shadow;

    /**
     * Set once in the constructor; effects, model transforms and picking all measure from this
     * point, and ZComparator reads it directly.
     */
    final Vector3 position;

    public float getSize() {
        return width;  // reuse Quad width
    }

    // private

    private void applyModel(GameItem item) {
        RenderNode model = item.loadModel();
        log.assertNotNull(model, "null model?");
        if (null != model) {
            // A fresh spinner per castle, whose mode then follows the item's loading style.
            modelSpin = new ModelSpinner(SpinMode.SPIN, 5);
            modelSpin.setMode(item.getLoadingStyle());

            // scale based on drop type
            float scale;
            // Target size relative to the castle, e.g. a shield's largest dimension becomes 0.8 of
            // the castle size.
            if (item instanceof Shield) {
                scale = 0.8f;
            }
            else if (item instanceof Gem) {
                scale = 0.5f;
            }
            else if (item instanceof BaseWeapon) {
                scale = 2.0f;
            }
            else {
                log.error("TODO size for ", item);
                scale = 1.0f;
            }
            this.model = model;
            this.modelTransform = createModelTransform(model, scale);
        }
    }

    private void initRingTransform() {
        // Places the shared spin model at 0.6 of the castle size, using the same steps as the
        // reward model.
        ringTransform = createModelTransform(spinModel, 0.6f);
    }

    private SwMatrix createModelTransform(RenderNode model, float scale) {
        log.assertNotNull(model, "null model?");
        Bounds bbox = new Bounds();
        model.accumulateBounds(bbox);

        SwMatrix outTransform = new SwMatrix();
        // Steps are composed in this order: move to the castle, lift by a quarter of its size,
        // scale uniformly, recenter the model, then tilt it -45 degrees about x.
        outTransform.translate2(position);
        outTransform.translate(0, 0.25f * getSize(), 0);
        float maxDim = bbox.getMaxExtent();
        // Scales so the model's largest extent equals size times scale, e.g. size 1, scale 0.8 and
        // extent 2 give a factor of 0.4.
        outTransform.scaleUniform((getSize() * scale) / maxDim);

        // Shifts the model so the x and z center of its footprint and its lowest y land on the
        // lifted anchor point.
        outTransform.translate(-bbox.getCenterX(), -bbox.min.y, -bbox.getCenterZ());
        outTransform.rotate(-45.0f, 1, 0, 0);
        return outTransform;
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public boolean isHovered() {
        return hovered;
    }

    // dramatic flash attached to the ring, swells and shrinks
    public void setSpiritActive(boolean value) {
        // The ring is created lazily once, at 1.5 times the castle size, and then reused. Each
        // call with true restarts its flash, while false only stops draw from showing it.
        if (value) {
            if (null == spiritRing) {
                final float SPIRIT_RING_SCALE = 1.50f;
                spiritRing = new SpiritRing(getSize() * SPIRIT_RING_SCALE, position, false);
            }
            spiritRing.triggerFlash();
        }
        spiritActive = value;
    }

    public boolean isSpiritActive() {
        return spiritActive;
    }

    private void drawModel(GameClock clock) {
        if (null != model) {
            // Two matrices are pushed, the placement and the spin, so both are popped together
            // after drawing.
            clock.pushModel(modelTransform);
            clock.pushRotation(modelSpin.getRotation(clock.getWorldTime()));
            model.draw(clock);
            clock.popModels(2);
        }
    }

    private void drawSpin(GameClock clock) {
        clock.pushModel(ringTransform);
        clock.pushRotation(spinAnim.getRotation(clock.getWorldTime()));
        spinModel.draw(clock);
        clock.popModels(2);
    }

// DrawablePrimitive implementation
    @Override
    public void draw(GameClock clock) {
        // draw the castle itself
        super.draw(clock);

        // lock for locked quests
        if (null != lockEffect) {
            // Overlays follow the base quad in this order. Later ones show over earlier ones
            // because the castle, lock and rainbow all draw with the depth test always passing.
            lockEffect.draw(clock);
        }

        // shadow pattern if enabled
        if (null != shadow) {
            shadow.draw(clock);
        }

        // rainbow for completed quests
        if (null != rainbowEffect) {
            rainbowEffect.draw(clock);
        }

        // dramatic flash
        if (spiritActive) {
            // spiritRing is non-null here because setSpiritActive(true) creates it before the flag
            // is set.
            spiritRing.draw(clock);
        }

        // status overlays
        if (isHighlighted()) {
            // Highlight shows the reward model and hover shows the spinning drop model; both can
            // appear together.
            drawModel(clock);
        }
        if (isHovered()) {
            drawSpin(clock);
        }
    }

    @Override
    public void unbind() {
        // Releases only this castle's texture binding; the effects' textures are not released
        // here.
        renderer.release();
    }

    @Override
    public void addItems(AbstractSet<Shape> empty) {
        // no terminal children
    }

    private void initRenderer() {
        ResourceSource texKey;
        // generate pseudo-random castle texture based on quest key hash
        if (isChallenge()) {
            // Map order picks a texture set and the quest key hash picks an entry in it. For
            // example, hash 4 in a three-entry set gives abs(5) % 3 = 2, the inverted texture.
            ResourceSource[] array = TEXTURE_SETS[quest.map.getOrder() - 1];
            int hash = quest.getQuestKey().hashCode();
            texKey = array[Math.abs(hash + 1) % array.length];
        }
        else {
            // Any castle for which isChallenge is false uses the inverted texture.
            texKey = CASTLE_INVERTED_TEXTURE;
        }
        renderer = TextureBinding.fromFile(texKey);
    }

    // distance from this castle's position to the point where the given ray meets
    // a plane through it; falls back to the ray origin if that point is behind it.
    public float distanceToRay(BonePose worldRay) {
        Vector3 intercept = new Vector3();
        float outDist;
        if (worldRay.intersectPlane(position, intercept)) {
            outDist = intercept.distance(position);
        }
        else {
            log.warn("distanceToRay intercept is behind origin "
                , worldRay, " to ", this);
            outDist = worldRay.origin.distance(position);
        }
        return outDist;
    }

    // true if given ray is "close enough" to the center ray of this castle,
    // e.g. cylinder picking.
    public boolean isWithinRange(BonePose worldRay) {
        final float FUDGE_FACTOR = 0.6f;
        // Picking radius is 0.6 of the castle size, so a size-1 castle is hit when the ray passes
        // within 0.6.
        return distanceToRay(worldRay) < FUDGE_FACTOR * getSize();
    }

    public Vector3 getPosition() {
        return position;
    }

    public long getRemainingTime(NetworkTime now) {
        // Generic castles report a fixed large remaining time instead of asking a quest.
        return (null != quest) ?
               quest.getTaxTimeRemaining(now) :
               157680000000L;
    }

    public boolean isSolvedAt(NetworkTime now) {
        // Generic castles are never solved.
        return (null != quest) ?
               quest.isTaxReady(now) : false;
    }

    public boolean isOnMap(WorldMap map) {
        return (null != quest && quest.map == map);
    }

    // name to be used in title bar when this quest is selected
    public String getName() {
        String name;
        if (isGeneric()) {
            SwFloorPlan plan = getFloorPlan();
            name = (null != plan)
                ? plan.getName()
                : StringUtil.getString(R.string.challenge_castle_default_title);
        }
        else {
            // quest is non-null in this branch, since isGeneric returned false.
            name = (null != quest) ? quest.getName() : null;
        }

        return name;
    }

    public Drop getReward() {
        return (null != quest) ?
               quest.getFinalDrop() :
               null;
    }
// end DrawablePrimitive implementation

    @Override
    protected void applyDepthState() {
        // The depth test always passes and depth writes are off. The castle therefore draws over
        // terrain regardless of depth and does not hide anything drawn later.
        int depthFunc = GLES20.GL_ALWAYS;
        GLES20.glDepthFunc(depthFunc);
        GLES20.glDepthMask(false);  // mask writing
    }

    @Override
    protected ShaderProgram getProgram() {
        return Procedure.TEXTURE_KD.getProgram();
    }

    @Override
    protected TextureBinding getTexture() {
        return renderer;
    }

    @Override
    public String toString() {
        String txt = (null != quest) ? quest.toString() : "Challenge";
        return txt + ", position " + position;
    }

    @Override
    protected void bindTextures() {
        // Premultiplied-alpha blending: the source is added in full over the destination scaled by
        // one minus the source alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}

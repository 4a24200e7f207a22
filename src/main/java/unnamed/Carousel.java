/*
 * Shows a list of items as a wheel of slots drawn in 3D, which the user can drag, fling or tap to
 * choose an item. A float wheelRotation holds the item index at the centre. Drags set it directly,
 * and flings and taps go through updateSpin, which draw runs each frame. alignSlots then pages
 * items in and out of a fixed pool of six slots, one step at a time, before the slots are drawn.
 * When the wheel comes to rest, the listener hears that an item is ready, and a tap on the centred
 * item reports it as selected.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.GestureDetector;

import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class Carousel extends TouchController
{
    static Logger log = new Logger(Carousel.class);

    private static final ResourceSource blueBackgroundTexture = new ResourceSource("assets:textures/store_background_blue.jpg");
    private static final ResourceSource blueLockedTexture = new ResourceSource("assets:textures/store_background_blue_locked.jpg");
    private static final ResourceSource blueSaleTexture = new ResourceSource("assets:textures/store_background_blue_sale_30.jpg");

    private static final ResourceSource brownBackgroundTexture = new ResourceSource("assets:textures/store_background_brown.jpg");
    private static final ResourceSource brownLockedTexture = new ResourceSource("assets:textures/store_background_brown_locked.jpg");

    private static final ResourceSource goldBorderTexture = new ResourceSource("assets:textures/store_background_gold_border.jpg");

    final boolean brownTheme;
    final boolean interactive;

    final ResourceCache config;

    private ProductSelectListener selectListener;
    private ItemReadyListener carouselListener;
    /**
     * Read-only view over the caller's list; items are addressed by index, and wheelRotation
     * counts in these indices.
     */
    final List<? extends NamedModel> items;
    private final NamedModel focusItem;
    final boolean showBadges;
    final ElementSet statusFilter;
    final EnumSet<Zone> filters;

    ModelDrawer slotListener;

    // Background textures for item slots
    private final ResourceSource slotBackgroundTexture;
    private final ResourceSource slotLockedTexture;
    private final ResourceSource slotSaleTexture;
    private final ResourceSource slotBorderTexture;

    final float slotWidthRatio;
    final float baseRadius;
    final int slotTextureSize;

    final float radius;
    final int textureSize;

    private final float halfSlotArc;
    final float flatSpan;

    private final float slotRatio;
    private final float carouselWidth;

    private final float visibleFraction;
    private final float zoomFactor;

    // Coin bitmaps, loaded only for the blue theme
    Bitmap goldBitmap;
    Bitmap silverBitmap;

    private final GameClock scene;
    private final Vector3 cameraCenter;
    private final float cameraDistance;
    private final float minCameraDistance;

    /**
     * Set once in the constructor from the angle between the rays through the left and right
     * screen edges.
     */
    final float slotAngleDegrees;  // degrees per slot

    final Map3D backgroundSprite;
    final Map3D lockedSprite;
    final Map3D saleSprite;
    final Map3D emptySprite;

    private boolean badIndexReported = false;
    /**
     * Indices outside 0..50000 are logged once; from then on every call returns 0, whatever index
     * is passed.
     */
    final int clampIndex(int index) {
        if (index < 0 || index > 50000) {
            if (!badIndexReported) {
                log.severe("badq ", index);
                badIndexReported = true;
            }
        }
        return badIndexReported ? 0 : index;
    }


    /**
     * Brown theme, with the caller's status filter and zone set.
     */
    public static Carousel create(
            Activity a,
            GameClock clock,
            boolean interactive,
            List<? extends GameItem> items,
            GameItem focusItem,  // may be null
            boolean showBadges,
            ElementSet statusFilter,
            EnumSet<Zone> filters,
            ResourceCache config) {
        return new Carousel(true, interactive, a, clock, items, focusItem, showBadges,
                statusFilter, filters, config);
    }

    /**
     * Blue theme, with no status filter and an empty zone set, which also loads the coin bitmaps.
     */
    public static Carousel create(
            Activity a,
            GameClock clock,
            boolean interactive,
            ArrayList<ProductEntry> items,
            NamedModel focusItem,
            boolean showBadges,
            ResourceCache config) {
        return new Carousel(false, interactive, a, clock, items, focusItem, showBadges,
                null, EnumSet.noneOf(Zone.class), config);
    }

    private Carousel(
            boolean brownTheme,
            boolean interactive,
            Activity a,
            GameClock clock,
            List<? extends NamedModel> items,
            NamedModel focusItem,  // may be null
            boolean showBadges,
            ElementSet statusFilter,
            EnumSet<Zone> filters,
            ResourceCache config) {

        this.brownTheme = brownTheme;
        this.interactive = interactive;
        // The cache and the zone set are copied, so later changes by the caller don't reach this
        // wheel.
        this.config = new ResourceCache(config);

        this.items = Collections.unmodifiableList(items);
        this.focusItem = focusItem;
        this.showBadges = showBadges;
        this.statusFilter = statusFilter;
        this.filters = filters.clone();

        log.debug("SwCarousel nItems ", this.items.size());

        if (brownTheme) {
            slotBackgroundTexture = brownBackgroundTexture;
            slotLockedTexture = brownLockedTexture;
            // Both themes share the sale and border textures and differ only in background and
            // locked textures.
            slotSaleTexture = blueSaleTexture;
            slotBorderTexture = goldBorderTexture;
        }
        else {
            slotBackgroundTexture = blueBackgroundTexture;
            slotLockedTexture = blueLockedTexture;
            slotSaleTexture = blueSaleTexture;
            slotBorderTexture = goldBorderTexture;
        }

        slotWidthRatio = 0.05978261f;
        baseRadius = 1650 * 0.3f;

        slotRatio = 1.0f / 1.4375f;

        slotTextureSize = 128;

        radius = baseRadius;
        textureSize = slotTextureSize;

        // 1650 × 0.05978261 × 0.5 gives about 49.3, so flatSpan is about 1147.826 − 98.6 ≈ 1049.2.
        halfSlotArc = 1650f * slotWidthRatio * 0.5f;
        flatSpan = 1147.826f - 2 * halfSlotArc;

        carouselWidth = 1147.826f;

        visibleFraction = 0.5f;
        // 0.95 / 0.5 = 1.9, so minCameraDistance below is cameraDistance / 1.9.
        zoomFactor = 0.95f / visibleFraction;

        if (!brownTheme) {
            goldBitmap = BitmapLoader.loadResource(R.drawable.gold_64x64);
            silverBitmap = BitmapLoader.loadResource(R.drawable.silver_64x64);
        }

        // The wheel renders through its own copy of the clock, so the view and scale it sets in
        // draw stay local to the wheel.
        scene = new GameClock(clock);

        int sceneWidth = scene.getViewportWidth();
        int sceneHeight = scene.getViewportHeight();

        log.debug("initial sceneCarousel view ", sceneWidth, "x", sceneHeight);

        // The fling detector scales pixel velocities by this initial viewport width, which is not
        // updated afterwards.
        gestureDetector = new GestureDetector(a, new CarouselFlingDetector(this, sceneWidth));

        // Get the model-space rays through the top and bottom of the visible band.
        float k = (1.0f - visibleFraction) / 2f;
        Vector3 zenNDC = new Vector3();
        Vector3 nadirNDC = new Vector3();
        Vector3 tmpV = new Vector3();
        Vector3 zen3D = zenNDC;
        Vector3 nadir3D = nadirNDC;
        float sx = sceneWidth * 0.5f;
        scene.unproject(sx, k * sceneHeight, zen3D, tmpV);
        scene.unproject(sx, (1f - k) * sceneHeight, nadir3D, tmpV);

        // Pull the camera back so that the band spans the carousel height.
        float theta = (float) Math.acos(zen3D.dot(nadir3D));
        float halfZenithAngle = theta / 2f;
        float camDistZenith = 825f / (float) Math.sin(halfZenithAngle);
        Vector3 zen = new Vector3(zen3D);
        zen.scale(camDistZenith);
        Vector3 nadir = new Vector3(nadir3D);
        nadir.scale(camDistZenith);

        // Camera center is midway; camera distance is center-to-origin distance
        cameraCenter = new Vector3();
        cameraCenter.lerp(zen, nadir, 0.5f);
        cameraCenter.addInto(tmpV, cameraCenter);
        cameraDistance = cameraCenter.distance(tmpV);

        // The closest a slot's camera gets when zoomed; slotScale blends between this and
        // cameraDistance.
        minCameraDistance = cameraDistance / zoomFactor;

        Vector3 left3D = new Vector3();
        Vector3 right3D = new Vector3();
        float sy = sceneHeight * 0.5f;
        // These calls pass 0 or sceneWidth and sy as the screen coordinates, taking the rays
        // through the left and right edges at mid-height.
        scene.unproject(0f, sy, left3D, tmpV);
        scene.unproject(sceneWidth, sy, right3D, tmpV);

        // The arccos gives the horizontal view angle in radians, and the constant turns it into
        // the degrees taken by one slot.
        slotAngleDegrees = (float) Math.acos(left3D.dot(right3D)) * 14.323945f;

        // Only logs; a value outside 4..65 degrees or NaN does not stop construction.
        log.assertFalse(slotAngleDegrees < 4f || slotAngleDegrees > 65f || Float.isNaN(slotAngleDegrees), "slotAngleDegrees ", slotAngleDegrees, "initial sceneCarousel view ", sceneWidth, "x", sceneHeight);

        Shape bg = Shape.createTextured(
                "slot background",
                TextureBinding.fromFile(slotBackgroundTexture), 1.0f, 1.0f, 1.0f);
        Shape l = Shape.createTextured(
                "slot locked",
                TextureBinding.fromFile(slotLockedTexture), 1.0f, 1.0f, 1.0f);
        Shape s = Shape.createTextured(
                "slot sale",
                TextureBinding.fromFile(slotSaleTexture), 1.0f, 1.0f, 1.0f);
        Shape ap = Shape.createTextured(
                "slot background",
                TextureBinding.fromFile(slotBorderTexture), 1.0f, 1.0f, 1.0f);

        // Four (s, t) pairs, with t only reaching 0.71875 of the texture height, so each quad
        // shows just that top part of its texture.
        float[] backgroundCoords = new float[8];
        float v = 0.71875f;

        backgroundCoords[0] = 0f;
        backgroundCoords[1] = v;
        backgroundCoords[2] = 0f;
        backgroundCoords[3] = 0f;
        backgroundCoords[4] = 1.0f;
        backgroundCoords[5] = v;
        backgroundCoords[6] = 1.0f;
        backgroundCoords[7] = 0f;

        // All four sprites share one 1147.826 × 1650 quad shape and differ only in texture.
        backgroundSprite = Map3D.createQuad(carouselWidth, 1650, bg, backgroundCoords);
        lockedSprite = Map3D.createQuad(carouselWidth, 1650, l, backgroundCoords);
        saleSprite = Map3D.createQuad(carouselWidth, 1650, s, backgroundCoords);
        emptySprite = Map3D.createQuad(carouselWidth, 1650, ap, backgroundCoords);

        // Six slots are enough for the five items around the centre plus one more that is paged in
        // while shifting.
        int nSlots = 6;
        ArrayList<WheelSlotItem> tempSlots = new ArrayList<WheelSlotItem>(nSlots);
        for (int i = 0; i < nSlots; i++) {
            tempSlots.add(new WheelSlotItem(this, a));
        }
        slots = Collections.unmodifiableList(tempSlots);
        // Needs slots to exist, so it must come after the pool is built.
        resetSelection();
    }

    /**
     * Set by draw to the pushed model matrix; touch handling uses it, so touches before the first
     * draw are dropped.
     */
    private Bone cameraMatrix;
    private float startTime;


    public void setItemSelectListener(ProductSelectListener cb) {
        selectListener = cb;
    }

    public void setCarouselListener(ItemReadyListener listener) {
        carouselListener = listener;
    }

    public void setSlotListener(ModelDrawer listener) {
        slotListener = listener;
    }


    // When false, slots keep the full camera distance regardless of their offset from center.
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * When true, draw resets startTime every frame.
     */
    public void setForceRedraw(boolean forceRedraw) {
        this.forceRedraw = forceRedraw;
    }


    int focusIndex;
    float wheelRotation;           // wheel is at rest when rotation is integral (starting at 0)
    /**
     * Item index now centred, which alignSlots moves toward Math.round(wheelRotation) in steps of
     * one.
     */
    int selectedSlotIndex;
    float subSlotOffset = 0;       // <= ±0.5

    // Item index to settle on after a click or scrollToItem; otherwise -1.
    private int snapTargetIndex = -1;

    private Vector3 startTouchVector; // when isDragging, holds starting touch vector
    private float dragStartRotation;  // when isDragging, holds rotation at start
    private boolean isDragging = false;   // Whether carousel is moving in response to drag gesture


    boolean animate = true;
    private boolean forceRedraw = false;

    private float settleStartTime;
    /**
     * Computed on the first settle frame and kept until settleStartTime is reset to 0.
     */
    private float settleSpeed;        // slots per second

    /**
     * Written by CarouselFlingDetector; a flingStartTime of 0 means no fling is running.
     */
    float flingStartTime;
    float flingVelocity;
    float flingStartRotation;

    private final List<WheelSlotItem> slots;


    private Bone modelMatrix = new Bone();

    /**
     * Centres the focus item if the list holds it. Otherwise it picks index 1 for fewer than 5
     * items and 2 for more, capped at the last index: 3 items give 1, 1 item gives 0, 10 items
     * give 2.
     */
    public void resetSelection() {

        // Find the current focus item within the filtered items
        focusIndex = items.indexOf(focusItem);

        if (focusIndex != -1) {
            wheelRotation = focusIndex;
            selectedSlotIndex = focusIndex;
        } else {
            selectedSlotIndex = Math.min(items.size() < 5 ? 1 : 2, items.size() - 1);
            wheelRotation = selectedSlotIndex;
        }

        // Free up all slots
        for (int i = 0, n = slots.size(); i < n; i++) {
            slots.get(i).itemIndex = -1;
        }

        // Assign slots to the items within 2 of the center index
        for (int i = -2; i <= 2; i++) {
            int index = selectedSlotIndex + i;
            if (isValidIndex(index)) {
                findEmptySlot().setItemIndex(index);
            }
        }
    }


    public void refresh() {
        for (int i = 0, count = slots.size(); i < count; i++)
            slots.get(i).refresh();
    }

    @Override
    public void setVisible(boolean flag) {
        super.setVisible(flag);
        // Stops any playing hold sounds when the wheel is hidden.
        if (!flag) releaseHold();
        // restart the intro animation on the next draw
        startTime = 0;
    }

    public void destroy() {
        releaseHold();
    }


    private boolean hasSelection = false;
    private EffectBase hold = null;


    /**
     * Fires the listener only on a change between moving and at rest, so a still wheel reports its
     * item once, not every frame.
     */
    private void updateSelection(boolean centered) {
        boolean changed = hasSelection != centered;
        hasSelection = centered;
        WheelSlotItem slot = findSlotForItem(selectedSlotIndex);
        if (changed) {
            if (hasSelection) {
                if (carouselListener != null)
                    carouselListener.onItemReady(items.get(selectedSlotIndex));
                // The centred item's slot supplies the effect whose sounds play while the item
                // stays centred.
                acquireHold(slot.attachment);
            } else {
                if (carouselListener != null)
                    carouselListener.onItemCleared();
                releaseHold();
            }
        }
    }


    /**
     * Only the blue theme plays hold sounds. Any earlier hold is stopped first, so only one plays
     * at a time.
     */
    private void acquireHold(EffectBase h) {

        if (!brownTheme) {
            releaseHold();
            if (h != null) {
                h.playSounds();
                hold = h;
            }
        }
    }

    private void releaseHold() {
        if (hold != null)
            hold.stopSounds();
        hold = null;
    }


    private final Vector3 cameraOffset = new Vector3();


    /**
     * Per frame, it copies the caller's view transform into the wheel's own scene, advances a
     * fling or settle unless dragging, pages slots to match the new rotation, adds the intro
     * slide, and draws each slot under the pushed transforms.
     */
    public void draw(GameClock clock) {

        if (!isVisible()) return;

        log.errorIf(items.isEmpty(), "draw with empty items");

        Bone modelMatrix = this.modelMatrix;
        clock.copyViewTransformTo(modelMatrix);
        scene.setViewTransform(modelMatrix);

        scene.setScale(clock.getScale());

        // clear only the depth buffer
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);

        // A model stack left deep by an earlier frame is reset, so the two pushes below start from
        // world coordinates.
        if (!scene.isModelStackRoot()) {
            log.error("Expected world coordinates; clearing model stack (probably due to prior GL exception)");
            scene.resetModelStack();
        }

        modelMatrix = this.modelMatrix;

        scene.copyViewTransformTo(modelMatrix);

        scene.pushTransform(modelMatrix);
        cameraMatrix = modelMatrix;

        setScene(scene);

        boolean animating = isDragging;

        // Dragging sets wheelRotation from the touch itself, so fling and settle only run while no
        // finger holds the wheel.
        if (!isDragging)
            animating |= updateSpin();

        // Assign slots to items based on the current wheelRotation.
        alignSlots();

        cameraOffset.set(0, 0, 0);

        // A zero startTime, set by setVisible, starts the 0.70 s intro from the current time.
        if (startTime == 0 || forceRedraw)
            startTime = getElapsedSeconds();
        float t = startTime;
        t = (getElapsedSeconds() - t) / 0.70f;
        t = AnimSet.easeInOutSine(t);
        // Slide the carousel up into place during the intro animation
        if (t < 1) {
            // The wheel starts 2400 units below its place and slides up; an eased t of 0.5 leaves
            // it 1200 units low.
            Vector3 translation = new Vector3(0, -2400f, 0);
            translation.scale(1 - t);
            cameraOffset.addInto(translation, cameraOffset);
            animating |= true;
        }

        // Still counts as at rest only when there is no drag, spin or intro, which is when the
        // centred item is reported ready.
        updateSelection(!animating);


        scene.pushTranslation(cameraOffset);

        for (int i = 0, count = this.slots.size(); i < count; i++) {
            slots.get(i).draw(scene);
        }

        // The two pops match pushTranslation and the earlier pushTransform.
        scene.popModel();

        scene.popModel();
    }


    /**
     * Puts the touch's eye ray into the wheel's model space using the camera matrix from the last
     * draw; returns false, leaving the ray unusable, if either is missing.
     */
    private boolean computeModelRay(TouchEvent e, BonePose modelEyeRay) {
        if (!e.copyEyeRayTo(modelEyeRay)) {
            log.error("getModelSpaceEyeRay no eyeRay? ", e);
            return false;
        }
        Bone cm = cameraMatrix;
        if (cm == null) {
            log.error("getModelSpaceEyeRay no camera? ", e);
            return false;
        }
        Bone mm = new Bone();
        cm.relativeTo(mm);
        mm.transform(modelEyeRay, modelEyeRay);
        return true;
    }


    /**
     * A tap on the centred item selects it. A tap on another slot sets it as the snap target so
     * updateSpin turns the wheel there. A tap on no slot clears the target.
     */
    private void handleClick(TouchEvent e) {

        log.assertFalse(isDragging, "handleClick with isDragging ", isDragging);
        log.assertTrue(e.type == TouchEventType.CLICK || e.type == TouchEventType.DOUBLE_CLICK, "handleClick wrong event ", e);


        BonePose modelEyeRay = new BonePose();
        if (!computeModelRay(e, modelEyeRay)) {
            return;
        }

        WheelSlotItem touchedSlot = findTouchedSlot2(toCylinderPoint(modelEyeRay));

        if (touchedSlot == null) {
            snapTargetIndex = -1;
        } else if (touchedSlot.itemIndex == selectedSlotIndex) {
            if (selectListener != null) {
                log.debug("clicked; selecting item " + touchedSlot.itemIndex);
                selectListener.onItemSelected(items.get(touchedSlot.itemIndex));
            } else {
                log.debug("no callback registered, ignoring click on center item");
            }
        } else {
            // Stopping any fling and resetting settleStartTime makes the next frames settle toward
            // the new target.
            flingStartTime = 0;
            snapTargetIndex = touchedSlot.itemIndex; // this enables the spin
            settleStartTime = 0;              // restart settling
            log.debug("clicked; setting snapItemIndexTarget to " + touchedSlot.itemIndex);
        }
    }

    /**
     * Turns the wheel toward the item through the same settle path as a tap; an item not in the
     * list is only logged.
     */
    public void scrollToItem(NamedModel candidate) {
        int targetIndex = items.indexOf(candidate);
        if (targetIndex == -1) {
            log.error("scrollToItem did not find ", candidate);
        } else {
            flingStartTime = 0;
            snapTargetIndex = targetIndex;
            settleStartTime = 0;
            log.debug("scrollToItem setting snapItemIndexTarget to " + snapTargetIndex);
        }
    }

    /**
     * Turns a horizontal direction into slot units. With 20° per slot, a touch at 30° gives 1.5,
     * which hits a slot drawn at 1.3, since 0.2 < 0.3.
     */
    private WheelSlotItem findTouchedSlot2(Vector3 point) {

        double angle = Math.atan2(point.x, -point.z);
        float angleDegrees = (float) (angle * 57.29577951308232);
        // Convert to slot units
        float angleTdp = angleDegrees / slotAngleDegrees;


        log.debug("findTouchedSlot() angle " + angle + " = " + angleDegrees + " tdp " + angleTdp);

        for (int i = 0, count = slots.size(); i < count; i++) {
            WheelSlotItem slot = slots.get(i);
            if (slot.isEmpty()) continue;

            if (Math.abs(slot.getDrawnPosition() - angleTdp) < 0.3f) {
                log.debug("findTouchedSlot slot ", slot);
                return slot;
            }
        }
        return null;
    }

    /**
     * Advances a fling, or else settles toward the snap target or the nearest index. Returns
     * whether the wheel still counts as moving.
     */
    private boolean updateSpin() {
        boolean animating;

        if (flingStartTime != 0) {
            // Fling decelerates linearly until it stops or reaches an end of the wheel
            float t = getElapsedSeconds();
            t -= flingStartTime;
            float absVelocity = Math.abs(flingVelocity);
            // Speed drops by 25 slots per second each second, so a fling of 10 slots/s lasts 0.4
            // s.
            float dur = absVelocity / 25f;
            if (t > dur) {
                flingStartTime = 0;
            } else
                dur = t;
            // The distance covered is v·t − 12.5·t²: at v = 10 it is 1.5 slots after 0.2 s and 2
            // slots when it stops at 0.4 s.
            float progress = dur * (absVelocity - 25f * dur + absVelocity) / 2;
            float delta = wheelRotation = flingStartRotation + (flingVelocity > 0 ? progress : -progress);
            wheelRotation = clampRotation(wheelRotation);
            // A changed value means the wheel hit an end, which ends the fling at once.
            if (wheelRotation != delta) {
                flingStartTime = 0;
            }
            animating = true;
        } else {
            final float stopThreshold = 0.05f;
            float delta = fractionalOffset();
            float absDelta = Math.abs(delta);


            if (settleStartTime == 0) {
                settleStartTime = getElapsedSeconds();

                // The wheel covers the gap in about 0.2 s, but never slower than 2.5 slots/s: a
                // 0.3 gap gives 2.5, and a gap of 3 gives 15.
                settleSpeed = (absDelta > 0.5f) ? absDelta : 0.5f;
                settleSpeed /= 0.20f;

                // The first settle frame only records the time and speed; the wheel starts moving
                // on the next frame.
                animating = absDelta > stopThreshold;
            } else {
                float t = getElapsedSeconds();
                float step = (t - settleStartTime) * settleSpeed;
                settleStartTime = t;
                // The step is capped at the gap, so the wheel lands on the index and doesn't
                // overshoot.
                if (step > absDelta) step = absDelta;
                wheelRotation += (delta > 0) ? -step : step;
                animating = absDelta > stopThreshold;
            }
        }
        return animating;
    }

    /**
     * Distance from wheelRotation to the snap target if one is set, else to the nearest integer;
     * the result is at most ±0.5 only in the second case.
     */
    private float fractionalOffset() {
        int closestIndex = (snapTargetIndex != -1) ? snapTargetIndex : Math.round(wheelRotation);
        return wheelRotation - closestIndex;
    }


    @Override
    protected void onEvent(TouchEvent e) {
        switch (e.type) {
            case TOUCH_START:
            case TOUCH_UPDATE:
            case ZOOM_UPDATE:
                break;
            case ZOOM_START:
                log.debug("Got ZOOM_START, clearing isDragging");
                // A pinch drops any drag in progress without settling, so the next drag start
                // begins fresh.
                startTouchVector = null;
                isDragging = false;
                break;
            case DRAG_START:
                startTouchDrag(e);
                break;
            case DRAG_UPDATE:
            case DRAG_END:
                updateOrEndDrag(e);
                break;
            case CLICK:
            case DOUBLE_CLICK:
                handleClick(e);
                break;
            default:
                log.error("Unknown message ", e);
        }
    }


    /**
     * Helper function to translate an eye ray into a unit
     * direction in the horizontal plane.
     *
     * @param modelEyeRay Eye ray in model space.
     */
    private Vector3 toCylinderPoint(BonePose modelEyeRay) {
        Vector3 point = new Vector3(modelEyeRay.direction);
        point.y = 0; // project onto the horizontal plane
        point.normalize();
        return point;
    }


    /**
     * Records the horizontal touch direction and the rotation at the start. Later drag events
     * measure the angle from this direction.
     */
    private void startTouchDrag(TouchEvent e) {

        log.debug("startTouchDrag");

        // A second DRAG_START while dragging keeps the drag and re-bases it on the new pointer.
        if (startTouchVector != null) {
            log.debug("startTouchDrag with non-null startTouchCylinderIntersectUnit; assuming this is a multi-touch pointer-up");

            log.assertTrue(isDragging, "startTouchDrag non-null startTouchCylinderIntersectUnit and isDragging ", isDragging);
        } else {
            log.assertFalse(isDragging, "startTouchDrag with isDragging ", isDragging);
        }

        BonePose modelEyeRay = new BonePose();
        if (!computeModelRay(e, modelEyeRay)) {
            return;
        }

        startTouchVector = new Vector3(toCylinderPoint(modelEyeRay));
        dragStartRotation = wheelRotation;
        isDragging = true;
    }


    private void updateOrEndDrag(TouchEvent e) {

        log.assertNotNull(startTouchVector, "updateOrEndDrag with startTouchCylinderIntersectUnit ", startTouchVector);
        log.assertTrue(isDragging, "updateOrEndDrag with isDragging ", isDragging);


        BonePose modelEyeRay = new BonePose();
        if (!computeModelRay(e, modelEyeRay)) {
            return;
        }

        Vector3 unitCylinderIntersection = toCylinderPoint(modelEyeRay);
        // Only the upper end is clamped, because acos of a value just over 1 from rounding would
        // give NaN.
        float cos = startTouchVector.dot(unitCylinderIntersection);
        // Clamp due to rounding errors
        if (cos > 1f) cos = 1f;
        float dragDistance = (float) Math.acos(cos);
        // Moving the touch toward +x turns the wheel to lower indices, so the items follow the
        // finger.
        int dir = unitCylinderIntersection.x - startTouchVector.x > 0 ? -1 : 1;
        float angle = 57.29578f * dragDistance;
        angle *= dir;
        // A 10° drag with 20° per slot moves the wheel by 0.5 slot from where the drag started.
        float touchDelta = angle / slotAngleDegrees;
        float delta = dragStartRotation + touchDelta;
        delta = clampRotation(delta);
        wheelRotation = delta;
        log.errorIf(Float.isNaN(wheelRotation), "wheelRotation is NaN?");

        // Clearing the snap target and settle time lets updateSpin settle on the nearest index
        // after release.
        if (e.type == TouchEventType.DRAG_END) {
            log.debug("updateOrEndDrag DRAG_END");
            settleStartTime = 0;
            snapTargetIndex = -1;
            startTouchVector = null;
            isDragging = false;
        }
    }

    /**
     * Limits rotation to −0.49 .. size − 0.51, so Math.round stays within 0 .. size − 1. With 5
     * items this is −0.49 .. 4.49, which rounds to 0 .. 4.
     */
    private float clampRotation(float delta) {
        float edge0 = -0.49f;
        float edge1 = items.size() - 0.51f;
        if (delta < edge0) {
            delta = edge0;
        } else if (delta > edge1) {
            delta = edge1;
        }
        return delta;
    }


    // Camera distance for a slot, from the full distance at the center toward the closer zoomed distance.
    final float slotScale(float distanceToCenter) {
        float t = AnimSet.falloff(Math.abs(distanceToCenter));
        if (!animate)
            t = 1;
        return t * cameraDistance
                + (1 - t) * minCameraDistance;
    }


    /**
     * A slot 1.5 slots from the centre with 20° per slot is turned to −30°.
     */
    final float slotAngle(float distanceToCenter) {
        return -distanceToCenter * slotAngleDegrees;
    }


    private boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }


    /**
     * After the center index ticks up by 1, the new leading position must be filled.
     */
    private void shiftForward() {
        // Loads the item three past the centre if it has no slot, before moving the centre up by
        // one.
        int newIndex = selectedSlotIndex + 3;
        if (isValidIndex(newIndex)) {
            WheelSlotItem slot = findSlotForItem(newIndex);
            if (slot == null) {
                acquireSlotForward().setItemIndex(newIndex);
            }
        }
        selectedSlotIndex++;
    }

    /**
     * The mirror of shiftForward: loads the item three before the centre, evicting the highest
     * index if no slot is free.
     */
    private void shiftBackward() {
        int newIndex = selectedSlotIndex - 3;
        if (isValidIndex(newIndex)) {
            WheelSlotItem dormantSlot = findSlotForItem(newIndex);
            if (dormantSlot == null) {
                acquireSlotBackward().setItemIndex(newIndex);
            }
        }
        selectedSlotIndex--;
    }


    private WheelSlotItem findSlotForItem(int testIndex) {
        for (int i = 0, n = slots.size(); i < n; i++) {
            WheelSlotItem slot = slots.get(i);
            if (slot.itemIndex == testIndex) return slot;
        }
        return null;
    }


    /**
     * The number of slots remains fixed while items are paged in and out.
     */
    private WheelSlotItem findEmptySlot() {
        for (int i = 0, n = slots.size(); i < n; i++) {
            WheelSlotItem slot = slots.get(i);
            if (slot.isEmpty()) return slot;
        }
        return null;
    }

    /**
     * With no free slot, it evicts the lowest item index, the one furthest behind a forward move.
     */
    private WheelSlotItem acquireSlotForward() {
        WheelSlotItem slot = findEmptySlot();
        return (slot == null) ? findOldestSlot() : slot;
    }

    private WheelSlotItem acquireSlotBackward() {
        WheelSlotItem slot = findEmptySlot();
        return (slot == null) ? findFurthestSlot() : slot;
    }


    // Non-empty slot holding the lowest item index
    private WheelSlotItem findOldestSlot() {
        WheelSlotItem oldestSlot = null;
        for (int i = 0, n = slots.size(); i < n; i++) {
            WheelSlotItem slot = slots.get(i);
            // Skips empty slots and any slot whose index is not below the best found so far.
            if (slot.isEmpty() || oldestSlot != null && slot.itemIndex >= oldestSlot.itemIndex) continue;
            oldestSlot = slot;
        }
        return oldestSlot;
    }

    // Non-empty slot holding the highest item index
    private WheelSlotItem findFurthestSlot() {
        WheelSlotItem furthestSlot = null;
        for (int i = 0, n = slots.size(); i < n; i++) {
            WheelSlotItem slot = slots.get(i);
            if (slot.isEmpty() || furthestSlot != null && slot.itemIndex <= furthestSlot.itemIndex) continue;
            furthestSlot = slot;
        }
        return furthestSlot;
    }


    /**
     * Shifts one index at a time, so a fling or scroll across many items still pages each item
     * through the pool in order.
     */
    private void alignSlots() {
        int newSelectedItemIndex = Math.round(wheelRotation);
        subSlotOffset = wheelRotation - newSelectedItemIndex;
        while (newSelectedItemIndex > selectedSlotIndex)
            shiftForward();
        while (newSelectedItemIndex < selectedSlotIndex)
            shiftBackward();
        if (selectedSlotIndex != newSelectedItemIndex)
            log.warn("selectedSlotIndex != newSelectedItemIndex? " + selectedSlotIndex + " != " + newSelectedItemIndex);
    }


    /**
     * Must run on the GL thread. Unbinds the four shared sprites and has each slot update itself.
     */
    public void loadShaders() {
        log.expect(RenderNode.isGlThread(), "loadShaders not on GL thread");
        lockedSprite.unbind();
        backgroundSprite.unbind();
        saleSprite.unbind();
        emptySprite.unbind();
        for (int i = 0, count = slots.size(); i < count; i++) {
            slots.get(i).update();
        }
    }

}

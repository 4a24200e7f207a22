/*
 * Renders a 3D map with OpenGL ES and moves its camera through pinch zoom, drag panning and
 * animated zooms to the world, a map region or a castle. initMap sets up the water materials and
 * flags the initial camera. drawFrame then runs on the GL thread: it derives the zoom limits from
 * the viewport, places the camera, drains touch events queued by MapMessageHandler, and draws the
 * map, castles and buttons. Camera state (cameraStart/cameraCurrent, eyeStart/eyeCurrent) is
 * shared between gesture handling and the zoom animator, and the public zoom calls and the frame's
 * event loop both hold the object lock while they touch it. Results go back to the BattleReceiver
 * as numbered messages.
 */
package unnamed;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Debug;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.activity.MapLevel;
import com.garvinex.swords.activity.SwMap3D;
import com.garvinex.swords.views.Sw3DButton;
import com.garvinex.swords.views.SwFPSView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapRenderer extends BaseRenderer {
    /**
     * Package-visible so MapMessageHandler logs through the same logger.
     */
    static final Logger log = new Logger(MapRenderer.class);

    private SwMap3D map;

    /**
     * Static, so the texture format test runs on the first drawn frame of the first renderer only,
     * not once per instance.
     */
    private static boolean sceneInitialized = false;

    /**
     * Created lazily on the first frame; it fades the clear color from black to fogColor.
     */
    private ColorTween backgroundFill = null;

    /**
     * Ground-plane point under the finger when the drag began, together with the viewport snapshot
     * used to project every later drag position; both are cleared at DRAG_END.
     */
    private Vector3 dragStartPoint;
    private RenderStateCopy dragStartProjection;
    private boolean todoWarning = false;

    /**
     * Set by initMap and consumed by the next frame that has map data, which snaps the camera to
     * the zoomed-out view.
     */
    private boolean initialCameraPending = false;

    /**
     * Pose captured when a gesture or animation begins; zoom and drag compute each update from it
     * rather than from the previous frame.
     */
    private Bone cameraStart = new Bone();
    /**
     * Pose applied to the scene every frame; null until setInitialCamera runs.
     */
    private Bone cameraCurrent;

    /**
     * Target pose of an animated zoom to WORLD.
     */
    private Bone worldCamera = new Bone();
    /**
     * Point the camera looks toward; updateCameraAngle tilts cameraCurrent at it.
     */
    private Vector3 eyeCurrent = new Vector3();

    private Vector3 eyeStart = new Vector3();
    private Vector3 eyeAnimTarget = new Vector3();

    /**
     * Which level the running zoom animation targets; handed back to the listener when the
     * animation ends.
     */
    private SceneBundle animatedZoomInfo;

    /**
     * Target pose for castle and region zooms and for pinch zoom-in, rewritten by zoomToCastle,
     * zoomToMap and ZOOM_START.
     */
    private Bone castleCamera = new Bone();
    private Sw3DButton castleButton;
    private Sw3DButton spinButton;

    /**
     * Cleared whenever a viewport is applied, so updateZoomPoints recomputes the limits on the
     * next frame.
     */
    private boolean zoomPointsValid = false;
    /**
     * True when the last zoom points came from a landscape viewport; setSurfaceDimensions2 then
     * ignores portrait viewports.
     */
    private boolean zoomLandscape = false;

    private Vector3 cameraOffsetStart = new Vector3();
    /**
     * Runs from 0 to 1 during animated zooms; updateAnimatedZoom eases its value.
     */
    private FloatTween animator = new FloatTween();

    /**
     * True means there is nothing to report; requestRenderDone clears it, and the next drawn frame
     * sends the delayed render-done message and sets it again.
     */
    private boolean renderDonePending = true;

    private static final ColorTween fogColor = new ColorTween(0x6ca6cf);
    private static final ColorTween black = new ColorTween(0,0,0);
    private static final ResourceSource waterTexture = new ResourceSource("assets:maps/3d/waves_multi_channel.png");

    /**
     * Must be assigned before the first frame with map data, since drawFrame calls postFrameTick
     * on it without a null check.
     */
    public SwFPSView fpsView;

    private BattleReceiver listener;

    /**
     * Creates the scene the renderer draws into; setListener can replace the receiver later.
     */
    public MapRenderer(BattleReceiver listener){
        scene = new GameClock();
        this.listener = listener;
    }

    public void setListener(BattleReceiver newListener){
        listener = newListener;
    }

    /**
     * Must run before frames can draw, since drawFrame reads map.getMapData(). With a debugger
     * attached it leaves readiness unset, so rendering waits until setReadyToRender is called some
     * other way.
     */
    public void initMap(SwMap3D view, CastleSet mapData){
        log.debug("initMap");
        map = view;
        setupWaterGroups(mapData);
        initialCameraPending = true;
        if (!isDebuggerAttached()) {
            setReadyToRender();
        }
    }

    private boolean isDebuggerAttached(){
        return Debug.isDebuggerConnected();
    }

    public void setButtonModel(Sw3DButton button, RenderNode model){
        // Same model distance as the spin button.
        button.setModelDistance(10.45f);
        button.setModel(model);
        castleButton = button;
    }

    public void setSpinButton(Sw3DButton button){
        spinButton = button;
        button.setModelDistance(10.45f);
        button.setModel(new SpiritRing(1f, new Vector3(), false));
        button.setSpinStyle(SpinMode.X90);
    }

    /**
     * Land groups get a texture shrink policy chosen by the low-memory mode. Every group whose
     * material name contains "water" then receives one shared procedural water material, built
     * from the last land group's material and texture.
     */
    private void setupWaterGroups(CastleSet mapData){
        Bounds mapBounds = new Bounds();
        mapData.getMap().accumulateBounds(mapBounds);
        // Inverse of the larger horizontal extent: a map 200 wide and 150 deep gives 1/200 =
        // 0.005, used below as the water's bend period.
        float metersPerUv = 1f / Math.max(mapBounds.getWidth(), mapBounds.getDepth());

        // The full policy stays in effect when automatic low-memory handling is switched off.
        ShrinkPolicy raftMode = ShrinkPolicy.AUTO_SHRINK_FULL_INDEPENDENT;
        if (!StringUtil.isNoAutoLowMemory()){
            switch (StringUtil.getLowMemoryMode2()){
            case NORMAL:
                raftMode = ShrinkPolicy.AUTO_SHRINK_FULL_INDEPENDENT;
                break;

            case LOW:
                raftMode = ShrinkPolicy.AUTO_SHRINK_HALF_INDEPENDENT;
                break;

            case PATHETIC:
                raftMode = ShrinkPolicy.AUTO_SHRINK_QUARTER_INDEPENDENT;
                break;

            default:
                log.fail("TODO memory mode");
            }
        }

        SwMeshGroup mat = null;
        TextureBinding matTexture = null;
        // After this loop, mat and matTexture hold the last matching land group; the water
        // material below is derived from them.
        Iterator<SwMeshGroup> groupIt = findGroupsByName(mapData, "land").iterator();
        while (groupIt.hasNext()){
            mat = groupIt.next();
            mat.material.alphaTest = false;
            matTexture = mat.material.getTexture();
            matTexture.setShrinkPolicy(raftMode);
        }

        // If the registry holds an Integer under this key, it is passed on to the listener as
        // message 7.
        Object speedVal = Registry.get(7984034911077882134L);
        if(speedVal instanceof Integer){
            int speedNum = (Integer)speedVal;
            listener.send(7, speedNum, null);
        }

        // Scroll rates of equal size and opposite sign for U and V.
        float scrollU = -0.01f * 1f;
        float scrollV = 0.01f;
        float bendPeriodMeters = metersPerUv;
        ColorTween tint = new ColorTween(1,1,1);
        TextureBinding water = TextureBinding.fromFile(waterTexture);
        // The water texture keeps the full-size policy whatever the memory mode is.
        water.setShrinkPolicy(ShrinkPolicy.AUTO_SHRINK_FULL_INDEPENDENT);
        Shape waterShape = ProceduralMaterial.createProcedural2(mat.material, Procedure.WATER, matTexture, water, tint, scrollU, scrollV, bendPeriodMeters);
        groupIt = findGroupsByName(mapData, "water").iterator();
        while (groupIt.hasNext()){
            mat = groupIt.next();
            // Every water group shares this one Shape instance.
            mat.material = waterShape;
        }
    }

    /**
     * Case-insensitive substring match on material names, lowercased with the US locale; "land"
     * also matches a name like "Island". Asserts that at least one group matched.
     */
    private ArrayList<SwMeshGroup> findGroupsByName(CastleSet mapData, String match){
        ArrayList<SwMeshGroup> matches = new ArrayList<SwMeshGroup>();
        for (SwMeshGroup grp: mapData.getMap().getGroups()){
            if (StringUtil.toLowerCaseUs(grp.material.name).contains(StringUtil.toLowerCaseUs(match))){
                matches.add(grp);
            }
        }
        log.assertTrue(matches.size() > 0, "findGroups ", match, " no match");
        return matches;
    }

    /**
     * Arms the one-shot render-done notification sent from drawFrame.
     */
    public void requestRenderDone(){
        log.debug("requestRenderDoneMessage");
        renderDonePending = false;
    }

    /**
     * Dropping the buttons makes drawFrame skip drawing them.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        castleButton = null;
        spinButton = null;
    }

    /**
     * Runs on every frame with map data; it logs only when the refresh takes more than 100 ms.
     */
    private void loadTextures(CastleSet mapData){
        long startRun = SystemClock.uptimeMillis();
        mapData.getMap().refreshTextures();
        long dt = SystemClock.uptimeMillis() - startRun;
        if (dt > 100){
            log.debug("loadTextures in ", dt, " ms");
        }
    }

    private GameClock zoomPoints;
    private Vector3 zoomedOutEye;
    private Bone zoomedOutCamera;
    private Bone zoomedInCamera;
    private Vector3 cameraOffset = new Vector3();

    /**
     * Runs on the GL thread and is cached by zoomPointsValid until the viewport changes. A copy of
     * the scene with an identity view is unprojected just past the left and right screen edges at
     * mid-height. The angle between the two directions tells how far away the map width fills the
     * screen, which defines zoomedOutCamera; zoomedInCamera sits 20% of the way there from the
     * eye. Both are pitched -90 degrees about X.
     */
    private void updateZoomPoints(CastleSet mapData){
        log.checkTrue(RenderNode.isGlThread(), "Not GL");
        if (zoomPointsValid){
            return;
        }
        // Play around with a scene camera to find the scene points that we want
        GameClock fakeWorldScene = new GameClock(scene);
        fakeWorldScene.setViewTransform(Bone.IDENTITY);

        // Use the fake camera to find the eye position for the scene we want
        // to zoom out to.
        zoomPoints = fakeWorldScene;
        log.debug("updateMapZoomPoints ", zoomPoints.getViewportWidth(), "x", zoomPoints.getViewportHeight());

        Bounds bounds = new Bounds();
        mapData.getMap().accumulateBounds(bounds);
        Vector3 boundsMin = bounds.min;
        Vector3 boundsMax = bounds.max;

        float worldWidth = bounds.getWidth();
        float centerY = 0.5f * zoomPoints.getViewportHeight();
        Vector3 farLeft = new Vector3();
        Vector3 farRight = new Vector3();
        Vector3 eyeBegin = new Vector3();
        zoomPoints.unproject(-1, centerY, farLeft, eyeBegin);
        zoomPoints.unproject(zoomPoints.getViewportWidth() + 1, centerY, farRight, eyeBegin);
        // Half the angle between the edge directions; e.g. directions 60 degrees apart give 30
        // degrees, sin 0.5, so a 100-wide map needs a distance of 50 / 0.5 = 100 along each
        // direction.
        float halfAlpha = (float) Math.acos(farLeft.dot(farRight)) * 0.5f;
        float widthHalf = 0.5f * worldWidth;
        float halfDiagonal = widthHalf / (float) Math.sin(halfAlpha);
        Vector3 topLeft = new Vector3(farLeft);
        topLeft.scale(halfDiagonal);
        Vector3 bottomRight = new Vector3(farRight);
        bottomRight.scale(halfDiagonal);
        Vector3 zoomedOutPos = new Vector3();
        // The midpoint of the two scaled directions lies on the view axis; its z is the depth at
        // which the full width just fits.
        zoomedOutPos.lerp(topLeft, bottomRight, 0.5f);

        zoomedOutCamera = new Bone();
        zoomedOutCamera.rotation.copyFrom(Quaternion.ROT_X_NEG_90);
        // The camera height is that depth negated, placed over the origin.
        zoomedOutCamera.translation.set(0, -zoomedOutPos.z, 0);
        log.debug("zoomedOutEye ", zoomedOutPos, ", cameraZoomedOut ", zoomedOutCamera);

        // Ground point (y 0) under the zoomed-out camera.
        zoomedOutEye = new Vector3(zoomedOutCamera.translation.x, 0, zoomedOutCamera.translation.z);

        Vector3 zoomedInPos = new Vector3();
        // E.g. eye at the origin and zoomedOutPos.z -100 give zoomedInPos.z -20, so the zoomed-in
        // camera sits at height 20.
        zoomedInPos.lerp(eyeBegin, zoomedOutPos, 0.2f);

        zoomedInCamera = new Bone();
        zoomedInCamera.rotation.copyFrom(Quaternion.ROT_X_NEG_90);
        zoomedInCamera.translation.set(0, -zoomedInPos.z, 0);

        log.debug("zoomedInEye ", zoomedInPos, ", cameraZoomedIn ", zoomedInCamera);

        final float ZOOM_Z_SUPPORT = 100;
        final float CAMERA_NEAR = 0.5f;
        float cameraMin = -zoomedInPos.z - boundsMax.y;
        float cameraMax = -zoomedOutPos.z + boundsMin.y;
        // Keeps the zoom range within the near plane 0.5 and far plane 100 that applyViewport
        // passes to setFrustum.
        log.assertFalse(cameraMin < CAMERA_NEAR, "minZ ", cameraMin, " < ", CAMERA_NEAR);
        log.assertFalse(cameraMax > ZOOM_Z_SUPPORT, "maxZ ", cameraMax, " > ", ZOOM_Z_SUPPORT);
        float centerX = 0.5f * (boundsMax.x + boundsMin.x);
        float centerZ = 0.5f * (boundsMax.y + boundsMin.y);
        cameraOffset.x = centerX;
        cameraOffset.z = centerZ;
        cameraOffset.y = -zoomedOutPos.z;

        // Recorded so setSurfaceDimensions2 can keep these points when a portrait viewport arrives
        // later.
        zoomLandscape = zoomPoints.getViewportWidth() >= zoomPoints.getViewportHeight();
        zoomPointsValid = true;
    }

    /**
     * Starts fully zoomed out at level 1; cameraCurrent is a copy, so later edits leave
     * zoomedOutCamera untouched.
     */
    private void setInitialCamera(){
        log.debug("setInitialCamera");
        zoomLevel = 1;
        cameraCurrent = new Bone(zoomedOutCamera);
        eyeCurrent.copyFrom(zoomedOutEye);
    }

    /**
     * Same ray-angle method as updateZoomPoints, applied to a region. It fits the width with
     * horizontal samples at mid-height and the depth with vertical samples at mid-width, then
     * keeps the larger distance so the whole region shows. safeBorderPixels is negative, so on a
     * 1000-pixel-high viewport the horizontal samples sit at x 70 and width - 70.
     */
    private Vector3 computeZoomOutOffset(Bounds bounds, GameClock zoomoutScene) {
        // Eye offset at which the region fits into the viewport with a small margin.
        float safeBorderPixels = -(scene.getViewportHeight() * 0.07f);

        Vector3 corner1 = new Vector3();
        Vector3 corner2 = new Vector3();
        Vector3 ignore = new Vector3();
        float centerY = 0.5f * scene.getViewportHeight();
        float regionWidth = bounds.getWidth();
        float regionHeight = bounds.getDepth();
        zoomoutScene.unproject(-safeBorderPixels, centerY, corner1, ignore);
        zoomoutScene.unproject(scene.getViewportWidth() + safeBorderPixels, centerY, corner2, ignore);
        float halfAlpha = (float) Math.acos(corner1.dot(corner2)) * 0.5f;
        float widthHalf = 0.5f * regionWidth;
        float distanceFit = widthHalf / (float) Math.sin(halfAlpha);

        float centerX = 0.5f * scene.getViewportWidth();
        zoomoutScene.unproject(centerX, -safeBorderPixels, corner1, ignore);
        zoomoutScene.unproject(centerX, safeBorderPixels + (scene.getViewportHeight() + safeBorderPixels), corner2, ignore);
        halfAlpha = (float) Math.acos(corner1.dot(corner2)) * 0.5f;
        float heightHalf = 0.5f * regionHeight;
        float distanceFitHeight = heightHalf / (float) Math.sin(halfAlpha);
        // Written as a negated comparison, so a NaN width distance also falls back to the height
        // distance.
        if (!(distanceFit > distanceFitHeight)){
            distanceFit = distanceFitHeight;
        }

        Vector3 topLeft = new Vector3(corner1);
        topLeft.scale(distanceFit);
        Vector3 bottomRight = new Vector3(corner2);
        bottomRight.scale(distanceFit);

        // Midpoint of the two scaled directions, in the zoom-out scene's view space.
        Vector3 regionOffset = new Vector3();
        regionOffset.lerp(topLeft, bottomRight, 0.5f);
        return regionOffset;
    }


    /**
     * Needs zoomPoints from updateZoomPoints. Places a camera pitched -90 degrees about X over the
     * region center, shifted by the fit offset, then clamps it to the map when map data exists.
     */
    private Bone computeRegionCamera(Bounds region){
        log.assertNotNull(zoomPoints, "computeRegionCamera without zoomOutScene");
        GameClock zoomoutScene = zoomPoints;
        Vector3 rawRegionCenter = region.getCenter();

        Vector3 offset = computeZoomOutOffset(region, zoomoutScene);

        Bone castleCamera = new Bone();
        castleCamera.rotation.copyFrom(Quaternion.ROT_X_NEG_90);
        castleCamera.translation.set(rawRegionCenter.x + offset.x, -offset.z, rawRegionCenter.z + offset.y);

        CastleSet mapData = map.getMapData();
        if (mapData != null){
            limitCameraDrag(mapData, castleCamera);
        }

        return castleCamera;
    }

    private TouchController touchSurface;

    /**
     * Must be set before frames draw, since drawFrame enables and disables it. Its messages reach
     * eventQueue through a new MapMessageHandler.
     */
    public void setTouchSurface(TouchController newSurface){
        this.touchSurface = newSurface;
        touchSurface.setHandler(new MapMessageHandler(this));
    }

    /**
     * Maps a screen point to the ground-plane point seen through it in the given viewport
     * snapshot.
     */
    private Vector3 projectScreenPoint(RenderStateCopy scene, float x, float y){
        BonePose eyeRay = new BonePose();
        scene.unprojectRay(x, y, eyeRay);

        return unprojectToPlane(eyeRay);
    }

    private Vector3 unprojectToPlane(BonePose eyeRay){
        // Solve for "w" in: eyeRay.origin + w * eyeRay.direction lying on the Y = 0 plane.
        float w = -eyeRay.origin.y / eyeRay.direction.y;
        log.assertTrue(w >= 0, "bad w ", w);

        Vector3 result = eyeRay.pointAt(w, new Vector3());
        return result;
    }

    /**
     * Runs from 1 when fully zoomed out to 5 when fully zoomed in.
     */
    private float zoomLevel = 1;

    public MapLevel currentMode(){
        // E.g. 4.5 gives CASTLE, 1.5 gives WORLD and 3 gives MAP.
        return zoomLevel > 4.2f ? MapLevel.CASTLE : (zoomLevel < 1.8f ? MapLevel.WORLD : MapLevel.MAP);
    }

    /**
     * The zoomed-in height is the lower bound and the zoomed-out height the upper; with 20 and
     * 100, an input of 120 returns 100.
     */
    private float clampZoom(float y){
        if (y < zoomedInCamera.translation.y){
            return zoomedInCamera.translation.y;
        } else if (y > zoomedOutCamera.translation.y){
            return zoomedOutCamera.translation.y;
        } else {
            return y;
        }
    }

    /**
     * The start height is divided by ratio and then clamped. Below 1, the camera moves toward
     * zoomedOutCamera and the eye toward zoomedOutEye by the fraction w of the remaining span.
     * Otherwise the camera moves toward castleCamera, set at ZOOM_START, and the eye stays put.
     * E.g. start height 60, zoomed-out height 100 and ratio 0.75 give y 80 and w 20/40 = 0.5.
     */
    private void updatePinchZoom(float ratio){
        final boolean debugLog = true;

        float y = clampZoom(ratio(cameraStart.translation.y, ratio));

        if (ratio < 1){
            float dzoomOut = zoomedOutCamera.translation.y - cameraStart.translation.y;
            // Skips the division when the camera already starts within 0.01 of fully zoomed out.
            if (dzoomOut > 0.01f){
                float w = (y - cameraStart.translation.y) / dzoomOut;
                if (debugLog){
                    log.assertTrue(w >= 0 && w <= 1, "w out of range ", w, ", ratio ", ratio);
                }
                eyeCurrent.lerp(eyeStart, zoomedOutEye, w);
                cameraCurrent.interpolate(cameraStart, zoomedOutCamera, w);
            } else {
                // Started at max zoom out
                eyeCurrent.copyFrom(eyeStart);
                cameraCurrent.set(cameraStart);
            }
            // Interpolating the whole pose should land exactly on the clamped height; a gap over
            // 0.001 is logged.
            if (Math.abs(cameraCurrent.translation.y - y) > 0.001){
                log.warn("updatePinchZoom y discrepancy ", y, " vs ", cameraCurrent);
            }
        } else {
            float dzoomIn = cameraStart.translation.y - castleCamera.translation.y;
            if (dzoomIn > 0.01f){
                float w = (cameraStart.translation.y - y) / dzoomIn;
                w = StringUtil.snapToUnit(w, 1e-6);
                if (debugLog){
                    log.assertTrue(w >= 0 && w <= 1, "w out of range ", w, ", ratio ", ratio, ", y ", y, ", cameraStart.position.y ", cameraStart.translation.y, ", dZoomIn ", dzoomIn);
                }
                eyeCurrent.copyFrom(eyeStart);
                cameraCurrent.interpolate(cameraStart, castleCamera, w);
            } else {
                // Started at max zoomed in
                eyeCurrent.copyFrom(eyeStart);
                cameraCurrent.set(cameraStart);
            }
        }
        updateCameraAngle();
        // Recomputed from the resulting height, so currentMode follows the pinch.
        zoomLevel = zoomLevelFor(cameraCurrent.translation.y);
        float ZOOM_ERR_MARGIN = 0.001f;
        if (debugLog){
            log.assertTrue(zoomLevel >= (1 - ZOOM_ERR_MARGIN) && zoomLevel <= (5 + ZOOM_ERR_MARGIN), "zoom out of range ", zoomLevel);
        }
    }

    /**
     * Advances the animator one frame and eases its value with a sine curve. Eye and camera are
     * blended from their start toward the target, worldCamera for WORLD and castleCamera
     * otherwise. When the animator stops, message 2 carries the SceneBundle. Returns whether the
     * animation is still running.
     */
    private boolean updateAnimatedZoom(){
        log.assertNotNull(animatedZoomInfo, "updateAnimatedZoom with null animatedZoomInfo");
        boolean animating = animator.advance(scene);
        final float w = AnimSet.easeInOutSine(animator.value);

        eyeCurrent.lerp(eyeStart, eyeAnimTarget, w);

        Bone target = animatedZoomInfo.view == MapLevel.WORLD ? worldCamera : castleCamera;
        cameraCurrent.interpolate(cameraStart, target, w);
        updateCameraAngle();
        zoomLevel = zoomLevelFor(cameraCurrent.translation.y);
        if (!animating){
            listener.send(2, 0, animatedZoomInfo);
        }
        return animating;
    }

    /**
     * Builds a projection from newCamera and projects the left and right edges and two vertical
     * samples at mid-width onto the ground. It then shifts newCamera in place along X and Z so
     * those points stay inside the map bounds. Outside castle mode the vertical samples sit one
     * pixel beyond the top and bottom. In castle mode they sit at 0.12·H and H + 0.04·H, e.g. 120
     * and 1040 for H = 1000.
     */
    private void limitCameraDrag(CastleSet mapData, Bone newCamera){
        log.assertNotNull(zoomPoints, "limitCameraDrag with no zoomOutScene");
        GameClock newProjection = new GameClock(zoomPoints);
        newProjection.setViewTransform(newCamera);
        RenderStateCopy hitProjection = new RenderStateCopy(newProjection);
        hitProjection.snapshot(newProjection);

        boolean castleMode = currentMode() == MapLevel.CASTLE;
        float mapTop = castleMode ? -0.04f * newProjection.getViewportHeight() : -1;
        float mapBottom = castleMode ? 0.12f * newProjection.getViewportHeight() : -1;

        Vector3 leftProject = projectScreenPoint(hitProjection, -1, 0);
        Vector3 rightProject = projectScreenPoint(hitProjection, newProjection.getViewportWidth() - -1, 0);
        Vector3 topProject = projectScreenPoint(hitProjection, 0.5f * newProjection.getViewportWidth(), mapBottom);
        Vector3 bottomProject = projectScreenPoint(hitProjection, 0.5f * newProjection.getViewportWidth(), newProjection.getViewportHeight() - mapTop);

        Bounds bounds = new Bounds();
        mapData.getMap().accumulateBounds(bounds);
        float minX = bounds.min.x;
        float maxX = bounds.max.x;
        float distFromMinX = leftProject.x - minX;
        float distFromMaxX = maxX - rightProject.x;

        // Overshoot on both sides beyond 0.1% of the width (0.2 for width 200) means the view is
        // wider than the map, which the assertion reports.
        float tolerateX = -bounds.getWidth() * 0.001f;
        log.assertFalse(distFromMinX < tolerateX && distFromMaxX < tolerateX, "Both left and right unsafe ", minX, " ", leftProject.x, " ", rightProject.x, " ", maxX);

        // E.g. a left edge at x -3 with minX 0 moves the camera 3 toward +X.
        if (distFromMinX < 0){
            newCamera.translation.x += -distFromMinX;
        }
        if (distFromMaxX < 0){
            newCamera.translation.x -= -distFromMaxX;
        }

        float minY = bounds.min.z;
        float maxY = bounds.max.z;
        float distFromMinY = topProject.z - minY;
        float distFromMaxY = maxY - bottomProject.z;
        float tolerateY = -bounds.getDepth() * 0.002f;
        log.assertFalse(distFromMinY < tolerateY && distFromMaxY < tolerateY, "Both top and bottom unsafe ", minY, " ", topProject.z, " ", bottomProject.z, " ", maxY);
        if (distFromMinY < 0){
            newCamera.translation.z += -distFromMinY;
        }
        if (distFromMaxY < 0){
            newCamera.translation.z -= -distFromMaxY;
        }
    }

    /**
     * Snapshots the viewport and the start poses; every drag update measures from them.
     */
    private void startDrag(TouchEvent e){
        listener.send(4, 0, null);
        dragStartProjection = touchSurface.getViewport();
        dragStartPoint = projectScreenPoint(dragStartProjection, e.x, e.y);
        cameraStart.set(cameraCurrent);
        eyeStart.copyFrom(eyeCurrent);
        cameraOffsetStart.copyFrom(cameraOffset);
    }

    /**
     * Moves the camera opposite to the ground delta so the touched point stays under the finger,
     * then clamps it with limitCameraDrag. The delta is recomputed from the clamped camera, so the
     * eye moves by exactly the same amount.
     */
    private void updateDrag(CastleSet mapData, TouchEvent e){
        if (dragStartPoint == null){
            log.warn(dragStartPoint, "updateDrag dragStart is null");
        } else {
            Vector3 dragEndPoint = projectScreenPoint(dragStartProjection, e.x, e.y);
            Vector3 dragDelta = new Vector3(dragEndPoint);
            dragEndPoint.subtractInto(dragStartPoint, dragDelta);
            Bone newCamera = new Bone(cameraCurrent);
            cameraStart.translation.subtractInto(dragDelta, newCamera.translation);

            limitCameraDrag(mapData, newCamera);

            cameraStart.translation.subtractInto(newCamera.translation, dragDelta);
            cameraCurrent.set(newCamera);
            eyeStart.subtractInto(dragDelta, eyeCurrent);

            cameraOffset.x = cameraOffsetStart.x - dragDelta.x;
            cameraOffset.y = cameraOffsetStart.y - dragDelta.y;
        }
    }

    /**
     * Linear in height: zoomed-out height maps to 1 and zoomed-in height to 5. E.g. heights 100
     * and 20 with camY 60 give 40/80·4 + 1 = 3.
     */
    private synchronized float zoomLevelFor(float camY){
        return (zoomedOutCamera.translation.y - camY) / (zoomedOutCamera.translation.y - zoomedInCamera.translation.y) * (5-1) + 1;
    }

    private float ratio(float a, float b){
        return a / b;
    }

    private void updateCameraAngle(){
        // Tilt the camera about X so that it looks from its position toward the eye point.
        float dY = cameraCurrent.translation.y - eyeCurrent.y;
        float dZ = cameraCurrent.translation.z - eyeCurrent.z;
        // E.g. dY 10 and dZ 10 give 45 - 90 = -45 degrees, and dZ 0 gives -90, looking straight
        // along the zoomed-out pitch. dY 0 gives infinity or NaN, and warnIfNaN reports the
        // latter.
        double angleRad = Math.atan(dZ / dY);
        float angleDeg = (float) Math.toDegrees(angleRad);
        angleDeg -= 90;

        cameraCurrent.rotation.setAxisAngle(angleDeg, 1,0,0);
        cameraCurrent.warnIfNaN();
    }

    /**
     * Places the target at the zoomed-in height and pulls it back along +Z by (height - castle
     * y)·tan 45, so a -45 degree tilt faces the castle; e.g. height 20 and castle y 0 put it 20
     * past the castle in Z. The next drawFrame runs the animation.
     */
    public synchronized void zoomToCastle(Castle castle){
        Vector3 castlePos = castle.getPosition();

        animator.markDirty();
        eyeStart.copyFrom(eyeCurrent);
        cameraStart.set(cameraCurrent);
        eyeAnimTarget.copyFrom(castlePos);

        float yDeltaZ = (float) Math.tan(Math.toRadians(45));
        float dZ = (zoomedInCamera.translation.y - castlePos.y) * yDeltaZ;
        castleCamera.rotation.setAxisAngle(-45, 1,0,0);

        castleCamera.translation.x = castlePos.x;
        castleCamera.translation.y = zoomedInCamera.translation.y;
        castleCamera.translation.z = castlePos.z + dZ;

        animatedZoomInfo = new SceneBundle(MapLevel.CASTLE, castle, null);
        animator.start(scene, 1, 0, 1);
    }

    /**
     * The eye target is moved to the camera's X and Z, so updateCameraAngle ends with dZ 0 and the
     * camera looks straight down over the region.
     */
    public synchronized void zoomToMap(WorldMap map, List<Castle> castles){
        Bounds region = Castle.findBounds(castles);
        animator.markDirty();
        eyeStart.copyFrom(eyeCurrent);
        cameraStart.set(cameraCurrent);

        castleCamera.set(computeRegionCamera(region));

        Vector3 eyeDest = region.getCenter();
        eyeDest.x = castleCamera.translation.x;
        eyeDest.z = castleCamera.translation.z;
        eyeAnimTarget.copyFrom(eyeDest);

        animatedZoomInfo = new SceneBundle(MapLevel.MAP, null, map);
        animator.start(scene, 1, 0, 1);
    }

    /**
     * Animates back to the zoomed-out pose computed by updateZoomPoints.
     */
    public synchronized void zoomToWorld(){
        animator.markDirty();
        eyeStart.copyFrom(eyeCurrent);
        cameraStart.set(cameraCurrent);

        worldCamera.set(zoomedOutCamera);
        eyeAnimTarget.copyFrom(zoomedOutEye);

        animatedZoomInfo = new SceneBundle(MapLevel.WORLD, null, null);
        animator.start(scene, 1, 0, 1);
    }

    /**
     * A double click is sent at once; a single click is sent after
     * TouchController.doubleClickIntervalMs.
     */
    private void handleClick(TouchEvent e){
        PointerEvent pe = new PointerEvent(e.x, e.y, e.type == TouchEventType.DOUBLE_CLICK);
        e.copyEyeRayTo(pe.eyeRay);
        if (pe.doubleClick) {
            listener.send(1, 0, pe);
        } else {
            listener.sendDelayed(1, 0, pe, TouchController.doubleClickIntervalMs);
        }
    }

    /**
     * Capacity 50; filled by MapMessageHandler and drained on each frame with map data.
     */
    EventStack<TouchEvent> eventQueue = new EventStack<TouchEvent>(50);

    @Override
    public void drawFrame() {
        scene.resetModelStack();
        scene.updateWorldTime();
        if (!sceneInitialized){
            RenderNode.testTextureFormats(scene);
            sceneInitialized = true;
        }

        // Starts the background fade on the first frame, before any map is ready.
        if (backgroundFill == null){
            backgroundFill = new ColorTween();
            backgroundFill.start(scene, 2, black, fogColor);
        }
        boolean animBackground = backgroundFill.isActive();
        backgroundFill.advance(scene);

        boolean readyToRender = isReadyToRender();
        // Clears only while the fade runs or when the map can be drawn.
        if (animBackground || readyToRender) {
            GLES20.glClearColor(backgroundFill.r, backgroundFill.g, backgroundFill.b, backgroundFill.a);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        if (readyToRender) {
            CastleSet mapData = map.getMapData();
            if (mapData != null){
                // Must run before setInitialCamera, which copies zoomedOutCamera and zoomedOutEye.
                updateZoomPoints(mapData);
                loadTextures(mapData);

                synchronized (this) {
                    if (initialCameraPending){
                        setInitialCamera();
                        initialCameraPending = false;
                    }

                    boolean mapAnim = false;
                    // While an animation runs, touch input is disabled and queued events are
                    // discarded so gestures cannot fight it; the frame on which it finishes
                    // enables touch again.
                    if (animator.isActive()) {
                        touchSurface.setEnabled(false);
                        eventQueue.clear();
                        mapAnim = updateAnimatedZoom();
                    }
                    if (!mapAnim) {
                        touchSurface.setEnabled(true);
                    }
                    while (true) {
                        TouchEvent e = eventQueue.pop();
                        if (e == null) {
                            break;
                        }
                        if (e.type != TouchEventType.DRAG_UPDATE){
                            log.debug("event ", e);
                        }
                        switch (e.type) {
                            case ZOOM_START:
                                animator.markDirty();
                                listener.send(3, 0,null);
                                eyeStart.copyFrom(eyeCurrent);
                                cameraStart.set(cameraCurrent);
                                // Gives pinch-in its target at zoomed-in height directly below the
                                // camera, and puts the eye target on the ground beneath it.
                                castleCamera.translation.set(cameraCurrent.translation.x, zoomedInCamera.translation.y, cameraCurrent.translation.z);
                                eyeAnimTarget.set(cameraCurrent.translation.x, 0, cameraCurrent.translation.z);
                                break;
                            case ZOOM_UPDATE:
                                updatePinchZoom(e.zoom);
                                break;
                            case DRAG_START:
                                startDrag(e);
                                break;
                            case DRAG_UPDATE:
                                updateDrag(mapData, e);
                                break;
                            case DRAG_END:
                                // A final update, then the drag state is cleared, so a stray later
                                // DRAG_UPDATE only logs a warning.
                                updateDrag(mapData, e);
                                listener.send(5, 0, null);
                                dragStartPoint = null;
                                dragStartProjection = null;
                                break;
                            case CLICK:
                            case DOUBLE_CLICK:
                                handleClick(e);
                                break;
                            default:
                                log.warn("Unknown ", e);
                                break;
                        }
                    }
                    // Apply the latest camera to the scene
                    scene.setViewTransform(cameraCurrent);
                }
                // Hands the touch surface the scene carrying this frame's camera.
                touchSurface.setScene(scene);
                mapData.getMap().draw(scene);

                scene.getProjectionView().warnIfNaN();
                ArrayList<Castle> castles = mapData.getCastles();
                for(int i=0; i<castles.size(); i++){
                    Castle cas = castles.get(i);
                    cas.draw(scene);
                }
                if (castleButton != null){
                    castleButton.draw(scene, isRendering());
                }
                if (spinButton != null){
                    spinButton.draw(scene, isRendering());
                }
                if (!renderDonePending) {
                    log.debug("send MSG_RENDER_DONE");
                    // One render-done message per requestRenderDone call, delayed by 100 ms.
                    listener.sendDelayed(6, 0, null, 100);
                    renderDonePending = true;
                }
                fpsView.postFrameTick();
                warnIfTodo();
            } // if mapData
        } // if readyToRender
    }

    private void warnIfTodo(){
        if (todoWarning){
            log.fail("TODO");
        }
    }

    @Override
    public void setSurfaceDimensions2(Rect surfaceRect) {
        super.setSurfaceDimensions2(surfaceRect);
        if (surfaceRect.left == 0 && surfaceRect.right == SwApplication.getScreenLongSide() && surfaceRect.top == 0 && surfaceRect.bottom == SwApplication.getScreenShortSide()) {
            log.debug("setFullSurfaceViewport fullscreen dimensions");
        } else {
            WindowManager wm = (WindowManager) SwApplication.getContext().getSystemService("window");
            Display display = wm.getDefaultDisplay();
            log.debug("setFullSurfaceViewport expected surface viewport to be fullscreen ", surfaceRect,
                    ", SwApp ", SwApplication.getScreenLongSide(), "x", SwApplication.getScreenShortSide(),
                    ", current display ", display.getWidth(), "x", display.getHeight());
        }

        // Once landscape zoom points exist, later portrait viewports are ignored.
        if (surfaceRect.width() < surfaceRect.height() && zoomLandscape){
            log.info("Ignore portrait viewport ", surfaceRect, " due to prior valid zoom points");
        } else {
            applyViewport(scene, surfaceRect);
            zoomPointsValid = false;
        }
    }

    /**
     * Swaps a portrait rect's axes into landscape, e.g. 1080 by 1920 becomes 1920 by 1080 with
     * aspect about 1.78, then sets viewport and frustum. The near plane 0.5 and far plane 100
     * match the checks in updateZoomPoints.
     */
    private static void applyViewport(GameClock scene, Rect surfaceRect){
        Rect use = surfaceRect;
        boolean portraitSize = use.width() < use.height();
        if (portraitSize) {
            // Flip portrait to landscape.
            Rect flipped = new Rect();
            flipped.top = use.left;
            flipped.bottom = use.right;
            flipped.left = use.top;
            flipped.right = use.bottom;
            log.warn("setSceneViewport got portrait ", use, ", flipped to ", flipped);
            use = flipped;
        }
        scene.setViewport2(use.left, use.top, use.width(), use.height());
        float aspectRatio = (float) use.width() / (float) use.height();
        if (aspectRatio < 1){
            log.warn("setSceneViewport portrait aspect ratio? ", aspectRatio);
        }
        scene.setFrustum(30, aspectRatio, 0.5f, 100.0f);
    }
}

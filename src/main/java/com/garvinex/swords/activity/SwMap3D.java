/*
 * Hosts the 3D world map. onCreate wires the GL surface, the renderer, the touch controller and
 * every panel and button, then hands control to a splash while a background thread loads the game
 * data. Once the data is loaded, loadAssetZip builds a CastleSet: one castle per quest, plus an
 * event castle when a floor plan is due. refreshMap then replaces that set whole whenever quest
 * state changes. The renderer and the splash are given a sender from MapMessageHandler to report
 * clicks and zooms back to the handler methods here, and buttons reach the same methods through
 * small listener objects. Store and combat run as overlays on the same surface, and
 * onOverlayHidden restores the map when one closes.
 */
package com.garvinex.swords.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.background.SwAlarm;
import com.garvinex.swords.views.DoneCallback;
import com.garvinex.swords.views.Sw3DControllerView;
import com.garvinex.swords.views.SwCastleFrameLayout;
import com.garvinex.swords.views.SwDialogTwoButtonView;
import com.garvinex.swords.views.SwFPSView;
import com.garvinex.swords.views.SwHandView;
import com.garvinex.swords.views.SwHintView;
import com.garvinex.swords.views.SwLeaderboardView;
import com.garvinex.swords.views.SwMultiplayerButton;
import com.garvinex.swords.views.SwMultiroomCastleLayout;
import com.garvinex.swords.views.SwRaidListView;
import com.garvinex.swords.views.SwSettingsView;
import com.garvinex.swords.views.SwStoryView;
import com.garvinex.swords.views.SwSurfaceView;
import com.garvinex.swords.views.SwTextEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;

import unnamed.AccountIds;
import unnamed.Analytics;
import unnamed.AuthProvider;
import unnamed.BattleReceiver;
import unnamed.BattleScreen;
import unnamed.Castle;
import unnamed.CastleSet;
import unnamed.Drop;
import unnamed.ErrorCause;
import unnamed.FloorPlanCache;
import unnamed.GameConfigStore;
import unnamed.GameDatabase;
import unnamed.GamesSignInListener;
import unnamed.GamesSignInManager;
import unnamed.HostActivity;
import unnamed.InterstitialAdManager;
import unnamed.Logger;
import unnamed.Map3D;
import unnamed.MessageFilter;
import unnamed.MapRenderer;
import unnamed.MultiplayerClient;
import unnamed.MusicPlayer;
import unnamed.NetworkTime;
import unnamed.NtpClock;
import unnamed.Overlay;
import unnamed.PointerEvent;
import unnamed.PromptScheduler;
import unnamed.Quest;
import unnamed.RaidQuest;
import unnamed.ResourceLoader;
import unnamed.ResourceSource;
import unnamed.ResultCallback;
import unnamed.SceneBundle;
import unnamed.ServiceException;
import unnamed.StartupConfig;
import unnamed.StoreScreen;
import unnamed.StringUtil;
import unnamed.Story;
import unnamed.SubscriptionSupport;
import unnamed.SurfaceRenderer;
import unnamed.SyncListener;
import unnamed.SyncStatus;
import unnamed.TouchController;
import unnamed.TriangleMesh;
import unnamed.Uid;
import unnamed.UiWatchdog;
import unnamed.World;
import unnamed.WorldMap;

/**
 * The main activity: an in-activity splash, then the 3D world map of castles and quests with its
 * panels, the store and the combat overlays on top.
 */
public class SwMap3D extends HostActivity implements GamesSignInListener, SyncListener {
    /** The 3D model of the world map; its mesh groups "land" and "water" are required. */
    private static final ResourceSource WORLD_MODEL = new ResourceSource("assets:maps/3d/world_map.obj");
    /** The cell of the world grid (2048 x 1536) where the event's multi-room castle stands. */
    private static final int EVENT_CASTLE_X = 1000, EVENT_CASTLE_Y = 1300;

    /** Set by the startup thread once the game data is loaded. */
    static boolean startupComplete = false;
    /** The quest whose castle the map shows after setup. */
    static Uid mapQuestKey;
    /**
     * Static so code outside the activity can ask isMapActive whether the map is in front. It is
     * true from onResume until onPause.
     */
    private static boolean mapActive = false;
    /**
     * SystemClock.elapsedRealtime at the last onPause, or 0 until the map has paused once. It
     * counts from boot, so compare it only with other elapsedRealtime values.
     */
    private static long lastActiveTime = 0;

    /**
     * Assigned late in onCreate. Callbacks registered earlier, such as the story view's, read this
     * field when they fire, not when they are registered.
     */
    SplashController splash;
    int questCount;
    boolean questCountReceived;
    View loadingSpinner;
    SwStoryView storyView;

    private MapMessageHandler mapHandler;
    private SurfaceRenderer surface;
    private SwSurfaceView surfaceView;
    private MapRenderer mapRenderer;
    private TouchController touchController;
    private Timer uiTimer;
    /**
     * Also run directly by refreshOverlays, on whatever thread calls that.
     */
    private final MapUpdateTask updateTask = new MapUpdateTask(this);

    /**
     * Null until loadAssetZip builds it. Handlers that use it return early or skip while it is
     * null.
     */
    CastleSet mapData;
    /** The world model, and its triangles on which the castles are placed. */
    private Map3D mapModel;
    private TriangleMesh mapMesh;
    /**
     * The castle whose panel is open. It is set when a zoom ends on a castle and cleared by close,
     * resetMap and zooms that end elsewhere. refreshMap swaps it for the matching castle of the
     * rebuilt set.
     */
    Castle zoomedCastle;
    /** The multi-room castle of the floor plan whose event runs, or starts within a day; on the map only then. */
    private Castle eventCastle;
    SwMultiroomCastleLayout multiroomLayout;
    /**
     * Per instance: it stops a second startup thread when onResume runs again before loading has
     * finished.
     */
    volatile boolean initThreadStarted = false;
    final Runnable refreshTask = new MapRefreshTask(this);

    SwCastleFrameLayout castleFrame;
    SwRaidListView raidListView;
    SwMultiplayerButton raidButton;
    SwDialogTwoButtonView dialogView;
    SwSettingsView settingsView;
    StoreScreen storeOverlay;
    private BattleScreen combatOverlay;
    View busyIndicator;
    ErrorCause lastErrorCause;
    SwTextEntry screenNameView;
    SwLeaderboardView leaderboardView;
    private final InterstitialAdManager interstitialAds = new InterstitialAdManager(this);
    View playButton;

    CheckBox gridCheckBox;
    CheckBox labelCheckBox;
    CheckBox debugCheckBox;
    View debugPanel;

    GamesSignInManager signInHelper;
    boolean signInInProgress;
    boolean showAchievementsOnSignIn;
    /**
     * Stays UNKNOWN until setBillingState is called. getLobbyStatus treats anything other than
     * SUPPORTED as no billing support.
     */
    private SubscriptionSupport billingState = SubscriptionSupport.UNKNOWN;

    public static boolean isMapActive() {
        return mapActive;
    }

    public static long getLastActiveTime() {
        return lastActiveTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwApplication.updateScreenSize();
        SwApplication.checkMemoryMode(log);
        setContentView(R.layout.map3d);

        // Created first because its sender goes to the renderer just below and to the splash at
        // the end of onCreate.
        mapHandler = new MapMessageHandler(this, "h09");
        BattleReceiver mapSender = mapHandler.newSender();

        surfaceView = (SwSurfaceView) findViewById(R.id.surfaceView);
        // Requests an OpenGL ES 2 context. This is set before a renderer is attached to the view.
        surfaceView.setEGLContextClientVersion(2);
        surface = new SurfaceRenderer();
        mapRenderer = new MapRenderer(mapSender);
        mapRenderer.fpsView = (SwFPSView) findViewById(R.id.debugFPS);
        // The view's own renderer is always the SurfaceRenderer. The map renderer sits inside it
        // and can be swapped back in later with surface.setRenderer, without touching the view.
        surface.setRenderer(mapRenderer);
        surfaceView.setRenderer(surface);
        touchController = new TouchController();
        mapRenderer.setTouchSurface(touchController);
        ((Sw3DControllerView) findViewById(R.id.mapController)).setController(touchController);

        loadingSpinner = findViewById(R.id.loadingSpinner);
        busyIndicator = findViewById(R.id.busyIndicator);
        castleFrame = (SwCastleFrameLayout) findViewById(R.id.castleFrame);
        // Stays hidden until a zoom ends on a castle (handleMenuRequest).
        castleFrame.setVisibility(View.INVISIBLE);
        findViewById(R.id.doQuestButton).setOnClickListener(new SwMap3DQuestButtonListener(this));
        castleFrame.setOnLongClickListener(new SwMap3DCastleLongClickListener(this));
        raidListView = (SwRaidListView) findViewById(R.id.raidList);
        raidListView.setOnRaidClickListener(new SwMap3DDelegate(this));
        raidListView.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                raidListView.slideOut();
            }
        });
        raidButton = (SwMultiplayerButton) findViewById(R.id.raidButton);
        raidButton.setOnClickListener(new SwMap3DRaidButtonListener(this));
        multiroomLayout = (SwMultiroomCastleLayout) findViewById(R.id.multiroomCastleLayout);
        multiroomLayout.setMultiroomListener(this, new SwMap3DLaunchCombatListener(this));
        ((SwHintView) findViewById(R.id.hints)).hand = (SwHandView) findViewById(R.id.hintHand);
        dialogView = (SwDialogTwoButtonView) findViewById(R.id.dialogView);
        settingsView = (SwSettingsView) findViewById(R.id.settingsView);
        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(new PlayClick(this));
        findViewById(R.id.settingsButton).setOnClickListener(new SettingsClick(this));
        findViewById(R.id.storeButton).setOnClickListener(new StoreClick(this));
        findViewById(R.id.inventoryButton).setOnClickListener(new SwMap3DInventoryButtonListener(this));
        findViewById(R.id.closeButton).setOnClickListener(new SwMap3DCloseButtonListener(this));
        findViewById(R.id.profileButton).setOnClickListener(new SwMap3DProfileButtonListener(this));
        leaderboardView = (SwLeaderboardView) findViewById(R.id.leaderboardView);
        leaderboardView.setOnPlayerClickListener(new SwMap3DEmptyListener(this));
        leaderboardView.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaderboardView.hideAnimated();
            }
        });
        findViewById(R.id.leaderboardButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaderboardView.showAnimated();
            }
        });
        screenNameView = (SwTextEntry) findViewById(R.id.screenNameView);
        screenNameView.setConfig(true, R.string.screen_name_hint, R.string.screen_name_label, 3, 20, 10,
                AccountIds.sanitizer, new SwMap3DTextListener(this));

        debugPanel = findViewById(R.id.debugPanel);
        gridCheckBox = (CheckBox) findViewById(R.id.gridCheckBox);
        gridCheckBox.setOnClickListener(new SwMap3DCheckListener(this));
        labelCheckBox = (CheckBox) findViewById(R.id.labelCheckBox);
        labelCheckBox.setOnClickListener(new SwMap3DOtherCheckListener(this));
        debugCheckBox = (CheckBox) findViewById(R.id.debugCheckBox);
        debugCheckBox.setOnClickListener(new SwMap3DVisibilityCheckListener(this));
        debugPanel.setVisibility(StringUtil.isDebugPanelVisible() ? View.VISIBLE : View.GONE);
        findViewById(R.id.debugToggle).setOnClickListener(new SwMap3DToggleListener(this));
        // The debug controls are for debuggable builds only.
        findViewById(R.id.debugControls).setVisibility(SwApplication.isDebuggable() ? View.VISIBLE : View.GONE);

        // The overlay container is set before the store and combat overlays are built on it.
        setOverlayContainer((ViewGroup) findViewById(R.id.mapControls));
        storeOverlay = new StoreScreen(this, R.id.overlayContainer);
        combatOverlay = new BattleScreen(this, R.id.overlayContainer);
        // The combat overlay is given the store overlay, so the store must be created first.
        combatOverlay.setStoreScreen(storeOverlay);

        storyView = (SwStoryView) findViewById(R.id.storyView);
        // Reads splash only when the story ends. By then splash has been assigned, since the story
        // is started from showSplash after that assignment.
        storyView.setCallback(new DoneCallback() {
            @Override
            public void onDone() {
                splash.onStoryDone();
            }
        });

        AuthProvider.create(this);
        signInHelper = GamesSignInManager.getOrCreate(this);
        signInHelper.initialize(this);

        splash = new SplashController(this, this);
        // The map's buttons show once the splash has finished.
        findViewById(R.id.mapControls).setVisibility(View.INVISIBLE);
        // The splash gets the map sender, so it learns through the same handler when the map has
        // drawn.
        splash.showSplash(Story.hasPending(), false, true, mapSender);

        StartupConfig.initialize();
        GameDatabase.logInstallStats();
        SwAlarm.scheduleRegularAlarm();
        PromptScheduler.schedule();
    }

    @Override
    protected void onStart() {
        super.onStart();
        signInHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        signInHelper.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapActive = true;
        surfaceView.onResume();
        UiWatchdog.onResume();
        Analytics.startSession(this);
        MusicPlayer.playMap();
        NtpClock.setListener(this);
        NtpClock.ensureSynced();
        MultiplayerClient.getInstance().onResume();
        multiroomLayout.onResume();
        // startupComplete is static, so an activity recreated after loading never starts the
        // thread again. initThreadStarted covers a pause and resume during loading: the second
        // resume sees the flag and starts nothing.
        if (!startupComplete && !initThreadStarted) {
            initThreadStarted = true;
            new Thread(new SwMap3DStartupRunnable(this), "mapInit").start();
        }
        // The timer thread only posts refreshTask to the UI thread.
        uiTimer = new Timer("mapTimer");
        // The first tick comes 250 ms after resume, then one every 1000 ms. A new Timer is made
        // each time because onPause cancels the old one, and a cancelled java.util.Timer takes no
        // new tasks.
        uiTimer.schedule(new UiTimerTask(this), 250, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapActive = false;
        // Recorded as the map leaves the foreground, just after mapActive is cleared.
        lastActiveTime = SystemClock.elapsedRealtime();
        // Stops the refresh ticks while paused; onResume starts a fresh timer.
        uiTimer.cancel();
        // The music stops half a second later, unless a play call comes first.
        MusicPlayer.stopDelayed();
        NtpClock.setListener(null);
        MultiplayerClient.getInstance().onPause();
        multiroomLayout.onPause();
        surfaceView.onPause();
        UiWatchdog.onPause();
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapRenderer.onDestroy();
        mapHandler.reset();
    }

    /** A purchase flow returns to the store; another result, such as a sign-in resolution, to the sign-in. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The store sees the result first. The sign-in helper gets it only when the store reports
        // it was not its request.
        if (!storeOverlay.onActivityResult(requestCode, resultCode, data)) {
            signInHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back closes the raid list, the leaderboard or the multi-room castle first. */
    @Override
    public void onBackPressed() {
        // The checks short-circuit in this order: raid list, then leaderboard, then multi-room
        // castle. The first that handles Back stops the rest, and the activity's default Back runs
        // only when none did.
        if (!raidListView.clickBack() && !leaderboardView.handleBack() && !multiroomLayout.closeIfShown()) {
            super.onBackPressed();
        }
    }

    @Override
    public SurfaceRenderer getSurface() {
        return surface;
    }

    /** Back to the map when the last overlay closes, such as the battle or the store. */
    @Override
    public void onOverlayHidden(Overlay overlay) {
        // Puts the map renderer back on the shared surface, then rebuilds the castles, since the
        // overlay may have changed quest state.
        surface.setRenderer(mapRenderer);
        MusicPlayer.playMap();
        refreshMap();
    }

    public BattleScreen getCombatOverlay() {
        return combatOverlay;
    }

    // ---- map data

    public CastleSet getMapData() {
        return mapData;
    }

    /**
     * Builds the map once the startup thread has loaded the game data: the world model and a
     * castle for every quest of the maps already generated.
     */
    void loadAssetZip() {
        // Calling this before startup finishes, or after the map is built, does nothing. It can
        // therefore be called repeatedly until it takes effect once.
        if (!startupComplete || mapData != null) {
            return;
        }
        mapModel = (Map3D) ResourceLoader.loadBlocking2(WORLD_MODEL);
        // The triangle mesh must exist before updateCastles, because buildCastle and the event
        // castle place their castles on it.
        mapMesh = mapModel.buildRayTrace2();
        CastleSet castles = new CastleSet(mapModel, new ArrayList<Castle>());
        updateCastles(this, castles, NtpClock.getNetworkTime());
        // Published only after the set is filled, so handlers that check for null never see a
        // half-built set.
        mapData = castles;
        mapRenderer.initMap(this, mapData);
        // The next frame that draws the map tells the splash it can end.
        mapRenderer.requestRenderDone();
    }

    /** Adds a castle for each quest on the generated maps that has none yet. */
    static void updateCastles(SwMap3D map, CastleSet castles, NetworkTime now) {
        if (castles == null) {
            return;
        }
        // Only generated maps contribute. A quest that already has a castle in the set is skipped,
        // so a filled set gains only new quests, while a new empty set (as refreshMap passes) gets
        // a fresh castle for every quest.
        for (WorldMap worldMap : World.getDefault().getMaps()) {
            if (!worldMap.isGenerated()) {
                continue;
            }
            for (Quest quest : worldMap.getTiles()) {
                if (findCastle(castles, quest) == null) {
                    castles.getCastles().add(buildCastle(map, quest));
                }
            }
        }
        if (map.eventCastle == null) {
            // The event castle is made once per activity and reused. Each rebuild puts the same
            // object into the new set.
            map.eventCastle = Castle.forChallenge(map.mapModel, map.mapMesh, EVENT_CASTLE_X, EVENT_CASTLE_Y, false, false, null);
        }
        Castle event = map.eventCastle;
        // Cleared before the scan so a plan from a previous rebuild that has since ended does not
        // stay attached.
        event.setFloorPlan(null);
        // The first cached plan that is active at now, or becomes active within a day, is kept.
        // For example, with plan A ended last week and plan B starting in 6 hours, A is tried and
        // cleared, then B is tried and kept. If no plan matches, the loop ends with the floor plan
        // null.
        for (SwFloorPlan plan : FloorPlanCache.getCachedFloorPlans()) {
            event.setFloorPlan(plan);
            if (event.isActiveAt(now, DateUtils.DAY_IN_MILLIS)) {
                break;
            }
            event.setFloorPlan(null);
        }
        // A locked event castle is taken off the map. Otherwise the contains check adds it at most
        // once.
        if (event.isLocked()) {
            castles.getCastles().remove(event);
        } else if (!castles.getCastles().contains(event)) {
            castles.getCastles().add(event);
        }
    }

    static Castle buildCastle(SwMap3D map, Quest quest) {
        return Castle.forQuest(map.mapModel, map.mapMesh, quest);
    }

    private static Castle findCastle(CastleSet castles, Quest quest) {
        for (Castle castle : castles.getCastles()) {
            // Compared by identity, so a castle matches only the same Quest object, not an equal
            // one.
            if (castle.getQuest() == quest) {
                return castle;
            }
        }
        return null;
    }

    static void showCastle(SwMap3D map, Castle castle) {
        map.log.debug("showCastle ", castle);
        map.mapRenderer.zoomToCastle(castle);
    }

    static void logSnapshot(Logger log) {
        log.debug("map startupComplete ", startupComplete, " active ", mapActive, " lastActive ", lastActiveTime);
    }

    void refreshOverlays() {
        // Runs the update task synchronously on the calling thread, then updates the play button.
        updateTask.run();
        refreshPlayButton();
    }

    /**
     * Rebuilds the castles from the current quest state, as after a battle. The new set replaces
     * the old one whole, so the renderer never sees a half-built list.
     */
    public void refreshMap() {
        if (mapData != null) {
            // A new empty set makes updateCastles build every castle afresh, including the event
            // castle's floor-plan choice.
            CastleSet castles = new CastleSet(mapModel, new ArrayList<Castle>());
            updateCastles(this, castles, NtpClock.getNetworkTime());
            mapData = castles;
        }
        if (zoomedCastle != null) {
            // The old zoomed castle is not in the new set, so its replacement is found by quest
            // and the panel is pointed at it.
            zoomedCastle = findCastle(mapData, zoomedCastle.getQuest());
            if (zoomedCastle != null) {
                castleFrame.setQuest(zoomedCastle);
            }
        }
        refreshOverlays();
    }

    void resetMap() {
        zoomedCastle = null;
        castleFrame.setVisibility(View.INVISIBLE);
        refreshMap();
        // Zooms out after the rebuild, with the panel already hidden and zoomedCastle cleared.
        mapRenderer.zoomToWorld();
    }

    /** Redraws the map; a full redraw also rebuilds the castles. */
    void redraw(boolean full) {
        if (full) {
            refreshMap();
        }
        // Asks the surface view to draw a frame, after the castles are rebuilt when full is true.
        surfaceView.requestRender();
    }

    void loadSavedState() {
        // Quests are reloaded from the database before the rebuild, so the castles reflect the
        // saved state.
        Quest.refreshAllFromDb();
        refreshMap();
    }

    void setMapInteractive(boolean interactive) {
        touchController.setEnabled(interactive);
    }

    // ---- messages from the renderer and the splash

    /** A click on the map: the castle under it, if any, is zoomed to. */
    void handleActivityRequest(PointerEvent event) {
        if (mapData == null) {
            return;
        }
        // Among castles whose range the eye ray passes through, the one closest to the ray wins.
        // For example, castles at distances 3.0 and 1.5 give the 1.5 one. On a tie the first in
        // the list is kept, because the comparison is strict.
        Castle hit = null;
        float hitDistance = Float.MAX_VALUE;
        for (Castle castle : mapData.getCastles()) {
            if (castle.isWithinRange(event.eyeRay)) {
                float distance = castle.distanceToRay(event.eyeRay);
                if (distance < hitDistance) {
                    hit = castle;
                    hitDistance = distance;
                }
            }
        }
        if (hit != null) {
            collectTax(hit);
            showCastle(this, hit);
        } else if (event.doubleClick) {
            mapRenderer.zoomToWorld();
        }
    }

    /**
     * A tapped castle pays its tax if it is ready (the castles MapUpdateTask lights); collectTax
     * checks that and pays nothing otherwise.
     */
    void collectTax(Castle castle) {
        // Generic castles, such as the event castle, have no quest tax. A null tax means nothing
        // was paid, so no toast appears.
        Drop tax = castle.isGeneric() ? null : castle.getQuest().collectTax();
        if (tax != null) {
            SwAlarm.notifyTaxReady(this);
            // The toast shows the silver amount from the tax drop's count.
            Toast.makeText(this, StringUtil.getStringInsertNumber(R.string.added_X_silver, tax.count), Toast.LENGTH_SHORT).show();
        }
    }

    /** A zoom animation ended; the castle panel shows for a castle and hides otherwise. */
    void handleMenuRequest(SceneBundle zoom) {
        // Any zoom level other than CASTLE closes the panel.
        if (zoom.view == MapLevel.CASTLE) {
            zoomedCastle = zoom.model;
            castleFrame.setQuest(zoomedCastle);
            castleFrame.setVisibility(View.VISIBLE);
        } else {
            zoomedCastle = null;
            castleFrame.setVisibility(View.INVISIBLE);
        }
    }

    /** A pinch started: the castle panel is closed while zooming by hand. */
    void showSaving() {
        castleFrame.setVisibility(View.INVISIBLE);
    }

    /** A drag started: the castle panel is closed while the map moves. */
    void showLevelUp() {
        castleFrame.setVisibility(View.INVISIBLE);
    }

    /** A drag ended: the castles are refreshed for the new view. */
    void showRaidVictory() {
        refreshOverlays();
    }

    void onSplashDone() {
        log.debug("onSplashDone");
        checkNotices();
        // mapQuestKey is static and set by enterQuest. After the splash, even in a recreated
        // activity, the map zooms to the castle of the last quest entered. It stays put if that
        // quest or castle is no longer found.
        if (mapQuestKey != null) {
            Quest quest = Quest.findByQuestId(mapQuestKey);
            Castle castle = quest != null ? findCastle(mapData, quest) : null;
            if (castle != null) {
                showCastle(this, castle);
            }
        }
    }

    /** The play button shows while a next quest is recommended. */
    void refreshPlayButton() {
        playButton.setVisibility(nextQuest() != null ? View.VISIBLE : View.INVISIBLE);
    }

    private Quest nextQuest() {
        // Before startup finishes there is no quest data, so the play button stays hidden.
        if (!startupComplete) {
            return null;
        }
        // A recommended quest wins if any is unlocked; the first unlocked one in the list is used.
        for (Quest quest : World.getDefault().getRecommendedNextQuests()) {
            if (!quest.isLocked()) {
                return quest;
            }
        }
        for (Quest quest : World.getDefault().getAvailableIncompleteQuests()) {
            // Returns the first available incomplete quest, or falls through to null when there is
            // none.
            return quest;
        }
        return null;
    }

    /** Tells the player when this client is too old for the server. */
    void checkNotices() {
        // An outdated client gets only the upgrade-required dialog; the optional upgrade warning
        // shows only when the client is not outdated.
        if (GameConfigStore.isClientOutdated()) {
            dialogView.showOkDialog(null, R.string.upgrade_required, null, new RestartCallback(this));
        } else if (GameConfigStore.shouldWarnUpgrade()) {
            dialogView.showOkCancelDialog(null, R.string.upgrade_available, null, new ConfirmCallback(this));
        }
    }

    // ---- panels and buttons

    /** Shows the castle of the next quest. */
    void onPlay() {
        Quest quest = nextQuest();
        Castle castle = quest != null && mapData != null ? findCastle(mapData, quest) : null;
        if (castle != null) {
            showCastle(this, castle);
        } else {
            log.debug("onPlay no castle for ", quest);
        }
    }

    void close() {
        // Close works in two steps: with a castle open it only zooms out to the world, and a
        // second press finishes the activity.
        if (zoomedCastle != null) {
            zoomedCastle = null;
            castleFrame.setVisibility(View.INVISIBLE);
            mapRenderer.zoomToWorld();
        } else {
            finish();
        }
    }

    /** The map's buttons and panels, hidden while the splash runs. */
    void openMainMenu() {
        findViewById(R.id.mapControls).setVisibility(View.VISIBLE);
    }

    /** Debug view of a castle and its quest. */
    void showCastleDetails(Castle castle) {
        dialogView.showTextDialog(null, castle.toString() + "\n" + castle.getQuest(), null);
    }

    /** The map is refreshed when the settings close. */
    void openSettings() {
        settingsView.showWithListener(null, new SwMap3DViewListener(this));
    }

    void openStore() {
        showOverlay2(storeOverlay);
    }

    /** Shows an interstitial ad if one has loaded; otherwise the game goes on. */
    void showInterstitialOrEnd() {
        interstitialAds.showAd();
    }

    void openInventoryPanel() {
        Intent intent = new Intent(this, SwItemViewer.class);
        // The item viewer opens on the "blades" category.
        intent.putExtra("category", "blades");
        startActivity(intent);
    }

    /** The profile is the player's screen name: the account is fetched, then its name edited. */
    void openProfilePanel() {
        refreshUsers(new ResultCallback<SwServerUser>() {
            @Override
            public void onSuccess(Collection<SwServerUser> users) {
                // The editor opens with the display name of the first account in the result.
                screenNameView.showEditor(users.iterator().next().getDisplayName());
            }

            @Override
            public void onError(ServiceException e) {
                // Not called: ServerUserResultHandler shows the error itself.
            }
        });
    }

    /** Saves the screen name the editor submitted; the server may refuse it. */
    void applyText(String name) {
        SwServerUser user = MessageFilter.getCurrentUser();
        user.setScreenName(name);
        // The busy indicator goes up before the save starts; the callback gets the submitted name.
        busyIndicator.setVisibility(View.VISIBLE);
        MessageFilter.saveUser(user, false, new ScreenNameCallback(this, name));
    }

    /** The raid list browses the lobby while it shows. */
    void openRaidPanel() {
        // The raid list's lobby handler receives lobby events while the list shows.
        MultiplayerClient.setLobbyListenerSource(raidListView.getLobbyHandler());
        raidListView.reloadRaids();
        raidListView.slideIn();
    }

    /** The raid list's start button: the list closes and a new raid starts in the combat overlay. */
    void refreshRaidList() {
        raidListView.slideOut();
        // Starts a new raid: the quest argument is null because launchCombat ignores it when
        // startNewRaid is true.
        launchCombat(null, true);
    }

    void showRaid(RaidQuest raid) {
        launchCombat(raid, false);
    }

    /**
     * Plays the castle's quest; a locked castle only says so. The event castle opens its floor plan
     * once the player's account is fetched, since its rooms record who fought in them.
     */
    void showCastleQuest(Castle castle) {
        Quest quest = castle.getQuest();
        if (castle.isLocked()) {
            dialogView.showOkDialog(null, R.string.locked, null, null);
        } else if (castle.isGeneric()) {
            refreshUsers(new ServerUserCallback(this, castle));
        } else {
            enterQuest(this, quest, false);
        }
    }

    void openMap(WorldMap map) {
        openQuestMap(this, map);
    }

    static void openQuestMap(SwMap3D map, WorldMap worldMap) {
        ArrayList<Castle> castles = new ArrayList<Castle>();
        for (Castle castle : map.mapData.getCastles()) {
            if (castle.isOnMap(worldMap)) {
                castles.add(castle);
            }
        }
        if (castles.isEmpty()) {
            map.mapRenderer.zoomToWorld();
        } else {
            map.mapRenderer.zoomToMap(worldMap, castles);
        }
    }

    static void handleSyncComplete(SwMap3D map, Castle castle) {
        map.multiroomLayout.startCastle(castle.getFloorPlan());
    }

    static void enterQuest(SwMap3D map, Quest quest, boolean startRaid) {
        // Remembered so onSplashDone can return the map to this castle later.
        mapQuestKey = quest.getId();
        map.launchCombat(quest, startRaid);
    }

    /** Opens the combat overlay on the quest, or on a new raid. */
    void launchCombat(Quest quest, boolean startNewRaid) {
        log.debug("launchCombat ", quest, " newRaid ", startNewRaid);
        // For a new raid the quest argument is not passed to the overlay.
        if (startNewRaid) {
            combatOverlay.setStartNewRaid();
        } else {
            combatOverlay.setCombatQuest(quest);
        }
        castleFrame.setVisibility(View.INVISIBLE);
        // Counts the quest played.
        Quest.startRefreshThread();
        MusicPlayer.playCombat();
        // The overlay is shown last, after it has been given the quest or raid, the castle panel
        // is hidden and combat music is playing.
        showOverlay2(combatOverlay);
    }

    void joinRaidStep2(Quest raid, boolean startNewRaid) {
        launchCombat(raid, startNewRaid);
    }

    // ---- server and lobby

    void refreshUsers() {
        refreshUsers(null);
    }

    /**
     * Fetches the player's account from the game server, with the busy indicator up meanwhile; the
     * listener, if any, gets it on the UI thread.
     */
    private void refreshUsers(ResultCallback<SwServerUser> listener) {
        // The busy indicator goes up before the request is sent; the handler receives the
        // listener, which may be null.
        busyIndicator.setVisibility(View.VISIBLE);
        MessageFilter.fetchCurrentUser(false, new ServerUserResultHandler(this, listener));
    }

    void showServerError(ServiceException error) {
        // The cause is kept in lastErrorCause; the player sees only a generic connection message.
        lastErrorCause = error.cause;
        dialogView.showOkDialog(null, R.string.multiplayer_error_connection, null, null);
    }

    public JoinStatus getLobbyStatus() {
        // Checks run in order and the first failure is returned. For example, offline without
        // billing support gives NO_CONNECTION, not NO_IAB_SUPPORT.
        if (!SwApplication.isNetworkConnected()) {
            return JoinStatus.NO_CONNECTION;
        }
        if (NtpClock.getNetworkTime() == null) {
            return JoinStatus.NO_NTP_TIME;
        }
        if (billingState != SubscriptionSupport.SUPPORTED) {
            return JoinStatus.NO_IAB_SUPPORT;
        }
        return JoinStatus.OK;
    }

    public boolean hasRaids() {
        return raidListView.isLoaded();
    }

    public ArrayList<RaidQuest> getReadyRaids(NetworkTime now) {
        return raidListView.getJoinableRaids(now);
    }

    public void startLobbyConnection() {
        // The raid list's lobby handler is set as the listener source before connecting, as
        // openRaidPanel also does.
        MultiplayerClient.setLobbyListenerSource(raidListView.getLobbyHandler());
        MultiplayerClient.connect(0, null);
    }

    public void setBillingState(SubscriptionSupport state) {
        billingState = state;
    }

    // ---- network time: castle timers and tax need it

    @Override
    public void onSynced() {
        // The refresh is posted to the UI thread, whatever thread reports the sync.
        runOnUiThread(refreshTask);
    }

    @Override
    public void onSyncFailed(SyncStatus status) {
        log.warn("time sync failed ", status);
    }

    // ---- sign-in

    /**
     * The signed-in games account becomes the one the game server knows the player by, and the
     * player's account is fetched (made on the server the first time).
     */
    @Override
    public void onSignInComplete(boolean wasRequest) {
        // Cleared before the try, so it is reset even when selecting the account or fetching it
        // throws.
        signInInProgress = false;
        try {
            AuthProvider.getInstance().ensureAccountSelected();
            // No listener is passed, so the fetched account is not handed to any callback here.
            MessageFilter.fetchCurrentUser(false, null);
        } catch (ServiceException e) {
            // A failure is only logged; the sign-in itself still counts as complete.
            log.warn("no account selected ", e);
        }
    }

    void onSignInDeclined() {
        signInInProgress = false;
        // Declining also clears showAchievementsOnSignIn, so the flag is not left set after this
        // sign-in.
        showAchievementsOnSignIn = false;
    }

    @Override
    public void onSignInFailed() {
        signInInProgress = false;
    }
}

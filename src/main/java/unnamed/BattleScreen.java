/*
 * Runs the battles of a quest or raid as an overlay: it binds the combat views, builds the player
 * model and a per-battle NPC opponent, and moves the UI through GamePhase values with setUIMode,
 * which checks the phase being left and shows, hides or enables controls to match. Messages posted
 * on the per-quest BattleEventBus come back through handleCombatMessage, which hands hits, blocks,
 * deaths, drops, picker and screenshot events to the matching step. Combat begins only when both
 * the player and the NPC are flagged ready; battles chain through advanceToNextBattle, and the
 * last one ends in showGameOver with quest XP and credit. Raid connection callbacks pass their
 * work to the UI thread with runOnUiThread. A blink handler and a one-second timer run only while
 * the overlay is shown or revealed, and scene pauses are counted, so each incrementPause here is
 * paired with a decrementPause.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerRaid;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.activity.JoinStatus;
import com.garvinex.swords.activity.SwMap3D;
import com.garvinex.swords.views.GameOverListener;
import com.garvinex.swords.views.EffectEditorCallback;
import com.garvinex.swords.views.AttackBlockMode;
import com.garvinex.swords.views.Sw3DButton;
import com.garvinex.swords.views.Sw3DControllerView;
import com.garvinex.swords.views.SwBlockIcon;
import com.garvinex.swords.views.SwBlockView;
import com.garvinex.swords.views.SwButton;
import com.garvinex.swords.views.SwCarouselView;
import com.garvinex.swords.views.SwDialogTwoButtonView;
import com.garvinex.swords.views.SwEffectEditor;
import com.garvinex.swords.views.SwEnergyMeter;
import com.garvinex.swords.views.SwFPSView;
import com.garvinex.swords.views.SwGameOverView;
import com.garvinex.swords.views.SwGestureControlView;
import com.garvinex.swords.views.SwGestureIconRowView;
import com.garvinex.swords.views.SwHandView;
import com.garvinex.swords.views.SwHealthBarView;
import com.garvinex.swords.views.SwHintView;
import com.garvinex.swords.views.SwImageButton;
import com.garvinex.swords.views.SwMultiplayerButton;
import com.garvinex.swords.views.SwPlayerListView;
import com.garvinex.swords.views.SwRaidChallengeView;
import com.garvinex.swords.views.SwRpsView;
import com.garvinex.swords.views.SwSettingsView;
import com.garvinex.swords.views.RarityTier;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Combat overlay: runs the battles of a quest or raid and drives the combat UI.
 */
public class BattleScreen extends Overlay implements BattleListener, CharacterListener, BattleCallbacks, BattleTurnListener, PollListener {
    static Logger log = new Logger(BattleScreen.class);

    private static int debugCounter = 0;
    private static boolean staticFlag = false;

    private Button screenshotButton;
    ProgressBar progressBar;
    SwDialogTwoButtonView dialogView;
    private Sw3DButton storeButton;
    SwHintView hintView;
    private SwHandView hintHand;
    private SwImageButton settingsButton;
    private SwSettingsView settingsView;
    /**
     * Debug menu: navigation button
     */
    private ImageButton debugButton;
    /**
     * Debug menu: container
     */
    private ViewGroup debugLayout;
    CheckBox mirrorAssetsBox;
    CheckBox unlockAllBox;
    CheckBox showFpsBox;
    public SwFPSView fpsView;
    private Button movieButton;
    private Sw3DControllerView controllerView;
    private SwImageButton shareButton;
    /**
     * Quest being played. setCombatQuest sets it, setStartNewRaid clears it, and
     * startRaidBossChallenge4 replaces it with the RaidQuest built from the server record. Most
     * combat methods dereference it without a null check, so they assume one of these has already
     * run.
     */
    Quest quest;
    BattleView battleView;
    /**
     * Battle now being fought; startBattle assigns it and clearQuestStart nulls it. Battle
     * chaining reads getNextBattle from it, and raid callbacks compare against it to drop updates
     * meant for a different battle.
     */
    Battle battle;
    /**
     * Opponent state for the current battle, taken from battle.getOpponentSummaryAlt in
     * startBattle. Its animator field is the NPC ActionController that plays turns, and its
     * definition holds traits such as armored, goliath and boss that steer hints, picker
     * suggestions and XP.
     */
    Animator animator;
    /**
     * Set by the NPC_VISIBLE event and cleared in startQuest and advanceToNextBattle; entering
     * ADVANCE slides the NPC bars in only if the next opponent has already appeared.
     */
    private boolean npcVisible;
    /**
     * Per-battle round factory and counter, rebuilt in startBattle from the player model and
     * opponent. It creates the AttackAction for both sides and supplies the round counts shown in
     * the debug leveling line.
     */
    private ScalingUtil scalingUtil;
    /**
     * Attack started by the latest onPlayerAttack; getCurrentState uses it to build the round when
     * no killing round was computed ahead.
     */
    private AttackType playerAttack;
    /**
     * Round computed when the attack starts and kept only if it kills, so getCurrentState returns
     * the same killing result that kill slow motion was entered for; null otherwise.
     */
    private AttackAction playerAction;
    /**
     * Player's latest resolved round, set by getCurrentState and read by HIT_OR_MISS_NPC, hints
     * and block handling. It is null from startBattle until the first player attack lands.
     */
    private AttackAction roundPlayer;
    /**
     * Round before roundPlayer; a repeated miss, block or armor hit across these two rounds
     * triggers the advice hints.
     */
    private AttackAction previousRound;
    /**
     * Item drop claimed in finishDrop; advanceToNextBattle uses its category to choose the speed
     * or sword intro hint for the next battle and then clears it.
     */
    private Drop pendingDrop;
    /**
     * Upgrade drop claimed in upgradeAnimationStart and read through the sword switch and weapon
     * HUD update that follow it.
     */
    private Drop upgradeDrop;
    /**
     * True while the player list holds one scene pause, so hiding the list by Back or by Get Loot
     * releases that pause exactly once.
     */
    private boolean playerListPaused;
    /**
     * Assistance level set in startQuest from the quest's win, defeat and attempt counts; higher
     * levels unlock the weapon and potion advice hints.
     */
    private Level mercyLevel;
    /**
     * Value of quest.hasNoItemsLeft at quest start; creditPlayerForAttemptWithRequiredItems and
     * the game-over view both read it.
     */
    boolean startedWithRequiredItems;
    /**
     * Consumables that this quest's battles list as usable, gathered without duplicates in
     * startBattle.
     */
    private ArrayList<GameItem> requiredItems;
    /**
     * Every consumable and gem the player used this quest, in order of use; repeated uses appear
     * more than once.
     */
    private ArrayList<GameItem> usedItems;
    /**
     * Each weapon that landed a round this quest; victoryCredit draws credit from them.
     */
    private HashSet<BaseWeapon> battleWeapons;
    /**
     * Damage dealt per weapon in the current battle, a merged weapon's damage split across its
     * parts; awardBattleXp turns it into earnedXp and empties it. It is created only in
     * initQuestLaunch.
     */
    private LinkedHashMap<BaseWeapon, Integer> pendingXp;
    /**
     * XP per weapon for the quest, summed per battle and then rewritten in place with the final
     * amounts by computeQuestXp before the game-over view shows it.
     */
    LinkedHashMap<BaseWeapon, Integer> earnedXp;
    /**
     * Lets the one-time part of triggerPlayerReadyHints run only on the first PLAYER_READY of each
     * battle; startBattle resets it.
     */
    private boolean playerReadyHintsShown;
    /**
     * Progress of the player hide and show clips: SHOWN, HIDING, HIDDEN, SHOWING and back.
     * HIDE_ALL_FINISHED and SHOW_ALL_FINISHED are acted on only in the matching in-between state.
     */
    private VisibilityState playerVisibility;
    /**
     * Tab the picker was opened with; hideAllFinished uses it to decide whether sword hints apply.
     */
    private PanelType pickerMode;
    /**
     * Event bus built per quest in initializeUI; it carries BattleEvent messages back to
     * handleCombatMessage and is released in clearQuestStart.
     */
    BattleEventBus eventBus;
    private Handler blinkHandler;
    private ViewGroup combatUi;
    private StoreScreen storeScreen;
    private ResourceCache resourceCache;
    /**
     * Whether quest start has been called.
     */
    private boolean questStarted;
    /**
     * Combat starts only once both this and npcReadyForCombat are true; checkStartPlayerCombat
     * tests them after either one is set.
     */
    private boolean playerReadyForCombat;
    /**
     * Set from the NPC side through reset or onStart, and cleared per quest and again per battle
     * in advanceToNextBattle.
     */
    private boolean npcReadyForCombat;
    /**
     * Set when the last battle of a non-challenge raid is won; while it is set, updateRaidTimer
     * stops refreshing the countdown text.
     */
    private boolean raidLobbyPending;
    /**
     * True once advanceToNextBattle finds no next battle; launchMapOrStartRaid then skips the raid
     * data update and may offer a new raid.
     */
    private boolean finalBattle;
    /**
     * Raid energy is charged only on the first combat start of a launch; initQuestLaunch clears
     * the flag, so after a restart it stays set and startQuest uses getFirstBattle instead of
     * getFirstAvailableBattle.
     */
    private boolean raidEnergyStarted;
    /**
     * When set, onShow creates a new raid on the server instead of starting quest.
     */
    private boolean startNewRaid;
    /**
     * User state fetched in startQuest and nulled by clearQuestStart; updateCurrencyAndMeters
     * skips the currency texts while it is null.
     */
    UserSwordState userSwordState;
    private TextView goldText;
    private SwRpsView playerRps;
    private SwAutoScaleTextView playerLevel;
    private SwRpsView npcRps;
    private SwAutoScaleTextView npcLevel;
    private SwEffectEditor effectEditor;
    private SwMultiplayerButton multiplayerButton;
    SwGameOverView gameOverView;
    EffectEditorCallback hintOwner;
    GameOverListener gameOverListener;
    private SeekBar recordingSeekBar;
    private SwButton recordingSharePhoto;
    private SwButton recordingSavePhoto;
    private SwButton recordingDone;
    private ViewGroup upgradeGroup;
    private TextView upgradeTitle;
    private SwButton upgradeOk;
    private SwAutoScaleTextView flashResult;
    private SwBlockView npcBlockView;
    private SwAutoScaleTextView awardName;
    private SwAutoScaleTextView dropName;
    private SwImageButton backButton;
    SwPlayerListView playerList;
    /**
     * Raid connection for the current raid quest, created by initRaidBattle and reset to idle and
     * dropped in freeMemoryAndReset. It stays null for other quests, which is why potion and gem
     * use check it before publishing.
     */
    RaidBattle raidBattle;
    private SwRaidChallengeView raidChallengeView;
    private SwAutoScaleTextView raidEscapeTime;
    private SwEnergyMeter energyMeter;
    private SwHealthBarView playerHealth;
    SwHealthBarView npcHealth;
    private ViewGroup rpsComparison;
    private SwGestureControlView attackGestureView;
    private ViewGroup bottomIcons;
    private SwGestureIconRowView gestureIcons;
    private ViewGroup gestureIconsBasic;
    private ViewGroup gestureIconsSpecial;
    private SwBlockIcon blockIcon;
    private SwImageButton weaponSelectorButton;
    private SwImageButton potionButton;
    private SwHealthBarView speedPotionStatus;
    private SwHealthBarView blockPotionStatus;
    private Sw3DButton gemButton;
    /**
     * Merge scene shown as the scene overlay while a gem is applied; created in
     * useGemAttacksAreDisabled, released in useGemPlayerHidden and dropped in useGemAnimationDone.
     */
    private WeaponMergeScene gemMerge;
    /**
     * Gem chosen in useItem and held through the merge until useGemAnimationDone.
     */
    private Gem gemToUse;
    private SwCarouselView carousel;
    SwButton carouselButton;
    private SwImageButton carouselClose;
    private ViewGroup silverWidget;
    private ViewGroup goldWidget;
    private TextView silverText;
    /**
     * Pending screen capture request; cleared once the grab is handled.
     */
    private ShareAction screenGrabType;
    /**
     * Debug menu: debug leveling stuff
     */
    private ViewGroup debugLeveling;
    ViewGroup debugClipInfo;
    CheckBox oneHitKill;
    CheckBox noTextureShrink;
    CheckBox oneHitSuicide;
    CheckBox skycam;
    CheckBox noDamage;
    CheckBox slowMo;
    CheckBox debugClip;
    CheckBox debugSuperFast;
    TextView debugClipEnv;
    TextView debugClipNpc;
    TextView debugClipPlayer;
    private TextView debugBattleStyle;
    private SwRpsView debugRecommendedRps;
    private TextView debugDifficulty;
    /**
     * Heap bytes in use at quest start; the memory log lines subtract it to show growth in
     * kilobytes.
     */
    private long startMemory;
    /**
     * Sum of median frame times over the quest, in milliseconds.
     */
    private int frameTimeSum;
    /**
     * Number of samples in {@link #frameTimeSum}.
     */
    private int frameCount;
    /**
     * Sum of median frame times over the current battle, in milliseconds.
     */
    private int battleTimeSum;
    /**
     * Number of samples in {@link #battleTimeSum}.
     */
    private int battleFrameCount;
    private boolean blinkOn;
    /**
     * Quest XP multiplier, at least 1.0. clearQuestStart resets it to 1.0 and each drop whose
     * chance is above 1 multiplies into it in doDropClick.
     */
    private final FloatCell xpBonusBox = new FloatCell();
    private boolean npcCombatUiShown = false;
    private boolean playerCombatUiShown = false;
    /**
     * Current UI phase; only setUIMode assigns it, after its per-phase work.
     */
    GamePhase gamePhase = GamePhase.FIRST_LOAD;
    private ItemIds suggestedWeapon = null;
    private boolean playerBlocking = false;
    private boolean mapLaunched = false;
    private boolean storeOpen = false;
    /**
     * Level result created when the NPC dies and delivered to NpcDeathListener once the death clip
     * and any weapon vanish have ended.
     */
    LevelState npcDeathState = null;
    /**
     * Raid connection state pushed through setRaidState; updateRaidTimer prefixes the countdown
     * with a connecting or syncing label from it.
     */
    private RaidBattleState raidState = RaidBattleState.IDLE;
    /**
     * Uptime in milliseconds at which the next blink toggle is due.
     */
    private long nextBlinkTime = 0L;
    /**
     * Until this time, flashed text does not replace the attack result text.
     */
    private long attackTextUntil = 0L;
    /**
     * Once-per-second UI timer.
     */
    private Timer uiTimer = null;
    final Runnable battleRunnable = new BattleRunnable(this);
    final AtomicBoolean pendingA = new AtomicBoolean(false);
    final AtomicBoolean pendingB = new AtomicBoolean(false);
    /**
     * Set after the first store button bounds report, so checkStoreButtonBounds sends it once per
     * screen.
     */
    private boolean sbReported = false;
    /**
     * Combat action time semaphore
     */
    private BattleTurnState battleTurnState = new BattleTurnState(this);
    /**
     * Renderable OpenGL 3D scene
     */
    final BattleScene battleScene;

    public BattleScreen(HostActivity anActivity, int aContainer) {
        // Views are bound first; the single BattleScene made here is kept for the life of this
        // screen and its memory is freed per quest by freeRenderer.
        super(anActivity, aContainer);
        initViews();
        battleScene = new BattleScene(resourceCache);
    }

    /**
     * Assigns battle to start a quest
     *
     * @param aQuest the quest on which to start a battle.
     */
    public void setCombatQuest(Quest aQuest) {
        log.d("setCombatQuest ", aQuest);
        // Clearing questStarted lets the next startQuest run; onShow then launches the quest, or
        // joins its raid when it is a raid quest.
        this.quest = aQuest;
        startNewRaid = false;
        questStarted = false;
    }

    /**
     * Assigns battle to start a multiplayer raid.
     */
    public void setStartNewRaid() {
        log.d("setStartNewRaid");
        // onShow reads this flag: it builds the player model and asks the server for a new raid,
        // and the quest is set later from that raid.
        quest = null;
        startNewRaid = true;
    }

    /**
     * Binds layout resources to their ids.
     */
    private void initViews() {
        // Only looks views up; their listeners and per-quest state are attached in initializeUI at
        // each quest start.
        combatUi = (ViewGroup) findViewById(R.id.combatUI);
        playerHealth = (SwHealthBarView) findViewById(R.id.healthPlayer);
        npcHealth = (SwHealthBarView) findViewById(R.id.healthNpc);
        rpsComparison = (ViewGroup) findViewById(R.id.rpsComparison);
        attackGestureView = (SwGestureControlView) findViewById(R.id.attackGestureView);
        bottomIcons = (ViewGroup) findViewById(R.id.bottomIcons);
        gestureIcons = (SwGestureIconRowView) findViewById(R.id.gestureIcons);
        gestureIconsBasic = (ViewGroup) findViewById(R.id.gestureIconsBasic);
        gestureIconsSpecial = (ViewGroup) findViewById(R.id.gestureIconsSpecial);
        blockIcon = (SwBlockIcon) findViewById(R.id.blockIcon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        weaponSelectorButton = (SwImageButton) findViewById(R.id.weaponSelectorButton);
        potionButton = (SwImageButton) findViewById(R.id.potionButton);
        speedPotionStatus = (SwHealthBarView) findViewById(R.id.speedPotionStatus);
        blockPotionStatus = (SwHealthBarView) findViewById(R.id.blockPotionStatus);
        gemButton = (Sw3DButton) findViewById(R.id.gemButton);
        energyMeter = (SwEnergyMeter) findViewById(R.id.energyMeter);
        controllerView = (Sw3DControllerView) findViewById(R.id.arcballController);
        carousel = (SwCarouselView) findViewById(R.id.carouselView);
        carouselButton = (SwButton) findViewById(R.id.carouselButton);
        carouselClose = (SwImageButton) findViewById(R.id.carouselClose);
        silverWidget = (ViewGroup) findViewById(R.id.silverWidget);
        goldWidget = (ViewGroup) findViewById(R.id.goldWidget);
        silverText = (TextView) findViewById(R.id.userSilver);
        goldText = (TextView) findViewById(R.id.userGold);
        playerRps = (SwRpsView) findViewById(R.id.playerRps);
        playerLevel = (SwAutoScaleTextView) findViewById(R.id.playerLevel);
        npcRps = (SwRpsView) findViewById(R.id.npcRps);
        npcLevel = (SwAutoScaleTextView) findViewById(R.id.npcLevel);
        shareButton = (SwImageButton) findViewById(R.id.shareButton);
        hintView = (SwHintView) findViewById(R.id.hints);
        hintHand = (SwHandView) findViewById(R.id.hintHand);
        gameOverView = (SwGameOverView) findViewById(R.id.gameOver);
        dialogView = (SwDialogTwoButtonView) findViewById(R.id.dialogTwoButtonView);
        recordingSeekBar = (SeekBar) findViewById(R.id.recordingSeekBar);
        recordingDone = (SwButton) findViewById(R.id.recordingDone);
        recordingSharePhoto = (SwButton) findViewById(R.id.recordingSharePhoto);
        recordingSavePhoto = (SwButton) findViewById(R.id.recordingSavePhoto);
        upgradeGroup = (ViewGroup) findViewById(R.id.upgradeViewGroup);
        upgradeTitle = (TextView) findViewById(R.id.upgradeTitle);
        upgradeOk = (SwButton) findViewById(R.id.upgradeOK);
        flashResult = (SwAutoScaleTextView) findViewById(R.id.flashAttackResult);
        settingsButton = (SwImageButton) findViewById(R.id.settingsButton);
        backButton = (SwImageButton) findViewById(R.id.back_button);
        storeButton = (Sw3DButton) findViewById(R.id.storeButton);
        settingsView = (SwSettingsView) findViewById(R.id.settingsView);
        dropName = (SwAutoScaleTextView) findViewById(R.id.dropName);
        awardName = (SwAutoScaleTextView) findViewById(R.id.awardName);
        playerList = (SwPlayerListView) findViewById(R.id.playerList);
        raidChallengeView = (SwRaidChallengeView) findViewById(R.id.raidChallengeView);
        raidEscapeTime = (SwAutoScaleTextView) findViewById(R.id.raidEscapeTime);
        multiplayerButton = (SwMultiplayerButton) findViewById(R.id.multiplayerButton);
        npcBlockView = (SwBlockView) findViewById(R.id.npcBlockView);

        // the NPC block view is hidden and not used
        npcBlockView.setVisibility(View.GONE);
        npcBlockView = null;

        /* Debug */
        debugButton = (ImageButton) findViewById(R.id.debugButton);
        debugLayout = (ViewGroup) findViewById(R.id.debugLayout);
        debugLeveling = (ViewGroup) findViewById(R.id.debugLeveling);
        debugClipInfo = (ViewGroup) findViewById(R.id.debugClipInfo);
        mirrorAssetsBox = (CheckBox) findViewById(R.id.mirrorAssets);
        oneHitKill = (CheckBox) findViewById(R.id.oneHitKill);
        noTextureShrink = (CheckBox) findViewById(R.id.noTextureShrink);
        oneHitSuicide = (CheckBox) findViewById(R.id.oneHitSuicide);
        skycam = (CheckBox) findViewById(R.id.skycam);
        movieButton = (Button) findViewById(R.id.movie);
        screenshotButton = (Button) findViewById(R.id.screenshot);
        noDamage = (CheckBox) findViewById(R.id.noDamage);
        slowMo = (CheckBox) findViewById(R.id.slowMo);
        debugClip = (CheckBox) findViewById(R.id.debugClip);
        debugSuperFast = (CheckBox) findViewById(R.id.debugSuperFast);
        showFpsBox = (CheckBox) findViewById(R.id.showFps);
        unlockAllBox = (CheckBox) findViewById(R.id.unlockAll);
        effectEditor = (SwEffectEditor) findViewById(R.id.effect_editor);
        debugClipEnv = (TextView) findViewById(R.id.debugClipEnv);
        debugClipNpc = (TextView) findViewById(R.id.debugClipNPC);
        debugClipPlayer = (TextView) findViewById(R.id.debugClipPlayer);
        debugBattleStyle = (TextView) findViewById(R.id.debugBattleStyle);
        debugRecommendedRps = (SwRpsView) findViewById(R.id.debugRecommendedRps);
        debugDifficulty = (TextView) findViewById(R.id.debugDifficulty);
        fpsView = (SwFPSView) findViewById(R.id.debugFPS);
    }

    /**
     * Assigns the store screen opened from combat.
     */
    public void setStoreScreen(StoreScreen storeScreen) {
        this.storeScreen = storeScreen;
    }

    /**
     * Reset local states and set combat references to null.
     */
    private synchronized void clearQuestStart() {
        // Runs at the start of every quest through initQuestStart and again in freeMemoryAndReset.
        // The XP multiplier returns to its neutral 1.0, both ready flags drop so the next combat
        // waits for both sides again, any pending screenshot request is cancelled, and the gem
        // button loses its model.
        log.d("clearQuestStart()");
        if (eventBus != null) {
            eventBus.release();
        }
        questStarted = false;
        finalBattle = false;
        xpBonusBox.setValue(1.0F);
        playerReadyForCombat = false;
        npcReadyForCombat = false;
        userSwordState = null;
        battleView = null;
        battle = null;
        animator = null;
        scalingUtil = null;
        roundPlayer = null;
        previousRound = null;
        resourceCache = null;
        pendingDrop = null;
        gemToUse = null;
        clearScreenCapture();
        battleScene.setupPrimaryButton(gemButton, (GameItem) null);
    }

    public DeferredMessage getEvent(BattleEvent anEvent) {
        // These forwarding methods need the bus built by initializeUI; before the first quest
        // start eventBus is null.
        return eventBus.getEvent(anEvent);
    }

    public void clearEvent(BattleEvent anEvent) {
        eventBus.clearEvent(anEvent);
    }

    public void sendEvent(BattleEvent anEvent, Object anObj) {
        eventBus.sendEvent(anEvent, anObj);
    }

    public void sendIndexedEvent(BattleEvent anEvent, int anIndex) {
        eventBus.sendIndexedEvent(anEvent, anIndex);
    }

    private boolean isQuestStarted() {
        return questStarted;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.combat_overlay;
    }

    @Override
    public BaseRenderer getRenderer() {
        return battleScene;
    }

    private void hideCombatViews() {
        // Null entries are skipped; clearAnimation stops any running slide so a hidden view is not
        // animated back into sight.
        for (View v : new View[]{potionButton, weaponSelectorButton, gemButton, speedPotionStatus, blockPotionStatus,
                multiplayerButton, shareButton, storeButton, raidEscapeTime, settingsButton, backButton, playerHealth,
                bottomIcons, energyMeter, rpsComparison, npcHealth, recordingSeekBar, recordingSharePhoto,
                recordingSavePhoto, recordingDone, controllerView, dropName, awardName, flashResult}) {
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
                v.clearAnimation();
            }
        }
    }

    final void initQuestLaunch() {
        // Must run on the main thread. Frees any previous quest's memory before resetting
        // per-launch state. pendingXp is created only here, so restartQuest, which skips this
        // method, keeps the per-battle damage gathered so far.
        log.checkTrue(SwApplication.isOnMainThread(), "initQuestLaunch not UI");
        log.d("initQuestLaunch");
        SwApplication.checkMemoryMode(log);
        freeMemoryAndReset();
        multiplayerButton.reset();
        raidEnergyStarted = false;
        pendingXp = new LinkedHashMap<>();
    }

    final void initQuestStart() {
        // Runs at each quest start, restarts included: it stops looping sounds, drops the previous
        // quest's references, rebuilds the event bus and listeners, then records the heap baseline
        // used by the memory logs.
        log.d("initQuestStart");
        SoundEffect.stopAllLoops();
        clearQuestStart();
        initializeUI();
        if (quest != null) {
            quest.onLoadComplete();
        }
        startMemory = SwApplication.getHeapBytesInUse();
    }

    private synchronized void showHideItemPicker(PanelType mode, GameItem hintItem) {
        // Works as a toggle: with no picker phase active it opens the picker for mode; otherwise
        // it closes it and mode is ignored.
        boolean show = !gamePhase.isItemPickerPhase();
        suggestedWeapon = null;
        log.d("showHideItemPicker show ", show, ", mode ", mode, ", combatLock ", battleTurnState, ", uiMode ", gamePhase,
                ", hint ", hintItem);
        if (show) {
            // Opening is expected only from ADVANCE or PLAYER_READY. The phase moves to the
            // matching OPENING value, and hideAllFinished advances it to OPEN once the player hide
            // clip has ended.
            log.assertTrue(gamePhase == GamePhase.ADVANCE || gamePhase == GamePhase.PLAYER_READY,
                    "showHideItemPicker bad state ", gamePhase);
            setUIMode(gamePhase == GamePhase.ADVANCE ? GamePhase.ADVANCE_ITEM_PICKER_OPENING
                    : GamePhase.COMBAT_ITEM_PICKER_OPENING);
            pickerMode = mode;
            // The pause taken here is released by decrementPause on the closing path, keeping the
            // scene's pause count balanced.
            battleScene.setFreezeCamera(true);
            battleScene.incrementPause();
            setPlayerVisibility(VisibilityState.HIDING);
            GameItem.markAllStale();
            switch (mode) {
                case WEAPONS: {
                    List itemIds = ItemIds.getSortedSwords();
                    BaseWeapon currentItem = battleView.getWeapon();
                    // Without a hint, scans swords in sorted order for the first one that fits
                    // this NPC: available, not limited to at most one unusable base attack against
                    // the NPC's blocks, and spectral when the NPC is armored. An owned fit is
                    // preselected; an unowned fit may instead be suggested as a premium sword.
                    if (hintItem == null) {
                        boolean suggestWeapon = Math.random() < 0.25;
                        int quests = Quest.getLifetimeQuestCount();
                        int suggestedLast = PrefKey.PREMIUM_SWORD_SUGGESTED_LAST_LIFETIME_N_QUESTS.getInt(0);
                        for (ItemIds candidate : (List<ItemIds>) itemIds) {
                            if (candidate.isAvailable() && !candidate.hasAtMostOneUnusableBaseAttack(animator.definition.getAllBlocks())
                                    && (!animator.definition.armored || candidate.isSpectralSword())) {
                                if (candidate.hasAny()) {
                                    currentItem = candidate;
                                    break;
                                }
                                // A suggestion needs the 25% roll, at least 5 lifetime quests, and
                                // 2 quests since the last one. For example, with 6 stored,
                                // lifetime 7 fails, while lifetime 8 passes and stores 8.
                                if (suggestWeapon && quests >= 5 && quests >= suggestedLast + 2) {
                                    suggestedWeapon = candidate;
                                    PrefKey.PREMIUM_SWORD_SUGGESTED_LAST_LIFETIME_N_QUESTS.writeInt(quests);
                                    currentItem = candidate;
                                    break;
                                }
                            }
                        }
                    } else {
                        log.assertTrue(hintItem instanceof BaseWeapon, "showHideItemPicker expected weapon, hintItem ",
                                hintItem);
                        currentItem = (BaseWeapon) hintItem;
                    }
                    battleScene.showItemPicker2(activity, itemIds, currentItem, true, true);
                    break;
                }
                case POTIONS: {
                    ArrayList<Consumable> items = Consumable.getPotionList(true);
                    GameItem currentItem = battle.getSpecialItem();
                    // Preference order: the hint item, the battle's special item, then the
                    // duration potion against an armored NPC while the player is not blocking,
                    // then the speed potion if the NPC wants one.
                    if (hintItem != null) {
                        log.assertTrue(hintItem instanceof Consumable, "showHideItemPicker expected potion, hintItem ",
                                hintItem);
                        currentItem = hintItem;
                    } else if (currentItem == null) {
                        if (animator.definition.armored && !battleView.isBlocking()) {
                            currentItem = Consumable.findPotion(Consumable.durationPotionId);
                        } else if (animator.animator.wantsSpeedPotion(battleView.hasSpeed())) {
                            currentItem = Consumable.getSpeedPotion();
                        } else {
                            currentItem = null;
                        }
                    }
                    // A choice missing from the list or locked is dropped, and the best unlocked
                    // consumable, or the healing potion when there is none, is shown instead.
                    if (currentItem != null && (!items.contains(currentItem) || currentItem.isLocked())) {
                        log.w(new Object[]{"Cannot select ", currentItem});
                        currentItem = null;
                    }
                    if (currentItem == null) {
                        GameItem bestPotion = userSwordState.findUnlockedConsumable();
                        currentItem = bestPotion == null ? Consumable.getHealingPotion() : bestPotion;
                    }
                    battleScene.showItemPicker2(activity, items, currentItem, false, false);
                    break;
                }
                case GEMS: {
                    ArrayList<Gem> items = Gem.getVisibleGems();
                    Gem suggestedGem = battle.getSecondaryItem();
                    GameItem currentItem = suggestedGem;
                    GameItem newestGem = GameItem.pickMostUnused(items);
                    // Falls back to the gem pickMostUnused picks when the battle's suggested gem
                    // is absent, not visible, or locked.
                    if (hintItem != null) {
                        log.assertTrue(hintItem instanceof Gem, "showHideItemPicker expected gem, hintItem ", hintItem);
                        currentItem = hintItem;
                    } else if (currentItem == null || !items.contains(currentItem) || suggestedGem.isLocked()) {
                        currentItem = newestGem;
                    }
                    battleScene.showItemPicker2(activity, items, currentItem, false, true);
                    break;
                }
                case CLOSED:
                    log.error("showHideItemPicker mode CLOSED with show ", show, "; carouselButtonDoClick race with disable?");
                    break;
                default:
                    log.error("TODO mode ", mode);
                    break;
            }
        } else {
            // Closing undoes the opening: the camera unfreezes, the pause is released, the phase
            // returns to ADVANCE or PLAYER_READY, and the SHOWALL clip starts.
            battleScene.setFreezeCamera(false);
            battleScene.decrementPause();
            setUIMode(gamePhase.isAdvancePhase() ? GamePhase.ADVANCE : GamePhase.PLAYER_READY);
            setPlayerVisibility(VisibilityState.SHOWING);
        }
    }

    private synchronized void hideAllFinished() {
        // Runs when HIDE_ALL_FINISHED arrives while the player is HIDING, and completes whichever
        // step waited for the player to disappear: an opening picker becomes open, an upgrade
        // swaps the sword, a gem merge applies the gem.
        log.d("hideAllFinished from ", gamePhase);
        switch (gamePhase) {
            case COMBAT_ITEM_PICKER_OPENING:
                setUIMode(GamePhase.COMBAT_ITEM_PICKER_OPEN);
                break;
            case ADVANCE_ITEM_PICKER_OPENING:
                setUIMode(GamePhase.ADVANCE_ITEM_PICKER_OPEN);
                break;
            case UPGRADE:
                upgradeSwitchHideDone();
                break;
            case GEM_FINISH_ATTACKS:
                log.wtf("hideAllFinished in ", gamePhase);
                break;
            case GEM_MERGE_SWORDS:
                useGemPlayerHidden();
                break;
            case PLAYER_IS_DEAD:
                log.d("hideAllFinished ignored from ", gamePhase);
                break;
            case NPC_ESCAPING:
                break;
            case DROP:
            case DROP_COLLECT:
                log.d("hideAllFinished ignored from ", gamePhase);
                break;
            case ADVANCE:
                log.w("hideAllFinished ignored from ", gamePhase, "; ???");
                break;
            case PLAYER_READY:
                log.wtf("hideAllFinished did not expect ", gamePhase);
                break;
            default:
                log.wtf("hideAllFinished unexpected ", gamePhase);
                break;
        }
        // Once open, the picker and carousel are displayed. In the weapons tab one hint is chosen:
        // the premium suggestion if one was made, advice when a stronger owned sword exists, or
        // else the basic picker hint.
        if (gamePhase == GamePhase.ADVANCE_ITEM_PICKER_OPEN || gamePhase == GamePhase.COMBAT_ITEM_PICKER_OPEN) {
            battleScene.displayItemPicker(activity);
            carousel.setVisibility(View.VISIBLE);
            if (pickerMode == PanelType.WEAPONS) {
                ItemIds suggestedWeapon = this.suggestedWeapon;
                if (suggestedWeapon != null) {
                    // premium weapon suggestion
                    if (hintView.showHint(hintOwner, SwHint.suggestPremiumHint, suggestedWeapon.getName())) {
                        this.suggestedWeapon = null;
                    }
                } else if (findMatchingWeapon() != null) {
                    hintView.triggerHint(hintOwner, SwHint.swordAdviceHint);
                    hintView.triggerHint(hintOwner, SwHint.swordAdvicePickStrongHint);
                } else {
                    hintView.triggerHint(hintOwner, SwHint.swordPickerHint);
                }
            }
        }
    }

    /**
     * Returns an owned weapon strong against the NPC, or null if there is none or the current weapon already is.
     */
    private BaseWeapon findMatchingWeapon() {
        if (animator == null) {
            return null;
        }
        if (battleView.getWeapon().getRpsType().isStrongerThan(animator.getStats())) {
            return null;
        }
        // Returns the first match in getOwnedWeapons order.
        for (BaseWeapon weapon : battleView.getOwnedWeapons()) {
            if (weapon.getRpsType().isStrongerThan(animator.getStats())) {
                return weapon;
            }
        }
        return null;
    }

    private void showAllFinished() {
        // Runs after SHOW_ALL_FINISHED. In UPGRADE the new sword is ready for its HUD update; in
        // PLAYER_READY the power-up state is restored, since opening the picker had switched it
        // off.
        switch (gamePhase) {
            case UPGRADE:
                log.d("showAllFinished() upgrade sword ready ", gamePhase);
                upgradeSwordReady();
                break;
            case PLAYER_READY:
                log.d("showAllFinished() enable power-up ", gamePhase);
                battleView.setPoweredUp(battleView.canPowerAttack());
                break;
            default:
                log.d("showAllFinished no action ", gamePhase);
                break;
        }
    }

    private void triggerPlayerReadyHints() {
        // setUIMode calls this on every entry to PLAYER_READY. Nothing runs once the NPC has won
        // or while a dialog is up. The block guarded by playerReadyHintsShown runs once per
        // battle; later entries only re-check low HP, raid needs, and per-round matchup advice.
        log.d("triggerPlayerReadyHints ", gamePhase);
        if (animator.animator.hasWon()) {
            log.d("triggerPlayerReadyHints after AI has won; ignored");
        } else if (dialogView.isDialogVisible()) {
            log.d("triggerPlayerReadyHints while dialog is shown; ignored");
        } else {
            BaseWeapon playerWeapon = battleView.getWeapon();
            if (playerWeapon.hasAvailableAttackOfType(getOpponentArmor())) {
                hintView.triggerHint(hintOwner, SwHint.redAttacksHint);
            }
            if (!playerReadyHintsShown) {
                if (battle.isBoss() || quest.isRaidQuest()) {
                    showBossBanner();
                }
                if (hintView.triggerTutorialBasic(eventBus)) {
                    // The tutorial pauses the NPC controller; the TUTORIAL_FINISHED event resumes
                    // it.
                    animator.animator.setPaused(true);
                }
                AttackType special = null;
                for (AttackType candidate : userSwordState.getWeapon().getSpecialAttacks()) {
                    if (userSwordState.getWeapon().isAttackReady(candidate)) {
                        special = candidate;
                        break;
                    }
                }
                if (special != null && hintView.triggerTutorialSpecial(eventBus, special)) {
                    animator.animator.setPaused(true);
                }
                if (battle.isRaidBoss() && hintView.triggerTutorialRaid(eventBus)) {
                    animator.animator.setPaused(true);
                }
                Gem gem = battle.getSecondaryItem();
                if (gem != null && battle.shouldUseItem(gem) && gem.hasAny()) {
                    hintView.triggerHint(hintOwner, SwHint.useGemNowHint);
                }
                if (animator.definition.goliath) {
                    hintView.triggerHint(hintOwner, SwHint.mustBlockGoliathHint);
                }
                if (animator.animator.wantsSpeedPotion(battleView.hasSpeed())) {
                    hintView.triggerHint(hintOwner, speedPotionHint());
                }
                if (animator.definition.armored && !battleView.isBlocking() && !playerWeapon.isSpectralSword()) {
                    hintView.triggerHint(hintOwner, blockPotionHint());
                }
                if (battle.hasBattleLeveling()) {
                    BaseWeapon bestWeapon = battle.getLevelingUserWeapon();
                    log.assertNotNull(bestWeapon, "bestSimulatedWeapon is null?");
                    if (!playerWeapon.isMergedWeapon()) {
                        // Mercy sword hint: the simulated best sword is owned and not the one in
                        // hand, and mercy is HIGH, or at least MEDIUM with the battle's dropFlag
                        // set.
                        if (bestWeapon.hasAny() && playerWeapon != bestWeapon
                                && (mercyLevel.isAtLeast(Level.HIGH) || mercyLevel.isAtLeast(Level.MEDIUM) && battle.dropFlag)) {
                            hintView.triggerHint(hintOwner, SwHint.mercyWeaponHint, bestWeapon);
                        }
                        if (battle.isOpponentSpecial() && userSwordState.countUnlockedSwords() > 1) {
                            BaseWeapon weapon = findMatchingWeapon();
                            hintView.triggerHint(hintOwner, SwHint.swordIntroPickStrongHint, weapon);
                        }
                    }
                }
            }
            // Low-HP potion hint outside raids. The first check of a battle uses isLowHp and later
            // ones the quarter-HP test. It also needs an unlocked gem or an affordable healing
            // potion. An unlocked consumable leads to the use hint, otherwise to the buy hint.
            if (!quest.isRaidQuest() && (playerReadyHintsShown ? playerHealth.isHpQuarterOrLess() : playerHealth.isLowHp())
                    && (userSwordState.hasUnlockedGem() || ProductEntry.healthPotion1.canAfford(false))) {
                Consumable potion = userSwordState.findUnlockedConsumable();
                if (potion != null) {
                    hintView.triggerHint(hintOwner, SwHint.hpLowUsePotionHint, potion);
                } else {
                    hintView.triggerHint(hintOwner, SwHint.hpLowBuyPotionHint, Consumable.findPotion(Consumable.healingPotionId));
                }
            }
            if (battle.isRaidBoss()) {
                quest.getRaid();
                // A single-element raid boss whose weaker-element sword is locked prompts the
                // missing-sword hint.
                if (animator.getStats().isSingle() && ItemIds.findByKey(animator.getStats().toWeaker()).isLocked()) {
                    hintView.triggerHint(hintOwner, SwHint.raidMissingSwordHint);
                }
                if (animator.getStats().isMulti() && !playerWeapon.isMergedWeapon()) {
                    // Scans visible gems. raidNeedGemHint fires when none is stronger and either
                    // all are weaker or the boss stats do not have size 5; raidMissingGemHint
                    // fires in every other case, including when a stronger gem exists. For
                    // example, size 5 with one neutral gem gives raidMissingGemHint.
                    boolean gemMatch = false;
                    boolean gemNotWeak = false;
                    for (Gem candidate : Gem.getGems()) {
                        if (!candidate.isVisible()) {
                            continue;
                        }
                        if (candidate.getRpsType().isStrongerThan(animator.getStats())) {
                            gemMatch = true;
                            break;
                        }
                        if (!candidate.getRpsType().isWeakerThan(animator.getStats())) {
                            gemNotWeak = true;
                        }
                    }
                    if (!gemMatch && (!gemNotWeak || animator.getStats().size() != 5)) {
                        hintView.triggerHint(hintOwner, SwHint.raidNeedGemHint);
                    } else {
                        hintView.triggerHint(hintOwner, SwHint.raidMissingGemHint);
                    }
                }
                if (multiplayerButton.getNOverlay() > 0) {
                    hintView.triggerHint(hintOwner, SwHint.raidPlayerStatsHint);
                }
            }
            // Matchup advice is skipped right after an auto-hit round.
            if (!(roundPlayer != null && roundPlayer.hit && roundPlayer.autoHit)) {
                boolean weak = playerWeapon.getRpsType().isWeakerThan(animator.getStats());
                boolean strong = playerWeapon.getRpsType().isStrongerThan(animator.getStats());
                boolean pure = animator.getStats().isSingle();
                boolean armored = animator.definition.armored;
                if (weak && pure && !armored && SwHint.weaponIsWeakHint.shouldBeShown2() && !playerWeapon.isMergedWeapon()) {
                    hintView.triggerHint(hintOwner, SwHint.weaponIsWeakHint);
                }
                if (battle.isIntro()) {
                    hintView.triggerHint(hintOwner, SwHint.playerBlockBasicHint);
                }
                if (userSwordState.getWeapon().hasReadyAttack()) {
                    hintView.triggerHint(hintOwner, SwHint.drawSpecialHint);
                }
                if (battleView.isEnergyFull() && (roundPlayer == null || roundPlayer.powerUp)) {
                    hintView.triggerHint(hintOwner, SwHint.usePowerAttackHint);
                }
                if (!playerReadyHintsShown) {
                    if (weak && pure && !armored) {
                        hintView.triggerHint(hintOwner, SwHint.rpsInfoWeakHint);
                    }
                    if (strong) {
                        hintView.triggerHint(hintOwner, SwHint.rpsInfoStrongHint);
                    }
                    if (quest.order >= 5 && battle.isOpponentSpecial()) {
                        hintView.triggerHint(hintOwner, SwHint.ghostDontSwitchSwordsHint);
                    }
                }
            }
            // Set after the first pass even if some hints were not shown.
            playerReadyHintsShown = true;
        }
    }

    private SwHint speedPotionHint() {
        // Three-way choice: the use-now hint when a speed potion is owned, the locked warning when
        // it is locked, and the plain warning otherwise.
        Consumable potion = Consumable.getSpeedPotion();
        return potion.hasAny() ? SwHint.opponentSpeedUseNowHint : potion.isLocked() ? SwHint.opponentSpeedWarnLockedHint
                : SwHint.opponentSpeedWarnHint;
    }

    private SwHint blockPotionHint() {
        // Same three-way choice as speedPotionHint, for the duration potion.
        Consumable potion = Consumable.findPotion(Consumable.durationPotionId);
        return potion.hasAny() ? SwHint.opponentGhostUseNowHint : potion.isLocked() ? SwHint.opponentGhostWarnLockedHint
                : SwHint.opponentGhostWarnHint;
    }

    private void showPlayerCombatUI(boolean show) {
        // Does nothing when already in the requested state, so repeated phase changes do not
        // restart the 700 ms slides. The weapon selector is left out of the left-edge slide while
        // a merged weapon is equipped.
        log.d("showPlayerCombatUI(" + show + ")");
        if (show != playerCombatUiShown) {
            playerCombatUiShown = show;
            if (show) {
                // The gesture view is only made visible here; this method does not hide it.
                attackGestureView.setVisibility(View.VISIBLE);
            }
            View[] views1 = {potionButton, weaponSelectorButton, gemButton};
            View[] views2 = {potionButton, gemButton};
            activity.slideViews(!isAttemptsExhaustedUi() ? views1 : views2, SlideEdge.LEFT, show, 700);
            energyMeter.setShowHideCombatUI(show);
            // Potion timers are shown only for effects active at this moment.
            if (show) {
                if (battleView.hasSpeed()) {
                    speedPotionStatus.setVisibility(View.VISIBLE);
                }
                if (battleView.isBlocking()) {
                    blockPotionStatus.setVisibility(View.VISIBLE);
                }
            } else {
                speedPotionStatus.setVisibility(View.INVISIBLE);
                blockPotionStatus.setVisibility(View.INVISIBLE);
            }
            View[] views3 = {multiplayerButton, shareButton, storeButton, settingsButton, backButton};
            activity.slideViews(views3, SlideEdge.RIGHT, show, 700);
            View[] views4 = {playerHealth};
            activity.slideViews(views4, SlideEdge.TOP, show, 700);
            View[] views5 = {bottomIcons};
            activity.slideViews(views5, SlideEdge.BOTTOM, show, 700);
            log.d("showPlayerCombatUI end gemButton.isEnabled ", gemButton.isEnabled());
        }
    }

    private void showNpcCombatUI(boolean show) {
        // Slides the NPC health, matchup and escape timer in or out from the top; guarded against
        // repeats like the player version.
        log.d("showNpcCombatUI(" + show + ")");
        if (show != npcCombatUiShown) {
            npcCombatUiShown = show;
            View[] views = {rpsComparison, npcHealth, raidEscapeTime};
            activity.slideViews(views, SlideEdge.TOP, show, 700);
        }
    }

    private synchronized void setFirstPlayerReady() {
        // Called when combat becomes ready. If the picker was opened during the advance, its phase
        // is relabelled as a combat picker so that closing returns to PLAYER_READY instead of
        // ADVANCE; otherwise combat starts in PLAYER_READY.
        switch (gamePhase) {
            case ADVANCE_ITEM_PICKER_OPENING:
                log.d("setFirstPlayerReady from ", gamePhase, "; switching to ", GamePhase.COMBAT_ITEM_PICKER_OPENING);
                setUIMode(GamePhase.COMBAT_ITEM_PICKER_OPENING);
                break;
            case ADVANCE_ITEM_PICKER_OPEN:
                log.d("setFirstPlayerReady from ", gamePhase, "; switching to ", GamePhase.COMBAT_ITEM_PICKER_OPEN);
                setUIMode(GamePhase.COMBAT_ITEM_PICKER_OPEN);
                break;
            default:
                setUIMode(GamePhase.PLAYER_READY);
                break;
        }
    }

    private void disablePlayerCombatControls(AttackBlockMode mode) {
        // Accepts only DISABLED or BLOCK_ONLY. The buttons are enabled again by the PLAYER_READY
        // or ADVANCE branches of setUIMode, or by blockDoneUpdateUI.
        log.assertTrue(mode == AttackBlockMode.DISABLED || mode == AttackBlockMode.BLOCK_ONLY,
                "disablePlayerCombatControls invalid ", mode);
        log.d("disablePlayerCombatControls");
        potionButton.setEnabled(false);
        weaponSelectorButton.setEnabled(false);
        attackGestureView.setEnableRecognition(mode);
    }

    /**
     * Switches the UI to the given phase, updating which controls are shown and enabled.
     */
    private synchronized void setUIMode(GamePhase mode) {
        log.d("setUIMode ", gamePhase, " -> ", mode);
        // Each branch first checks the phase being left against those allowed before the new one,
        // then adjusts controls for it.
        switch (mode) {
            case COMBAT_ITEM_PICKER_OPENING:
                log.checkTrue(gamePhase == GamePhase.PLAYER_READY || gamePhase == GamePhase.ADVANCE_ITEM_PICKER_OPENING,
                        "bad state");
                setPlayerBlockState(false);
                showPlayerCombatUI(false);
                showNpcCombatUI(false);
                attackGestureView.setEnableRecognition(AttackBlockMode.DISABLED);
                battleView.setPoweredUp(false);
                break;
            case ADVANCE_ITEM_PICKER_OPENING:
                log.checkTrue(gamePhase == GamePhase.ADVANCE, "bad state");
                setPlayerBlockState(false);
                showPlayerCombatUI(false);
                showNpcCombatUI(false);
                attackGestureView.setEnableRecognition(AttackBlockMode.DISABLED);
                battleView.setPoweredUp(false);
                break;
            case UPGRADE:
                log.checkTrue(gamePhase == GamePhase.NPC_IS_DEAD, "bad state");
                showPlayerCombatUI(false);
                break;
            case GEM_FINISH_ATTACKS:
                log.checkTrue(gamePhase == GamePhase.PLAYER_READY || gamePhase == GamePhase.PLAYER_ATTACK
                        || gamePhase == GamePhase.PLAYER_ATTACK_FOLLOWTHROUGH, "bad state");
                disablePlayerCombatControls(AttackBlockMode.DISABLED);
                break;
            case GEM_MERGE_SWORDS:
                log.checkTrue(gamePhase == GamePhase.GEM_FINISH_ATTACKS, "bad state");
                showPlayerCombatUI(false);
                break;
            case PLAYER_IS_DEAD:
                blockIcon.setHighlight(false);
                attackGestureView.setCooldownActive(false);
                disablePlayerCombatControls(AttackBlockMode.DISABLED);
                break;
            case NPC_ESCAPING:
                blockIcon.setHighlight(false);
                attackGestureView.setCooldownActive(false);
                disablePlayerCombatControls(AttackBlockMode.DISABLED);
                break;
            case DROP:
                log.checkTrue(gamePhase == GamePhase.NPC_IS_DEAD || gamePhase == GamePhase.DROP_COLLECT, "bad state");
                showPlayerCombatUI(false);
                controllerView.setVisibility(View.VISIBLE);
                break;
            case DROP_COLLECT:
                log.checkTrue(gamePhase == GamePhase.DROP, "bad state");
                controllerView.setVisibility(View.INVISIBLE);
                showPlayerCombatUI(true);
                disablePlayerCombatControls(AttackBlockMode.DISABLED);
                break;
            case ADVANCE:
                // Between battles the potion and sword buttons stay usable, but attacks are off,
                // the multiplayer button is disabled, and the gesture is held.
                log.checkTrue(gamePhase == GamePhase.NPC_IS_DEAD || gamePhase == GamePhase.DROP_COLLECT
                        || gamePhase == GamePhase.UPGRADE || gamePhase == GamePhase.ADVANCE_ITEM_PICKER_OPEN
                        || gamePhase == GamePhase.ADVANCE_ITEM_PICKER_OPENING, "bad state");
                setPlayerBlockState(false);
                showPlayerCombatUI(true);
                showNpcCombatUI(npcVisible);
                disablePlayerCombatControls(AttackBlockMode.DISABLED);
                potionButton.setEnabled(true);
                weaponSelectorButton.setEnabled(true);
                multiplayerButton.setEnabled(false);
                hideCarouselControls();
                attackGestureView.setGestureHeld(true);
                break;
            case PLAYER_READY:
                // Entering PLAYER_READY re-enables every combat control, with the multiplayer
                // button enabled only for raids.
                log.checkTrue(gamePhase == GamePhase.ADVANCE_CINEMATIC || gamePhase == GamePhase.ADVANCE
                        || gamePhase == GamePhase.COMBAT_ITEM_PICKER_OPEN || gamePhase == GamePhase.COMBAT_ITEM_PICKER_OPENING
                        || gamePhase == GamePhase.GEM_MERGE_SWORDS || gamePhase == GamePhase.PLAYER_ATTACK_FOLLOWTHROUGH
                        || gamePhase == GamePhase.PLAYER_BLOCK || gamePhase == GamePhase.PLAYER_ATTACK, "bad state");
                showPlayerCombatUI(true);
                showNpcCombatUI(true);
                potionButton.setEnabled(true);
                weaponSelectorButton.setEnabled(true);
                multiplayerButton.setEnabled(quest.isRaidQuest());
                attackGestureView.setGestureHeld(false);
                attackGestureView.setEnableRecognition(AttackBlockMode.ATTACK_OR_BLOCK);
                setPlayerBlockState(false);
                battleView.setPoweredUp(battleView.canPowerAttack());
                hideCarouselControls();
                break;
            case ADVANCE_ITEM_PICKER_OPEN:
                log.checkTrue(gamePhase == GamePhase.ADVANCE_ITEM_PICKER_OPENING, "bad state");
                break;
            case FIRST_LOAD:
                progressBar.setVisibility(View.VISIBLE);
                showPlayerCombatUI(false);
                showNpcCombatUI(false);
                attackGestureView.setEnableRecognition(AttackBlockMode.DISABLED);
                carouselButton.setVisibility(View.INVISIBLE);
                attackGestureView.setGestureHeld(false);
                break;
            case ADVANCE_CINEMATIC:
                log.checkTrue(gamePhase == GamePhase.FIRST_LOAD, "bad state");
                progressBar.setVisibility(View.INVISIBLE);
                attackGestureView.setGestureHeld(true);
                break;
            case PLAYER_ATTACK:
                log.checkTrue(gamePhase == GamePhase.PLAYER_READY, "bad state");
                disablePlayerCombatControls(AttackBlockMode.BLOCK_ONLY);
                break;
            case PLAYER_ATTACK_FOLLOWTHROUGH:
                log.checkTrue(false, "PLAYER_ATTACK_FOLLOWTHROUGH without PLAYER_CANNOT_ATTACK_DURING_FOLLOWTHROUGH?");
                log.checkTrue(gamePhase == GamePhase.PLAYER_ATTACK, "bad state");
                potionButton.setEnabled(true);
                weaponSelectorButton.setEnabled(true);
                attackGestureView.setEnableRecognition(AttackBlockMode.BLOCK_ONLY);
                break;
            case PLAYER_BLOCK:
                log.checkTrue(gamePhase == GamePhase.PLAYER_READY || gamePhase == GamePhase.PLAYER_ATTACK_FOLLOWTHROUGH
                        || gamePhase == GamePhase.PLAYER_ATTACK, "bad state");
                attackGestureView.setEnableRecognition(AttackBlockMode.ATTACK_ONLY);
                break;
            case KILL_SLO_MO:
                // setPlayerBlockState(true) makes updateTimeScale choose 1.7 unless slow-motion
                // debugging or a speed potion takes precedence.
                log.checkTrue(gamePhase == GamePhase.PLAYER_ATTACK || gamePhase == GamePhase.GEM_FINISH_ATTACKS, "bad state");
                setPlayerBlockState(true);
                showPlayerCombatUI(false);
                showNpcCombatUI(false);
                break;
            case NPC_IS_DYING:
                log.checkTrue(gamePhase == GamePhase.PLAYER_ATTACK || gamePhase == GamePhase.GEM_FINISH_ATTACKS
                        || gamePhase == GamePhase.KILL_SLO_MO, "bad state");
                disablePlayerCombatControls(AttackBlockMode.DISABLED);
                break;
            case NPC_IS_DEAD:
                log.checkTrue(gamePhase == GamePhase.NPC_IS_DYING, "bad state");
                setPlayerBlockState(false);
                showNpcCombatUI(false);
                break;
            case COMBAT_ITEM_PICKER_OPEN:
                log.checkTrue(gamePhase == GamePhase.COMBAT_ITEM_PICKER_OPENING
                        || gamePhase == GamePhase.ADVANCE_ITEM_PICKER_OPEN, "bad state");
                break;
            case GAME_OVER:
                // Game over hides both combat bars and disables all input before the results view
                // takes over.
                controllerView.setVisibility(View.INVISIBLE);
                showPlayerCombatUI(false);
                showNpcCombatUI(false);
                disablePlayerCombatControls(AttackBlockMode.DISABLED);
                attackGestureView.setGestureHeld(false);
                hideCarouselControls();
                break;
            default:
                log.wtf("setUIMode unknown ", mode);
                break;
        }
        // Assigned only after the switch, so the checks inside it compare against the old phase,
        // while updateGemButtonEnabled and the hint pass below already see the new one.
        gamePhase = mode;
        updateGemButtonEnabled();
        if (mode == GamePhase.PLAYER_READY) {
            triggerPlayerReadyHints();
        }
    }

    private void hideCarouselControls() {
        // Also removes the picker from the scene; used whenever combat or the advance resumes.
        carousel.setVisibility(View.GONE);
        carouselButton.setVisibility(View.INVISIBLE);
        carouselClose.setVisibility(View.INVISIBLE);
        battleScene.removeItemPicker2();
    }

    private void setPlayerVisibility(VisibilityState visibility) {
        setPlayerVisibilityClipControl(visibility, true);
    }

    private synchronized void setPlayerVisibilityClipControl(VisibilityState visibility, boolean playClips) {
        // Transitions follow SHOWN, HIDING, HIDDEN, SHOWING, SHOWN, with HIDING allowed from
        // SHOWING and SHOWING from HIDING so a clip can be reversed midway. With playClips false,
        // useGemAnimationDone moves to SHOWING without requesting the SHOWALL clip.
        log.d("setPlayerVisibilityClipControl ", playerVisibility, " -> ", visibility);
        switch (visibility) {
            case SHOWN:
                log.checkTrue(playerVisibility == VisibilityState.SHOWING, "bad state");
                break;
            case HIDING:
                log.checkTrue(playerVisibility == VisibilityState.SHOWN || playerVisibility == VisibilityState.SHOWING,
                        "bad state");
                if (playClips) {
                    battleView.requireClip(AnimCategory.HIDEALL);
                }
                break;
            case HIDDEN:
                log.checkTrue(playerVisibility == VisibilityState.HIDING, "bad state");
                break;
            case SHOWING:
                log.checkTrue(playerVisibility == VisibilityState.HIDDEN || playerVisibility == VisibilityState.HIDING,
                        "bad state");
                if (playClips) {
                    battleView.requireClip(AnimCategory.SHOWALL);
                }
                break;
            default:
                log.wtf("setPlayerVisibility unknown ", visibility);
                break;
        }
        this.playerVisibility = visibility;
    }

    private void initializeUI() {
        // Main-thread only. Builds the per-quest resource cache and event bus before
        // battleScene.setup receives the bus, resets every overlay view, and attaches listeners
        // that each hold this screen.
        log.d("initializeUI()");
        log.checkTrue(SwApplication.isOnMainThread(), "initializeUI not UI");
        resourceCache = new ResourceCache();
        activity.getSurface().setRenderer(getRenderer());
        Map3D storeModel = DropAnimation.createGoldDrop();
        battleScene.setupSecondaryButton(storeButton, storeModel);
        mapLaunched = false;
        pickerMode = PanelType.CLOSED;
        hideCombatViews();
        hintView.reset();
        gameOverView.reset();
        dialogView.reset();
        settingsView.reset();
        controllerView.reset();
        blockIcon.reset();
        raidChallengeView.reset();
        raidEscapeTime.setText("");
        progressBar.setVisibility(View.VISIBLE);
        BattleEventHandler handler = new BattleEventHandler(this, "tag");
        eventBus = new BattleEventBus(handler);
        // The scene gets the new bus here, so scene events of this quest reach
        // handleCombatMessage.
        battleScene.setup(this, eventBus, (SwFPSView) findViewById(R.id.debugFPS));
        hintOwner = new CombatHintOwner(this);
        gameOverListener = new CombatGameOverListener(this);
        energyMeter.setClickable(true);
        energyMeter.setOnClickListener(new EnergyMeterClickListener(this));
        gestureIconsBasic.setClickable(true);
        gestureIconsBasic.setOnClickListener(new BasicGesturesClickListener(this));
        gestureIconsSpecial.setClickable(true);
        gestureIconsSpecial.setOnClickListener(new SpecialGesturesClickListener(this));
        blockIcon.setClickable(true);
        blockIcon.setOnClickListener(new BlockIconClickListener(this));
        gemButton.setOnClickListener(new GemButtonClickListener(this));
        gemButton.setHintClickHandler(new ItemSelectedListener(this));
        weaponSelectorButton.setOnClickListener(new WeaponsTabClickListener(this));
        weaponSelectorButton.setHintClickHandler(new WeaponSelectedListener(this));
        potionButton.setOnClickListener(new PotionsTabClickListener(this));
        potionButton.setHintClickHandler(new PotionSelectedListener(this));
        speedPotionStatus.setStyleTimer(RarityTier.GOLD);
        blockPotionStatus.setStyleTimer(RarityTier.PURPLE);
        upgradeTitle.setTypeface(SwApplication.getByingtonFont());
        awardName.setTypeface(SwApplication.getByingtonFont());
        dropName.setTypeface(SwApplication.getByingtonFont());
        rpsComparison.setClickable(true);
        rpsComparison.setOnClickListener(new AttackCompareClickListener(this));
        multiplayerButton.setOnClickListener(new MultiplayerButtonClickListener(this));
        multiplayerButton.setVisibility(View.INVISIBLE);
        multiplayerButton.setStickyPressedHighlight(false);
        playerList.setBackOnClickListener(new PlayerListBackListener(this));
        playerList.setGetLootListener(new PlayerListGetLootListener(this));
        playerList.setMap(getMap());
        shareButton.setOnClickListener(new ShareButtonClickListener(this));
        settingsButton.setOnClickListener(new SettingsButtonClickListener(this));
        backButton.setOnClickListener(new ImageBackClickListener(this));
        storeButton.setOnClickListener(new StoreButtonClickListener(this));
        storeButton.setSpinStyle(SpinMode.FLIP);
        carouselButton.setOnClickListener(new CarouselClickListener(this));
        carouselClose.setOnClickListener(new CarouselCloseClickListener(this));
        battleScene.controllerView = controllerView;
        battleScene.carousel = carousel;
        attackGestureView.reset();
        attackGestureView.setOnTouchListener(attackGestureView);
        attackGestureView.setGestureHandler(new CombatGestureHandler(this));
        attackGestureView.setBlockIcon(blockIcon);
        hintView.hand = hintHand;
        raidChallengeView.setActivity(activity);
        slowMo.setOnClickListener(new SlowMoClickListener(this));
        debugClip.setOnClickListener(new DebugClipClickListener(this));
        debugSuperFast.setOnClickListener(new SuperFastClickListener(this));
        movieButton.setOnClickListener(new MovieClickListener(this));
        if (StringUtil.isDebugMode()) {
            movieButton.setVisibility(View.VISIBLE);
        }
        screenshotButton.setOnClickListener(new SavePhotoClickListener(this));
        if (StringUtil.isDebugMode()) {
            debugButton.setOnClickListener(new DebugButtonClickListener(this));
        }
        // Passing true still hides the debug button unless debug mode is on.
        showDebugUI(true);
        mirrorAssetsBox.setOnClickListener(new FlagECheckboxListener(this));
        mirrorAssetsBox.setChecked(StringUtil.isMirrorAssets());
        oneHitKill.setOnClickListener(new FlagFCheckboxListener(this));
        oneHitKill.setChecked(StringUtil.isOneHitKill());
        noDamage.setOnClickListener(new FlagGCheckboxListener(this));
        noDamage.setChecked(StringUtil.isNoDamage());
        noTextureShrink.setOnClickListener(new NoTextureShrinkClickListener(this));
        noTextureShrink.setChecked(StringUtil.isNoAutoLowMemory());
        oneHitSuicide.setOnClickListener(new FlagICheckboxListener(this));
        oneHitSuicide.setChecked(StringUtil.isOneHitSuicide());
        showFpsBox.setOnClickListener(new VisibilityToggleListener(this));
        fpsView.setVisibility(StringUtil.isFpsDebugEnabled() ? View.VISIBLE : View.GONE);
        unlockAllBox.setOnClickListener(new FlagJCheckboxListener(this));
        unlockAllBox.setChecked(StringUtil.isUnlockAll());
        effectEditor.setEnabled(false);
        effectEditor.activity = activity;
        slowMo.setChecked(StringUtil.slowMo);
        // Applies the saved slow-motion flag to the scene's play speed.
        updateTimeScale();
        debugClip.setChecked(StringUtil.debugClip);
        debugClipInfo.setVisibility(!StringUtil.debugClip ? View.INVISIBLE : View.VISIBLE);
    }

    synchronized void clickGemButton(GameItem hintItem) {
        // With exactly one visible gem that is owned, the confirm dialog opens directly; with zero
        // or several visible gems, or one that is not owned, the gems picker opens.
        log.d("clickGemButton enabled ", gemButton.isEnabled(), " shown ", gemButton.isShown());
        ArrayList<Gem> gems = Gem.getVisibleGems();
        Gem onlyGem;
        if (gems.size() == 1) {
            onlyGem = gems.get(0);
        } else {
            onlyGem = null;
        }
        if (onlyGem != null && onlyGem.hasAny()) {
            log.assertTrue(hintItem == null || hintItem == onlyGem, "hintItem ", hintItem, " != ", onlyGem);
            confirmUseItem(onlyGem);
        } else {
            clickToOpenItemPicker(PanelType.GEMS, hintItem);
        }
    }

    synchronized void clickToOpenItemPicker(PanelType mode, GameItem hintItem) {
        // The weapons tab may be replaced by an advice hint: the ultra-block intro against an
        // armored NPC while blocking, when the duration potion is not needed now or not owned, and
        // a potion hint when the next opponent is fast. If either hint shows, the picker stays
        // closed.
        boolean hintShown = false;
        log.d("clickToOpenItemPicker ", mode, " hint ", hintItem);
        if (mode == PanelType.WEAPONS) {
            if (!ItemIds.isSpectralActive()) {
                if (animator.definition.armored && battleView.isBlocking()
                        && (!battle.shouldUseItem(Consumable.findPotion(Consumable.durationPotionId)) || !Consumable.findPotion(Consumable.durationPotionId).hasAny())) {
                    hintShown = false | hintView.triggerHint(hintOwner, SwHint.ultraBlockIntroHint);
                }
                if (quest.isNotChallenge()) {
                    Battle nextBattle = battle.getNextBattle();
                    if (nextBattle != null && mercyLevel.isAtLeast(Level.LOW) && nextBattle.getOpponent().speed
                            && !nextBattle.shouldUseItem(Consumable.findPotion(Consumable.durationPotionId)) && !animator.hasFullSpeed()) {
                        hintShown |= hintView.triggerHint(hintOwner, SwHint.potionPickerHint);
                    }
                }
            }
            if (hintShown) {
                return;
            }
        }
        // Opening during a block finishes the block first so the UI leaves PLAYER_BLOCK.
        if (gamePhase == GamePhase.PLAYER_BLOCK) {
            log.d("clickToOpenItemPicker during block ", gamePhase);
            if (!battleTurnState.finishPlayerBlock(battleScene.scene)) {
                log.d("clickToOpenItemPicker: playerBlockDone failed; race?");
            }
            blockDoneUpdateUI(false);
        }
        // While the player is busy, only a close goes through, because the picker-phase test lets
        // the toggle pass.
        if (battleTurnState.isPlayerBusy() && !gamePhase.isItemPickerPhase()) {
            log.w("clickToOpenItemPicker Ignored ", battleTurnState, " uiMode ", gamePhase);
        } else {
            showHideItemPicker(mode, hintItem);
        }
    }

    final void clickEnergyMeter() {
        // Ignored during a power attack. With full energy it arms the power attack unless a hint
        // warns against it. Otherwise one owned bonus potion is consumed to power up, and with
        // none a hint explains power-ups.
        boolean hintShown = false;
        if (!battleView.isPowerAttacking()) {
            if (battleView.isEnergyFull()) {
                if (!ItemIds.isSpectralActive()) {
                    if (animator.definition.armored) {
                        hintShown = false | hintView.triggerHint(hintOwner, SwHint.ghostDontPowerAttackHint);
                    }
                    if (quest.isNotChallenge()) {
                        Battle nextBattle = battle.getNextBattle();
                        if (nextBattle != null && mercyLevel.isAtLeast(Level.LOW) && nextBattle.getOpponent().speed
                                && !nextBattle.shouldUseItem(Consumable.findPotion(Consumable.durationPotionId))) {
                            hintShown |= hintView.triggerHint(hintOwner, SwHint.fastPowerAttackHint);
                        }
                    }
                }
                if (!hintShown) {
                    usePowerUp(true);
                }
            } else {
                Consumable energyPotion = Consumable.getBonusPotion();
                if (energyPotion.getCount() > 0 && energyPotion.useItem(1)) {
                    usePowerUp(false);
                    hintView.triggerHint(hintOwner, SwHint.energyResetHint);
                } else {
                    hintView.triggerHint(hintOwner, SwHint.powerUpPaHint);
                }
            }
        }
    }

    final void restartQuest() {
        // Stops rendering, rebuilds per-quest state, and starts again with the player already
        // marked ready. initQuestLaunch is skipped, so the raid energy flag and pendingXp carry
        // over.
        log.d("restartQuest nPauses ", battleScene.getPauseCount());
        activity.getSurface().stopRendering();
        initQuestStart();
        startQuest(true);
    }

    private void startRaidBossChallenge() {
        // Builds a pending raid record from the current player. A first-ever raid gets EASY
        // difficulty and others 0, and the room theme comes from the quest, or at random when
        // there is none. The flag passed to createRaid is true for a first raid or for a quest
        // with exactly one victory.
        log.d("srbc");
        progressBar.setVisibility(View.VISIBLE);
        ConfigProvider roomType = StringUtil.pickRandom2(Room.combatRooms());
        boolean firstRaid = RaidQuest.getLifetimeNScouted() == 0;
        SwServerUser user = MessageFilter.getCurrentUser();
        SwServerRaid raid = new SwServerRaid();
        raid.difficulty = firstRaid ? Difficulty.EASY.value : 0;
        raid.playerLevel = battleView.getWeapon().getLevel();
        raid.playerMinRaidLevel = RaidQuest.getMinPlayerLevel();
        raid.scoutId = user.getAccountId();
        raid.scoutScreenName = user.getScreenName();
        raid.roomType = roomType.code;
        if (quest != null) {
            raid.roomTheme = quest.getCastleTheme().code;
            raid.campaignQuest = quest.getQuestKey();
        } else {
            raid.roomTheme = StringUtil.pickRandom2(Arrays.asList(WallTheme.values())).code;
            raid.campaignQuest = null;
        }
        raid.state = SwServerRaid.State.PENDING;
        SwServerRaid createdRaid = RaidApi.createRaid(raid, firstRaid || quest != null && quest.getVictories() == 1);
        log.d("client created raid ", createdRaid);
        startRaidBossChallenge2(createdRaid);
    }

    private void startRaidBossChallenge2(SwServerRaid raid) {
        log.d("srbc2");
        // The launch runs after 5000 ms through the scheduler; raidError cancels pending scheduler
        // work.
        Scheduler.runDelayed(5000, new LaunchRaidTask(this, raid));
    }

    void startRaidBossChallenge3(SwServerRaid serverRaid) {
        // Builds the RaidQuest from the server record, stops rendering, continues on the UI
        // thread, and logs the Pending lifecycle event.
        log.d("srbc3");
        RaidQuest raid = RaidQuest.buildRaidQuest(serverRaid, true);
        log.d("launching ", raid);
        log.checkTrue(raid.getEndTime() != 0L, "no tEnd?");
        activity.getSurface().stopRendering();
        activity.runOnUiThread(new StartRaidRunnable(this, raid));
        raid.trackEventLifecycle("Pending", 1);
    }

    void startRaidBossChallenge4(RaidQuest raid) {
        // Swaps in the raid quest, creates the raid connection, and starts the quest with the
        // player not yet ready, so combat waits for the join. initRaidBattle asserts no connection
        // exists, so this follows freeMemoryAndReset.
        this.quest = raid;
        initRaidBattle();
        startQuest(false);
        if (raid.isChallengeRaid()) {
            log.d("startRaidBossChallenge4 challenge raid join screen, bossHp ", raid.getChallenge().getRemainingBossHp());
            debugValidateJoinChallengeRaid(raid);
        }
        // A merged weapon is swapped for SWORD_1 before the raid view opens.
        if (isAttemptsExhaustedUi()) {
            log.d("srbc4 d");
            setPlayerWeapon(Sword.findById(ItemIds.SWORD_1));
        }
        raidChallengeView.showRaid(raid, new RunAwayListener(this, raid));
    }

    private void debugValidateJoinChallengeRaid(RaidQuest raid) {
        // Only logs: a challenge raid with boss HP 0 is expected to carry contributions.
        if (raid.isChallengeRaid() && raid.getChallenge().getRemainingBossHp() == 0) {
            List<SwMPRoomUpdate> contributions = raid.getChallenge().getContributions();
            log.d("debugValidateJoinChallengeRaid challenge raid has bossHp 0, contributions ", contributions);
            if (contributions.isEmpty()) {
                log.error("debugValidateJoinChallengeRaid challenge raid has bossHp 0 and no contributions ", raid);
            }
        }
    }

    void startRaidBossChallenge5(RaidQuest raid, int joinIndex) {
        // Counts a scout when the current user scouted this raid and counts a join in every case,
        // starts the raid at joinIndex, and resets HP to the leveled value for the raid.
        log.d("srbc5 ", joinIndex);
        if (MessageFilter.isCurrent(raid.getScoutUser())) {
            RaidQuest.incrementLifetimeNScouted();
        }
        RaidQuest.incrementLifetimeNJoined();
        if (raid.isChallengeRaid()) {
            log.d("startRaidBossChallenge5 challenge raid join screen, bossHp ", raid.getChallenge().getRemainingBossHp());
            debugValidateJoinChallengeRaid(raid);
        }
        raid.startRaid(joinIndex);
        updatePlayerLevelAndHp();
        // A pending raid calls for help and waits for its room; any other state starts combat at
        // once.
        if (raid.getRaidState() == SwServerRaid.State.PENDING) {
            raid.callForHelp(raidBattle);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            onPlayerReadyForCombat();
        }
    }

    @Override
    public void onResume() {
        // Timers and polling restart only when the overlay is shown; onPause stops them.
        log.d("onResume");
        if (isShown()) {
            refreshAndStartTimers();
            Quest quest = this.quest;
            if (quest instanceof MultiFrenzyQuest) {
                ((MultiFrenzyQuest) quest).startPolling();
            }
        }
    }

    @Override
    protected void onShow() {
        // For a new raid only the player model is built here, because the raid must be created
        // first. For a quest, launch and start state are rebuilt; a raid quest enters the join
        // flow and others start at once. The quest id is stored as the latest quest.
        log.d("onShowOverlay nPauses ", battleScene.getPauseCount());
        if (startNewRaid) {
            log.checkNull(quest, "onShowOverlay with startNewRaid and non-null quest ", quest);
            userSwordState = UserSwordState.getInstance();
            battleView = userSwordState.createPlayerModel();
            startRaidBossChallenge();
        } else {
            log.assertNotNull(quest, "onShowOverlay with null quest");
            initQuestLaunch();
            initQuestStart();
            if (quest.isRaidQuest()) {
                startRaidBossChallenge4(quest.getRaid());
            } else {
                startQuest(true);
            }
            PrefKey.LATEST_QUEST_UUID.setString(quest.getId().toBase64());
        }
        refreshAndStartTimers();
    }

    @Override
    protected void onRevealed() {
        // Revealed after another overlay closes. clearStoreOpen releases the pause openStore took
        // and refreshes the sword in case the store changed it; if the store was not open it only
        // logs an error.
        log.d("onRevealed nPauses ", battleScene.getPauseCount());
        refreshAndStartTimers();
        clearStoreOpen();
    }

    private void refreshAndStartTimers() {
        // Shared by onShow, onResume and onRevealed: lifts the global pause and restarts music,
        // blinking and the one-second timer. startUiTimer keeps a timer that is already running.
        updateCurrencyAndMeters();
        battleScene.setGlobalPause(false);
        updateCarouselButton();
        MusicPlayer.playCombat();
        startBlinking();
        startUiTimer();
    }

    @Override
    protected void onCovered() {
        // Stops the blink handler, the UI timer and looping sounds; onHide and onPause reuse it.
        log.d("onConcealed");
        stopBlinking();
        stopUiTimer();
        SoundEffect.stopAllLoops();
    }

    @Override
    protected void onHide() {
        // State is saved before freeMemoryAndReset drops the player model and raid connection.
        log.d("onHideOverlay");
        onCovered();
        saveState();
        log.checkFalse(battleScene.isReadyToRender(), "onHideOverlay with renderer ready to render");
        if (quest instanceof MultiFrenzyQuest) {
            ((MultiFrenzyQuest) quest).stopPollingForever();
        }
        freeMemoryAndReset();
    }

    @Override
    public void onPause() {
        // Polling pauses in any case; covering and saving happen only while the overlay is shown.
        log.d("onPause");
        Quest quest = this.quest;
        if (quest instanceof MultiFrenzyQuest) {
            ((MultiFrenzyQuest) quest).pausePolling();
        }
        if (isShown()) {
            onCovered();
            saveState();
        }
    }

    private void startBlinking() {
        // A new handler is made on each start, and the first toggle is due immediately.
        blinkHandler = new MessageHandler(this);
        blinkOn = false;
        nextBlinkTime = SystemClock.uptimeMillis();
        doBlink();
    }

    private void stopBlinking() {
        // The field is cleared before messages are removed, so doBlink, which reads the field,
        // stops rescheduling.
        Handler blinkHandler = this.blinkHandler;
        this.blinkHandler = null;
        if (blinkHandler != null) {
            blinkHandler.removeMessages(1);
        }
    }

    /**
     * Toggles the blink state of the player RPS and health views and schedules the next toggle.
     */
    final void doBlink() {
        // Keeps a 500 ms on and 300 ms off rhythm while absorbing lateness. Called before
        // nextBlinkTime, it only reschedules for the remainder. Otherwise it toggles and shortens
        // the next delay by the lateness, but not below half the period: toggling on 100 ms late
        // waits 400 ms; 300 ms late waits 250 ms, not 200.
        Handler blinkHandler = this.blinkHandler;
        if (blinkHandler != null) {
            long now = SystemClock.uptimeMillis();
            long late = now - nextBlinkTime;
            if (late < 0L) {
                blinkHandler.sendEmptyMessageDelayed(1, -late);
            } else {
                blinkOn = !blinkOn;
                long period;
                if (blinkOn) {
                    period = 500L;
                } else {
                    period = 300L;
                }
                long delay = period - late;
                if (delay < period / 2L) {
                    delay = period / 2L;
                }
                nextBlinkTime = now + delay;
                blinkHandler.sendEmptyMessageDelayed(1, delay);
                playerRps.setHighlighted(blinkOn);
                playerHealth.setWarningEnabled(blinkOn);
            }
        }
    }

    private boolean okToStartRaidAfterVictory() {
        // True only when the lobby status is OK and the quest has no battle pending to start.
        boolean storyPending = quest.canStartBattle();
        JoinStatus status = getMap().getLobbyStatus();
        log.d("okTSRAV status ", status, " storyPending ", storyPending);
        return status == JoinStatus.OK && !storyPending;
    }

    final void launchMapOrStartRaid() {
        boolean scout = false;
        // After a raid battle that did not end the raid and whose raid is not pending, the
        // player's data is pushed first.
        if (quest.isRaidQuest() && !finalBattle && quest.getRaid().getRaidState() != SwServerRaid.State.PENDING) {
            quest.getRaid().updatePlayerData(raidBattle.getMyBattleData());
        }
        int victories = Quest.getLifetimeQuestCount();
        int scouted = RaidQuest.getLifetimeNScouted();
        // Scouting a new raid needs the final battle, an OK lobby, and lifetime scouts under a
        // cap: 2 while victories are at most 1, else twice the victories. For example, 3 victories
        // and 5 scouts passes (5 < 6). A campaign quest with exactly one victory then scouts with
        // probability getBoostFactor.
        if ((victories <= 1 ? scouted < 2 : scouted < victories * 2) && finalBattle && okToStartRaidAfterVictory()) {
            NetworkTime now = NtpClock.getNetworkTime();
            ArrayList<RaidQuest> raidsReady;
            if (getMap().hasRaids()) {
                raidsReady = getMap().getReadyRaids(now);
            } else {
                raidsReady = null;
            }
            if (quest.isRaidQuest()) {
                log.d("lMOSR raid victory, scout ", false);
            } else {
                scout = quest.getVictories() == 1 && Math.random() < quest.getBoostFactor();
                log.d("lMOSR campaign victory, raidsReady.size ", raidsReady != null ? Integer.valueOf(raidsReady.size()) : null,
                        " scout ", scout);
            }
        }
        if (0 != 0) {
            activity.getSurface().stopRendering();
            initQuestLaunch();
            initQuestStart();
            startRaidBossChallenge4((RaidQuest) null);
        } else if (scout) {
            startRaidBossChallenge();
        } else {
            launchMap();
        }
    }

    final synchronized void launchMap() {
        // A second call is ignored until initializeUI clears the flag for the next quest.
        if (mapLaunched) {
            log.w("launchMap() called twice; ignored duplicate");
        } else {
            mapLaunched = true;
            log.d("launchMap()");
            if (quest != null && quest.isRaidQuest()) {
                RaidQuest raid = quest.getRaid();
                NetworkTime now = NtpClock.getNetworkTime();
                if (now != null && raid.isJoinable(now)) {
                    // Leaving a raid that can still be joined is tracked with the number of player
                    // standings.
                    raid.trackEventLifecycle("Left", playerList.getNPlayerStandings());
                }
            }
            VersionTrackerHolder.getVersionTracker(GameItem.getTertiaryInstance()).saveIfNeeded(GameItem.getTertiaryInstance());
            // Average of per-round median frame times over the quest; for example, a sum of 330
            // over 10 samples gives 33 ms, logged as about 30 fps.
            if (quest != null && frameCount > 0) {
                int round = Math.round((float) frameTimeSum / frameCount);
                Analytics.trackEventSubsample("Specs", "FrameMS", StringUtil.getDeviceName(), round, 0.2);
                log.d("Quest avgMedianDt ", round, " = ", Math.round(1000.0F / round), " fps");
            }
            activity.getSurface().stopRendering();
            hide();
        }
    }

    void freeMemoryAndReset() {
        // Returns the raid connection to idle and drops it, frees renderer memory and per-quest
        // references, then requests garbage collection twice around finalization.
        log.d("freeMemoryAndReset");
        if (raidBattle != null) {
            raidBattle.resetToIdle();
            raidBattle = null;
        }
        raidState = RaidBattleState.IDLE;
        npcDeathState = null;
        playerList.setMap(getMap());
        freeRenderer();
        clearQuestStart();
        System.gc();
        System.runFinalization();
        System.gc();
    }

    private void freeRenderer() {
        log.assertNotNull(battleScene, "freeRenderer is null?");
        battleScene.freeMemory();
        controllerView.reset();
    }

    final void openSettings() {
        settingsView.showWithListener(new SettingsCloseListener(this), hintOwner);
    }

    synchronized void openStore(GameItem item) {
        // The flag makes repeated taps open the store once; the pause taken here is released by
        // clearStoreOpen when this overlay is revealed again.
        if (storeOpen) {
            log.d("openStore already open(ing)");
        } else {
            log.d("openStore ", item);
            battleScene.incrementPause();
            storeScreen.setItem(item);
            activity.showOverlay2(storeScreen);
            if (quest.isRaidQuest()) {
                Analytics.sendScreen(quest.getQuestKey() + "/store");
            } else if (battle != null) {
                Analytics.sendScreen(battle.getPath() + "/store");
            }
            storeOpen = true;
        }
    }

    private synchronized void clearStoreOpen() {
        if (storeOpen) {
            battleView.refreshMainWeapon();
            battleScene.decrementPause();
            storeOpen = false;
        } else {
            log.error("clearStoreOpen with storeIsOpen false");
        }
    }

    public synchronized void startQuest(boolean startWhenReady) {
        // Runs once per quest start; later calls are ignored until setCombatQuest or
        // clearQuestStart resets questStarted. With startWhenReady the player counts as ready at
        // once; the raid flow passes false and marks readiness after the join.
        if (isQuestStarted()) {
            log.d("startQuest already started");
        } else {
            questStarted = true;
            this.playerReadyForCombat = startWhenReady;
            npcReadyForCombat = false;
            raidLobbyPending = false;
            if (this.quest instanceof MultiFrenzyQuest) {
                MultiFrenzyQuest multiplayerQuest = (MultiFrenzyQuest) this.quest;
                multiplayerQuest.setUpdateListener(this);
                multiplayerQuest.startPolling();
            }
            // Raids get no mercy. With victories, mercy is MEDIUM only when defeats outnumber
            // wins. Without victories it grows with attempts: attempts minus one equal to 1 gives
            // MEDIUM, above 1 gives HIGH, otherwise LOW once a battle was completed. For example,
            // 3 attempts gives 2, so HIGH.
            if (quest.isRaidQuest()) {
                mercyLevel = Level.NONE;
            } else if (quest.getVictories() > 0) {
                mercyLevel = quest.getDefeats() > quest.getVictories() ? Level.MEDIUM : Level.NONE;
            } else {
                int attempts = quest.getAttempts() - 1;
                if (attempts == 1) {
                    mercyLevel = Level.MEDIUM;
                } else if (attempts > 1) {
                    mercyLevel = Level.HIGH;
                } else if (quest.getMaxCompletedBattle() > 0) {
                    mercyLevel = Level.LOW;
                } else {
                    mercyLevel = Level.NONE;
                }
            }
            log.d("startQuest ", quest, " startWhenReady ", startWhenReady, ", mercy ", mercyLevel);
            // The quest's difficulty from the same record, before its HP, levels and NPC timings read it.
            quest.computeDifficultyAdjustment();
            startedWithRequiredItems = quest.hasNoItemsLeft();
            if (!quest.isStaticQuest()) {
                storeScreen.loadProductsAsync();
            }
            userSwordState = UserSwordState.getInstance();
            battleView = userSwordState.createPlayerModel();
            battleView.effectEditor = effectEditor;
            // A merged weapon left from a previous quest is replaced by SWORD_1 outside raids.
            if (isAttemptsExhaustedUi() && !quest.isRaidQuest()) {
                log.d("startQuest discard special weapon at start");
                setPlayerWeapon(Sword.findById(ItemIds.SWORD_1));
            }
            // FIRST_LOAD shows the progress bar and keeps combat controls hidden until
            // BATTLE_SCENE_LOADED.
            setUIMode(GamePhase.FIRST_LOAD);
            playerVisibility = VisibilityState.SHOWN;
            updateCurrencyAndMeters();
            battleScene.uiLayer = userSwordState;
            int levelVisibility;
            if (quest.awardsXp()) {
                levelVisibility = View.VISIBLE;
            } else {
                levelVisibility = View.GONE;
            }
            playerLevel.setVisibility(levelVisibility);
            npcLevel.setVisibility(levelVisibility);
            quest.prepareDrops();
            requiredItems = new ArrayList<>();
            usedItems = new ArrayList<>();
            earnedXp = new LinkedHashMap<>();
            battleWeapons = new HashSet<>();
            // Opponent levels and battles load before leveling is computed from the player model,
            // and the player's HP is then set from that leveling.
            quest.setOpponentLevels(battleView);
            quest.loadBattles();
            quest.computeLeveling(battleView);
            updatePlayerLevelAndHp();
            debugDifficulty.setText(StringUtil.format("Diff %.2f", Float.valueOf(quest.getDifficultyAdjustment())));
            compareEncodedStrings();
            battleScene.initQuestAndReset(quest, battleView);
            playerHealth.setStats(battleView);
            setSwordUI(battleView.getWeapon());
            VersionTracker usage = VersionTrackerHolder.getVersionTracker(GameItem.getTertiaryInstance());
            usage.saveIfNeeded(GameItem.getTertiaryInstance());
            // A flagged usage tracker on an incomplete quest overrides the random seed with its
            // saved value plus 100.
            if (usage.isFlagged() && !quest.isComplete()) {
                StringUtil.setSeedOverride(usage.getSavedValue() + 100);
            }
            Battle firstBattle = quest.getFirstBattle();
            // A raid starts at its first battle still available, unless raid energy has already
            // started, which happens only on a restart.
            if (quest.isRaidQuest()) {
                if (raidEnergyStarted) {
                    firstBattle = quest.getFirstBattle();
                } else {
                    firstBattle = quest.getFirstAvailableBattle();
                }
            }
            // A stage-start special quest starting fresh begins with energy nearly full, leaving
            // 3.9 of getMaxWeaponLevelBonus to fill: a bonus of 10 gives 0.61. The check requires
            // at least 4, keeping the fraction at 0.025 or more.
            if (quest.isStageStartSpecial() && firstBattle.isPlayable() && quest.getMaxCompletedBattle() == 0) {
                log.checkTrue(4 <= ScalingUtil.getMaxWeaponLevelBonus(), "nHitsToFirstPowerUp invalid");
                battleView.setEnergyFraction(1.0F - 3.9F / ScalingUtil.getMaxWeaponLevelBonus());
                updateCurrencyAndMeters();
            }
            frameCount = 0;
            frameTimeSum = 0;
            battleFrameCount = 0;
            battleTimeSum = 0;
            Analytics.trackEventSubsample("Specs", "LowMemorySubSample", StringUtil.getDeviceName(),
                    StringUtil.getLowMemoryMode2().getSampleDivisor(), 0.1);
            npcVisible = false;
            prepareAndStartBattle(firstBattle);
        }
    }

    private void updatePlayerLevelAndHp() {
        // Sets current and max HP to the same leveled value for the quest's difficulty, so the
        // player starts at full HP.
        int hp = quest.getLeveledUserHp(battleView, quest.getDifficultyAdjustment());
        battleView.setCounters(hp, hp);
        playerHealth.setStats(battleView);
    }

    final void shareMidGame() {
        // Pauses only if the grab was accepted. GRAB_SCREEN releases the pause: directly on
        // failure, or 300 ms later through UNPAUSE on success.
        if (requestScreenGrab(ShareAction.SHARE_MID_GAME)) {
            battleScene.incrementPause();
        }
    }

    final void openPlayerList() {
        // The pause is taken only when the list actually starts showing, and recorded so
        // releasePlayerListPause undoes it once.
        if (playerList.showAnimated()) {
            battleScene.incrementPause();
            playerListPaused = true;
        }
    }

    final void closePlayerList() {
        if (playerList.hideAnimated()) {
            releasePlayerListPause();
        }
    }

    // Get Loot hides the list through hideFinalStats, so it releases the pause here too.
    private void releasePlayerListPause() {
        if (playerListPaused) {
            playerListPaused = false;
            battleScene.decrementPause();
        }
    }

    final void showDialogShare() {
        // A visible dialog blocks a second one.
        if (dialogView.isDialogVisible()) {
            log.d("showDialogShare dialog already shown, ignored");
        } else {
            dialogView.showOkCancelDialog(hintOwner, R.string.do_share_screenshot, null, new ShareDialogListener(this));
        }
    }

    private void showSavedToGallery() {
        if (!dialogView.isDialogVisible()) {
            dialogView.showOkDialog(hintOwner, R.string.saved_to_gallery, null, null);
        }
    }

    private void showNotUseful(GameItem item) {
        dialogView.showOkDialogDismissable(hintOwner, R.string.not_useful_detail_X, item, null);
    }

    private void showUnlocksWhenWon() {
        dialogView.showOkDialog(hintOwner, R.string.unlocks_when_won, null, null);
    }

    final void quitCombat() {
        // An abandoned quest counts as an attempt only after half of its battles were reached; the
        // argument says whether every required item was used.
        if (battle != null) {
            if (reachedHalfOfBattles()) {
                quest.recordAttempt(creditPlayerForAttemptWithRequiredItems());
            }
            Analytics.sendScreen(battle.getPath() + "/combat/quit");
        } else {
            Analytics.sendScreen(quest.getFolderPath() + "/combat/quit");
        }
    }

    private boolean reachedHalfOfBattles() {
        // Integer halving plus one: 5 battles need battle 3, 4 battles also need battle 3, and 1
        // battle needs battle 1.
        return battle != null && battle.battleNumber >= quest.battles.size() / 2 + 1;
    }

    private void initRaidBattle() {
        // Creates the raid connection for the first available battle, with the current user and
        // this screen as listener, points the player list at it, and loads the player's saved
        // battle data, which must exist.
        log.assertNull(raidBattle, "initRaidBattle not null");
        log.checkTrue(quest.isRaidQuest(), "initRaidBattle not raid");
        RaidQuest raid = quest.getRaid();
        log.d("initRaidBattle myBattleData ", raid.getMyBattleData());
        SwServerUser user = MessageFilter.getCurrentUser();
        Battle raidBattleInfo = raid.getFirstAvailableBattle();
        raidBattle = RaidBattle.create(user, raidBattleInfo, this);
        playerList.setMap(getMap());
        playerList.setBattle(raidBattleInfo);
        raid.getRaidState();
        SwPlayerBattleData data = raid.getMyBattleData();
        log.assertNotNull(data, "initRaidBattle no myBattleData");
        raidBattle.setPlayerBattleData(data);
    }

    private void prepareAndStartBattle(Battle nextBattle) {
        // Main thread only. A pending or private raid starts at once with the stored opponent HP;
        // a public or won raid joins through the server first, and the battle starts later from
        // its callback. Non-raid battles start with the battle's own HP.
        log.checkTrue(SwApplication.isOnMainThread(), "prepareAndStartBattle not UI");
        if (nextBattle.isRaidBoss()) {
            RaidQuest raid = quest.getRaid();
            log.d("prepareAndStartBattle raid state ", raid.getRaidState());
            log.checkFalse(raid.getRaidState() == SwServerRaid.State.PRIVATE, "PRIVATE with ACFH?");
            switch (raid.getRaidState()) {
                case PENDING:
                case PRIVATE:
                    startBattle(nextBattle, raid.getMyBattleData().opponentHp, nextBattle.getNpcMaxHp());
                    break;
                case PUBLIC:
                case VICTORY:
                    progressBar.setVisibility(View.VISIBLE);
                    raid.joinRaid(raidBattle);
                    break;
                case ESCAPED:
                    log.error("TODO join in state ESCAPED");
                    break;
                default:
                    log.error("TODO raidState ", raid.getRaidState());
                    break;
            }
        } else {
            startBattle(nextBattle, nextBattle.getNpcHp2(), nextBattle.getNpcMaxHp());
        }
    }

    @Override
    public void raidCreated(Battle raidBattleInfo) {
        // Called once the call for help succeeds: hides the progress bar and marks the player
        // ready, which starts combat if the NPC is ready too.
        log.d("raidCreated");
        quest.getRaid().onCallForHelpSuccess(raidBattle.getRoom());
        progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(activity, R.string.raid_create_success_toast, Toast.LENGTH_LONG).show();
        onPlayerReadyForCombat();
    }

    @Override
    public void raidBattleUpdate(Battle raidBattleInfo, int value) {
        // Posted to the UI thread with the value and battle.
        activity.runOnUiThread(new OpponentReadyRunnable(this, value, raidBattleInfo));
    }

    @Override
    public void setRaidState(Battle raidBattleInfo, RaidBattleState raidState) {
        this.raidState = raidState;
    }

    @Override
    public void raidBattleResult(Battle raidBattleInfo, int value) {
        activity.runOnUiThread(new ReconnectSyncRunnable(this, raidBattleInfo, value));
    }

    @Override
    public void raidError(JoinRejectReason error) {
        // Cancels pending scheduler work before reporting the error on the UI thread.
        Scheduler.cancelPending();
        activity.runOnUiThread(new ServerFailedRunnable(this, error));
    }

    @Override
    public void raidUpdatePartnerDamage(Battle raidBattleInfo, AttackAccumulator damage, AttackMessage attack) {
        // Applies only to the battle on screen. Partner damage is shown on the player model; a
        // partner's power or special attack is announced during combat steps, and a partner hit
        // while in PLAYER_READY may raise the raid damage hint.
        if (raidBattleInfo == battle) {
            log.d("raidUpdatePartnerDamage ", damage);
            battleView.setPartnerDamage(damage.tickDelta, damage.nHits, animator.getEnergyMax());
            if (gamePhase.isCombatStep() && (attack.wasPowerAttack || attack.wasSpecialAttack)) {
                activity.runOnUiThread(new PowerAttackMessageRunnable(this, attack));
            }
            if (damage.nHits > 0 && gamePhase == GamePhase.PLAYER_READY && SwHint.raidDamageHint.shouldBeShown2()) {
                activity.runOnUiThread(new PlayerReadyRunnable(this));
            }
        } else {
            log.d("raidUpdatePartnerDamage ignoring, ", raidBattleInfo.getDisplayName(), " is not current ", battle);
        }
    }

    @Override
    public void raidPlayerUpdate(Battle raidBattleInfo, SwServerUser user, SwPlayerBattleData data, boolean joined,
                                 GameItem item, boolean self) {
        activity.runOnUiThread(new PlayerStatsUpdateRunnable(this, joined, user, data, item, self));
    }

    @Override
    public void raidConnectionChanged(Battle raidBattleInfo, boolean connected) {
        // Passes the negation of connected to setBattleActive.
        playerList.setBattleActive(!connected);
    }

    @Override
    public void onScreenNameUpdate(String message) {
        activity.runOnUiThread(new FrenzyKillRunnable(this, message));
    }

    @Override
    public void onStatusChanged(PollStatus status) {
        // Any status other than OK shows the connection error on the UI thread.
        if (status != PollStatus.OK) {
            activity.runOnUiThread(new ConnectionErrorRunnable(this));
        }
    }

    void startBattle(Battle battle, int hp, int maxHp) {
        // Sets up one battle. The opponent and round factory are created, the NPC counters take hp
        // and maxHp, and the frame recorder is enabled only for the quest's last battle, whose
        // frames feed the victory replay. initNpcCombat runs before loadBattle, so the NPC
        // controller is bound when the scene loads.
        log.d("startBattle ", battle, " ", battle.getOpponent().getDisplayName());
        this.battle = battle;
        animator = battle.getOpponentSummaryAlt();
        scalingUtil = new ScalingUtil(battleView, animator);
        for (ItemIds sword : ItemIds.getAllSwords2()) {
            if (sword.isUsableBy(animator.definition)) {
                log.d("startBattle ", sword, " is super vs ", animator.definition);
            }
        }
        updateDebugBattleStyle();
        battleScene.frameRecorder.clear2();
        roundPlayer = null;
        previousRound = null;
        animator.setCounters(hp, maxHp);
        HitStats.reset();
        battleView.resetBinding();
        battleScene.frameRecorder.setEnabled(this.battle.isLastBattle());
        initNpcCombat();
        battleScene.loadBattle(this.battle, animator);
        // Usable items join requiredItems once each; an item repeated across battles is not added
        // again.
        for (GameItem item : this.battle.getUsableItems()) {
            log.assertTrue(item.isConsumable(), "startBattle not consumable: ", item);
            if (!requiredItems.contains(item)) {
                requiredItems.add(item);
            }
            log.d("playerUsedAllRequiredItems add required, now: ", requiredItems);
        }
        updateGemButton();
        playerReadyHintsShown = false;
        Analytics.sendScreen(this.battle.getPath() + "/combat/begin");
        log.assertFalse(quest.isRaidQuest() && animator.getStats().isSingle() && animator.definition.maxNBlocks > 2, "maxNBlocks ",
                Integer.valueOf(animator.definition.maxNBlocks), " for ", animator, " ", quest);
    }

    private void updateDebugBattleStyle() {
        // Debug leveling line: battle type, an -S suffix when the duration multiplier exceeds 1,
        // player rounds over planned attacks, completed rounds over NPC attacks, and damage done
        // over planned damage.
        if (battle != null && scalingUtil != null) {
            if (!battle.hasBattleLeveling()) {
                debugBattleStyle.setText("(not auto level)");
            } else {
                String s = StringUtil.format("%s%s %d/%d %d/%d; D %d/%d", battle.getBattleType(),
                        battle.getDurationMultiplier() > 1.0F ? "-S" : "", scalingUtil.getRoundCount(), battle.getUserNAttacks(),
                        scalingUtil.getCompletedRoundCount(), battle.getNpcNAttacks(), scalingUtil.getCompletedDamageTotal(), battle.getUserDamage());
                debugBattleStyle.setText(s);
                BaseWeapon bestWeapon = battle.getLevelingUserWeapon();
                debugRecommendedRps.setRps(bestWeapon != null ? bestWeapon.getRpsType() : ElementSet.of(Aspect.NEUTRAL));
            }
        }
    }

    private void updateRps() {
        // Shows each side's element set against the other; the NPC side is updated only once an
        // opponent exists. The level label takes the plus form when bonus levels exist; level 7
        // with bonus 2 uses l_X_plus_X with 7 and 2.
        ElementSet playerRpsSet = battleView.getWeapon().getRpsType();
        ElementSet npcRpsSet;
        if (battle != null) {
            npcRpsSet = battle.getOpponentRpsTypes();
        } else {
            npcRpsSet = null;
        }
        if (animator != null) {
            npcRps.setRps(npcRpsSet, playerRpsSet);
            if (animator != null) {
                npcLevel.setText(" " + StringUtil.getStringInsertNumber(R.string.l_X, animator.getLevel()));
            } else {
                npcLevel.setText("");
                log.error("updateRps questBattleNpc is null");
            }
        }
        playerRps.setRps(playerRpsSet, npcRpsSet);
        int level = battleView.getWeapon().getLevel();
        int bonusLevel = battleView.getWeapon().getBonusCount();
        String s = bonusLevel == 0 ? StringUtil.getStringInsertNumber(R.string.l_X, level)
                : StringUtil.getStringInsertStringString(R.string.l_X_plus_X, StringUtil.formatNumber(level),
                StringUtil.formatNumber(bonusLevel));
        playerLevel.setText(s + " ");
    }

    private void updateOpponentArmor() {
        gestureIcons.setOpponentArmor(getOpponentArmor());
    }

    private EnumSet<Zone> getOpponentArmor() {
        // A stunned NPC has its armored zones exposed, so only its non-armor blocks count as
        // armor.
        return battleTurnState.isNpcStunned() ? animator.definition.getNonArmorBlocks() : animator.definition.getAllBlocks();
    }

    private void usePowerUp(boolean fromEnergy) {
        // Called with true when armed from full energy and with false after a bonus potion.
        battleView.setPowerAttack(fromEnergy);
        energyMeter.updateState(battleView);
    }

    synchronized void doAttackGesture(Gesture gesture) {
        // A gesture with no matching attack only logs. A special attack that is not ready only
        // redraws the weapon's gestures. Otherwise the block ends, the phase goes to
        // PLAYER_ATTACK, and the turn state is asked for the combat lock; if refused, the phase
        // goes back to PLAYER_READY.
        log.checkFalse(battleView.isSpeedEmpty(), "doAttackGesture() with player.isDead()");
        AttackType attack = battleView.getWeapon().findAttack(gesture);
        if (attack == null) {
            log.error("no attack matches gesture");
        } else {
            // During the tutorial the hint view sees each attack first.
            if (hintView.isTutorialActive()) {
                hintView.onPlayerAttackStarts(gesture, attack);
            }
            if (attack.special && !battleView.getWeapon().isAttackReady(attack)) {
                attackGestureView.setWeapon(battleView.getWeapon(), attack);
            } else {
                if (attack.special) {
                    SwHint.drawSpecialHint.setDoNotShow(true);
                }
                if (battleView.isPowerAttacking()) {
                    SwHint.usePowerAttackHint.setDoNotShow(true);
                }
                log.d("doAttackGesture ", gesture);
                endPlayerBlockEarly();
                gestureIcons.highlightAttack(attack, false);
                setUIMode(GamePhase.PLAYER_ATTACK);
                if (!battleTurnState.startPlayerAttack(battleScene.scene, attack)) {
                    log.w(new Object[]{"doAttackGesture() did not get combat lock ", battleTurnState});
                    setUIMode(GamePhase.PLAYER_READY);
                }
            }
        }
    }

    private synchronized void endPlayerBlockEarly() {
        // Ends an active block in the turn state; if the UI is still in PLAYER_BLOCK afterwards,
        // its UI side is ended too, so the phase cannot lag behind the turn state.
        if (battleTurnState.isPlayerBlocking() && battleTurnState.finishPlayerBlock(battleScene.scene)) {
            blockDoneUpdateUI(false);
        }
        if (gamePhase == GamePhase.PLAYER_BLOCK) {
            log.d("endPlayerBlockEarly uimode lagging combatlock; forcing block end ", gamePhase, ", ", battleTurnState);
            blockDoneUpdateUI(false);
        }
    }

    final void startPlayerBlock() {
        // Acts only when the turn state grants the block: the block hint is retired, the block
        // icon lights up, the attack cooldown shows, and the mid-block clip plays.
        if (battleTurnState.startPlayerBlock(battleScene.scene)) {
            SwHint.playerBlockBasicHint.setDoNotShow(true);
            blockIcon.setHighlight(true);
            attackGestureView.setCooldownActive(true);
            gestureIcons.clearHighlights();
            setUIMode(GamePhase.PLAYER_BLOCK);
            battleView.requireClip(AnimCategory.BLOCK_MID);
        }
    }

    private synchronized void blockDoneUpdateUI(boolean perfectBlock) {
        // A perfect block clears the block cooldown. A normal end starts a cooldown sized by the
        // player's turn speed, unless an ultra block is active. Either way controls come back and
        // the phase returns to PLAYER_READY with the idle clip queued.
        log.assertTrue(gamePhase == GamePhase.PLAYER_BLOCK, "blockDoneUpdateUI uiMode ", gamePhase);
        log.d("blockDoneUpdateUI() pb ", perfectBlock, " ", battleScene.scene.getWorldTime());
        if (perfectBlock) {
            blockIcon.perfectBlock(battleScene.scene.getWorldTime());
        } else {
            blockIcon.setHighlight(false);
            if (!battleView.isBlocking()) {
                blockIcon.startCooldown(battleScene.scene.getWorldTime(), battleView.getTurnSpeed(battleView.hasSpeed()));
            }
        }
        attackGestureView.setCooldownActive(false);
        potionButton.setEnabled(true);
        weaponSelectorButton.setEnabled(true);
        if (roundPlayer != null && roundPlayer.killed || animator.animator.hasWon()) {
            log.w("blockDoneUpdateUI() battle is ending: roundPlayer ", roundPlayer, ", ai hasWon ",
                    Boolean.valueOf(animator.animator.hasWon()));
        }
        setUIMode(GamePhase.PLAYER_READY);
        battleView.queueClip(battleView.getIdleClip());
    }

    private void initNpcCombat() {
        // Resets the turn state, binds the NPC controller to this screen, the scene and the bus,
        // and tells it the player's sword; a playable battle of a stage-start special quest also
        // enables its tutorial.
        battleTurnState.reset();
        animator.initAnimator(this, battleScene.scene, battleTurnState, eventBus);
        animator.animator.onWeaponChanged(battleView.getWeapon());
        if (quest.isStageStartSpecial() && battle.isPlayable()) {
            animator.animator.enableTutorial();
        }
    }

    private void updatePotionTimers() {
        // The active flags are read before updateActions advances the timers, so an effect that
        // runs out during this call still has its timer set to 0 and its end handled: speed ending
        // restores the time scale, block ending clears the ultra block.
        boolean hasSpeed = battleView.hasSpeed();
        boolean hasUltraBlock = battleView.isBlocking();
        battleView.updateActions(battleScene.scene);
        if (hasSpeed) {
            float speedRemaining = battleView.getSpeedProgress();
            speedPotionStatus.setTimerFractionRemaining(speedRemaining);
            if (speedRemaining == 0.0F) {
                updateTimeScale();
                log.d("end player speed");
            }
        }
        if (hasUltraBlock) {
            float blockRemaining = battleView.getBlockProgress();
            blockPotionStatus.setTimerFractionRemaining(blockRemaining);
            if (blockRemaining == 0.0F) {
                blockIcon.setUltraBlock(false);
                log.d("end ultra block");
            }
        }
    }

    @Override
    public void onRound(AttackType attack) {
        // Schedules recorder samples across the NPC attack clip so the replay includes it.
        AnimClip clip = animator.getBoneAnimation(attack);
        battleScene.frameRecorder.scheduleSamples(battleScene.scene, 10.0F, clip.getDuration());
    }

    @Override
    public AttackAction createRecord(AttackType attack) {
        // Resolves an NPC attack as it lands. It is a perfect block when the block began no longer
        // ago than the stamina cost for this attack and no ultra block is active; a block at 10.0,
        // hit at 10.3 and cost 0.4 is perfect. A perfect block ends the player's block at once,
        // and raid blocks are reported with the value from getSpeed.
        log.assertTrue(battleTurnState.getNpcState() == NpcState.NPC_ATTACK, "finishNpcAttack() but ", battleTurnState);
        float time = battleScene.scene.getWorldTime();
        boolean hasUltraBlock = battleView.isBlocking();
        boolean perfectBlock = time - battleTurnState.getPlayerBlockStart() <= battleView.getStaminaCost(animator, attack)
                && !hasUltraBlock;
        AttackAction action = scalingUtil.createNpcRound(attack, battleView, animator, battle,
                battleTurnState.isPlayerBlocking(), perfectBlock);
        action.timestamp = time;
        if (action.perfectBlock) {
            if (!battleTurnState.finishPlayerBlock(battleScene.scene)) {
                log.wtf("perfect block failed to clear block?");
            }
            clearEvent(BattleEvent.PLAYER_PERFECT_BLOCK);
        }
        if (action.blocked && battle.isRaidBoss()) {
            int npcHp = animator.getSpeed();
            raidBattle.registerBlockByMe(action, npcHp);
        }
        return action;
    }

    @Override
    public void onResult(AttackAction action) {
        // Posts the NPC round to the bus; handleCombatMessage applies it as HIT_OR_MISS_PLAYER.
        sendEvent(BattleEvent.HIT_OR_MISS_PLAYER, action);
    }

    @Override
    public synchronized void reset() {
        // NPC-side readiness: sets npcReadyForCombat once and tries to start combat.
        log.d("npcReadyForCombat");
        log.checkFalse(npcReadyForCombat, "npcReadyForCombat already set");
        npcReadyForCombat = true;
        checkStartPlayerCombat();
    }

    private synchronized void onPlayerReadyForCombat() {
        log.d("playerReadyForCombat");
        log.checkFalse(playerReadyForCombat, "playerReadyForCombat already set");
        playerReadyForCombat = true;
        checkStartPlayerCombat();
    }

    private synchronized void checkStartPlayerCombat() {
        // Acts only when both sides are ready. In a raid, the first start of a launch uses
        // regenerating energy of nEnergy minus the raid's bonus count, so 5 with bonus 2 uses 3,
        // and publishes the player data; each start keeps nEnergy on the connection.
        log.d("checkStartPlayerCombat player ", playerReadyForCombat, " npc ", npcReadyForCombat);
        if (playerReadyForCombat && npcReadyForCombat) {
            if (quest.isRaidQuest()) {
                RaidQuest raid = quest.getRaid();
                int nEnergy = raid.getMyBattleData().nEnergy;
                if (!raidEnergyStarted) {
                    raidEnergyStarted = true;
                    CombatEnergy energy = CombatEnergy.getInstance();
                    log.d("start raid battle with ", nEnergy, " energy");
                    if (!energy.useRegen(NtpClock.getNetworkTime(), nEnergy - raid.getBonusCount())) {
                        log.error("not enough energy? ", nEnergy);
                    }
                    raid.updatePlayerData(raidBattle.getMyBattleData());
                    log.checkFalse(raid.getRaidState() == SwServerRaid.State.PENDING, "checkStartPlayerCombat start in PENDING");
                }
                SwPlayerBattleData data = raidBattle.getMyBattleData();
                data.nEnergy = nEnergy;
                raidBattle.setPlayerBattleData(data);
            }
            // An unarmed player plays an unsheath clip, the special one for stage-start special
            // quests and otherwise with 20% chance; an armed player goes straight to clearEvent
            // for PLAYER_COMBAT_READY.
            if (battleView.getCurrentClip().getCategory() == AnimCategory.UNARMED) {
                AnimClip clip = battleView.getUnsheathClip(quest.isStageStartSpecial() || Math.random() < 0.2);
                battleView.queueClip(clip);
            } else {
                clearEvent(BattleEvent.PLAYER_COMBAT_READY);
            }
        }
    }

    @Override
    public void onStart() {
        // The NPC's intro clip has ended: it is ready for combat, as with a WAITING entry.
        reset();
    }

    @Override
    public void onEnd() {
        clearEvent(BattleEvent.NPC_DEATH_FINISHED);
    }

    @Override
    public void onReset() {
        log.d("notifyNpcVanished");
        clearEvent(BattleEvent.NPC_VANISHED);
    }

    @Override
    public void onNpcStunChanged() {
        clearEvent(BattleEvent.NPC_STUN_CHANGED);
    }

    @Override
    public void onAttacksDisabled() {
        clearEvent(BattleEvent.ATTACKS_DISABLED);
    }

    @Override
    public void onPlayerAttack(AttackType attack) {
        // Runs as the player's attack clip begins. The round is computed now only to learn whether
        // it kills: a killing round is kept for getCurrentState and stops the NPC controller, and
        // a special killing blow outside timed quests, slow-motion debugging and intro battles
        // enters KILL_SLO_MO.
        log.checkFalse(battleView.isSpeedEmpty(), "startPlayerAttack() with dead player?");
        AnimClip clip = battleView.loadedAnimation.getNode(attack.animationName);
        log.checkNotNull(clip, "attack ", attack.name, " uses attack clip ", attack.animationName, " which was not found");
        attackGestureView.setEnableRecognition(AttackBlockMode.DISABLED);
        this.playerAttack = attack;
        int rawPartnerDamage;
        if (battle.isRaidBoss()) {
            // Partner damage is only peeked here; getCurrentState takes it, so each partner hit is
            // counted in one round.
            AttackAccumulator damage = raidBattle.peekAccumulated();
            // Once the raid reports the battle over, the partner damage is set to 100000000,
            // greatly increasing it as the log line states.
            if (damage.battleOver) {
                log.d("at startPlayerAttack multiplayerTracker says that battle is over, so we greatly increase storedRawPartnerDamageCount");
                damage.tickDelta = 100000000;
            }
            rawPartnerDamage = damage.tickDelta;
        } else {
            rawPartnerDamage = 0;
        }
        playerAction = scalingUtil.createPlayerRound(attack, battleView, animator, battle, battleTurnState.isNpcStunned(),
                hintView.isTutorialActive(), rawPartnerDamage);
        battleScene.frameRecorder.scheduleSamples(battleScene.scene, 10.0F, clip.getDuration());
        if (playerAction.killed) {
            if (!quest.isTimedQuest() && attack.special && !StringUtil.slowMo && !battle.isIntro()) {
                setUIMode(GamePhase.KILL_SLO_MO);
            }
            animator.animator.stop();
        } else {
            playerAction = null;
        }
        animator.animator.onPlayerAttack(attack, battleView.hasSpeed());
        battleView.queueClip(clip);
        Analytics.sendScreenIfStale(battle.getPath() + "/combat/heartbeat");
        // In a raid with cooldown time still remaining, the map is launched.
        if (quest.isRaidQuest() && StringUtil.getRemainingCooldownMillis() > 0L) {
            log.w("ad1");
            launchMap();
        }
    }

    @Override
    public AttackAction getCurrentState() {
        // Resolves the player's round as it lands: the killing round from onPlayerAttack is
        // reused, otherwise it is computed now with partner damage taken from the connection. Raid
        // rounds report their damage delta and clear the shown partner damage; the round is
        // stamped with world time and added to the history.
        previousRound = roundPlayer;
        if (playerAction != null) {
            log.assertTrue(playerAction.killed, "finishPlayerAttack nextRoundPlayer ", playerAction);
            roundPlayer = playerAction;
            playerAction = null;
        } else {
            log.assertNotNull(playerAttack, "nextRoundPlayer && playerAttack null");
            int rawPartnerDamage;
            if (battle.isRaidBoss()) {
                AttackAccumulator damage = raidBattle.takeAccumulated();
                if (damage.battleOver) {
                    log.d("at finishPlayerAttack multiplayerTracker says that battle is over, so we greatly increase storedRawPartnerDamageCount");
                    damage.tickDelta = 100000000;
                }
                rawPartnerDamage = damage.tickDelta;
            } else {
                rawPartnerDamage = 0;
            }
            roundPlayer = scalingUtil.createPlayerRound(playerAttack, battleView, animator, battle,
                    battleTurnState.isNpcStunned(), hintView.isTutorialActive(), rawPartnerDamage);
            log.d("roundPlayer in finishPlayerAttack is ", roundPlayer, " partner damage is ", rawPartnerDamage,
                    " questBattleNpc.hp ", animator.getSpeed());
        }
        if (battle.isRaidBoss()) {
            int damage = animator.getDamageDelta(roundPlayer);
            raidBattle.registerAttackFromMe(roundPlayer, damage);
            battleView.clearPartnerDamage();
        }
        roundPlayer.timestamp = battleScene.scene.getWorldTime();
        scalingUtil.addRound(roundPlayer);
        return roundPlayer;
    }

    @Override
    public final void finish() {
        // Per-frame poll. A null player means memory was already freed, so the call is ignored. A
        // block ends once its start plus the player's reach is earlier than now; a start of 4.0
        // with reach 0.5 ends after 4.5.
        if (battleView == null) {
            log.w("pollCombatTime with null player; late render after stop rendering time out & freeMemory?");
        } else {
            float time = battleScene.scene.getWorldTime();
            blockIcon.setTime(time);
            if (battleTurnState.isPlayerBlocking() && battleTurnState.getPlayerBlockStart() + battleView.getReach() < time
                    && battleTurnState.finishPlayerBlock(battleScene.scene)) {
                clearEvent(BattleEvent.PLAYER_BLOCK_EXPIRED);
            }
            updatePotionTimers();
            if (animator != null) {
                animator.poll();
            }
        }
    }

    /**
     * Reports once whether the store button is drawn in the expected place.
     */
    final void checkStoreButtonBounds() {
        // Sends one debug event once the button has bounds: its left edge as a percentage of the
        // screen's long side, reported ok above 50. A left of 1500 on 1920 gives 78, ok.
        if (!sbReported) {
            RectF bounds = storeButton.get3DDrawingBounds();
            if (bounds != null) {
                sbReported = true;
                int percent = Math.round(bounds.left * 100.0F / SwApplication.getScreenLongSide());
                Analytics.trackEvent("Debug", percent > 50 ? "sbOkCombat" : "sbBadCombat", StringUtil.getDeviceName(), percent);
            }
        }
    }

    private void showAttackResult(AttackAction action) {
        // Chooses a flash label from the round. Killing rounds and plain hits show nothing; stuns,
        // blocks and player misses show text, its color depending on who attacked. Stun labels
        // hold off flashText for 700 ms so they are not overwritten.
        int stunnedText = R.string.attack_stunned;
        int color = -65536;
        int orange = -76032;
        boolean playerIsAttacker = action.isPlayer;
        String text;
        if (!action.killed) {
            if (action.attackerStunned) {
                text = StringUtil.getString(action.perfectBlock ? R.string.attack_perfect_stunned : stunnedText);
                color = playerIsAttacker ? -65536 : -76032;
            } else if (action.defenderStunned) {
                text = StringUtil.getString(R.string.attack_stunned);
                color = !playerIsAttacker ? -65536 : orange;
            } else if (action.blocked) {
                text = StringUtil.getString(action.perfectBlock ? R.string.attack_perfect_blocked : R.string.attack_blocked);
                if (!playerIsAttacker) {
                    color = -76032;
                }
            } else if (!action.hit && playerIsAttacker) {
                text = StringUtil.getString(R.string.attack_missed);
                if (!playerIsAttacker) {
                    color = -76032;
                }
            } else {
                color = -7829368;
                text = null;
            }
        } else {
            color = -7829368;
            text = null;
        }
        if (text != null) {
            flashResult.setTextColor(color);
            flashResult.setText(text);
            flashResult.fadeIn(1.0F, 0.8F);
            if (action.attackerStunned || action.defenderStunned) {
                attackTextUntil = SystemClock.uptimeMillis() + 700L;
            }
        }
    }

    void flashText(boolean large, String text) {
        // Ignored while an attack result or boss banner still owns the label; large text passes
        // 3.0 instead of 1.0 to fadeIn.
        if (SystemClock.uptimeMillis() >= attackTextUntil) {
            flashResult.setTextColor(-9065099);
            flashResult.setText(text);
            flashResult.fadeIn(large ? 3.0F : 1.0F, 0.8F);
        }
    }

    private void showBossBanner() {
        // Raid quests show boss or minion and others show boss; the label is reserved for 2000 ms.
        flashResult.setTextColor(-76032);
        flashResult.setText(quest.isRaidQuest() ? battle.isBoss() ? R.string.raid_boss : R.string.raid_minion
                : R.string.boss);
        flashResult.fadeIn(3.0F, 0.8F);
        attackTextUntil = SystemClock.uptimeMillis() + 2000L;
    }

    public void compareEncodedStrings() {
        Object s = Registry.get(7332816429021928817L);
        Object s1 = Registry.get(2520043078817569705L);
        if (s == null || s1 == null || s1.equals(s)) {
        }
    }

    final void handleCombatMessage(int what, int arg, Object obj) {
        // Dispatch point for bus messages, decoded from the ordinal in what. Everything is dropped
        // while the overlay is hidden, so messages from a quest that was left are not applied.
        BattleEvent event = BattleEvent.fromOrdinal(what);
        if (!isShown()) {
            log.d("handleCombatMessage combat overlay not shown, ignore ", event);
        } else {
            switch (event) {
                case BATTLE_SCENE_LOADED:
                    // Only the first load moves on to the advance cinematic.
                    if (gamePhase == GamePhase.FIRST_LOAD) {
                        setUIMode(GamePhase.ADVANCE_CINEMATIC);
                    }
                    log.d("scene load added " + (SwApplication.getHeapBytesInUse() - startMemory) / 1024L + "K, "
                            + SwApplication.getMemoryReport());
                    break;
                case TUTORIAL_FINISHED:
                    animator.animator.setPaused(false);
                    break;
                case PLAYER_COMBAT_READY:
                    // Combat begins: the turn state is marked ready, matchup and NPC bars refresh,
                    // the NPC controller starts, and the phase becomes PLAYER_READY or the combat
                    // picker.
                    battleTurnState.setReady(battleScene.scene);
                    updateRps();
                    npcHealth.setStats(animator);
                    updateOpponentArmor();
                    animator.animator.start();
                    setFirstPlayerReady();
                    scalingUtil.updateFromStats(battleScene.scene);
                    if (Math.random() < 0.5) {
                        StringUtil.reportStartup();
                    }
                    break;
                case HIT_OR_MISS_NPC: {
                    // Applies the player's round: the NPC takes its effect, XP shares are
                    // recorded, death or stun is handled, and the UI returns to PLAYER_READY
                    // unless a gem is in progress.
                    BaseWeapon weapon = battleView.getWeapon();
                    showAttackResult(roundPlayer);
                    updateDebugBattleStyle();
                    animator.animator.onPlayerRound(roundPlayer);
                    animator.applyEffect(battleScene.scene, roundPlayer);
                    battleWeapons.add(weapon);
                    List weapons;
                    if (weapon.isMergedWeapon()) {
                        weapons = weapon.getMergedWeapons();
                    } else {
                        weapons = Arrays.asList(new BaseWeapon[]{weapon});
                    }
                    // Damage is split evenly across a merged weapon's parts, rounded; 25 over 2
                    // parts gives 13 each.
                    int share = Math.round((float) roundPlayer.damage / weapons.size());
                    for (BaseWeapon w : (List<BaseWeapon>) weapons) {
                        Integer xp = pendingXp.get(w);
                        pendingXp.put(w, (xp != null ? xp.intValue() : 0) + share);
                    }
                    // A kill skips finishPlayerAttack and resets the turn state, because npcIsDead
                    // takes over the flow.
                    if (roundPlayer.killed) {
                        npcIsDead();
                        battleTurnState.reset();
                    } else {
                        if (roundPlayer.defenderStunned) {
                            log.checkTrue(roundPlayer.hit, "defender stunned without hit?");
                            log.d("HIT_OR_MISS_NPC defender stunned");
                            animator.animator.onStunned();
                            gestureIcons.setOpponentArmor(animator.definition.getNonArmorBlocks());
                        }
                        // A hit that did not stun plays the get-hit clip and ends a running stun;
                        // a stunning hit plays the stun clip.
                        if (!roundPlayer.stunnedDefender) {
                            if (roundPlayer.hit) {
                                if (animator.animator.isStunned() && !roundPlayer.defenderStunned) {
                                    animator.animator.endStun();
                                }
                                animator.requireClip(AnimCategory.GETHIT);
                            }
                        } else if (roundPlayer.defenderStunned) {
                            animator.requireClip(AnimCategory.STUN);
                        }
                    }
                    npcHealth.updateHpFromStats(animator);
                    if (roundPlayer.hit && !hintView.isTutorialActive()) {
                        battleView.applyAction(roundPlayer);
                    }
                    gestureIcons.updateCooldowns();
                    energyMeter.updateState(battleView);
                    if (!roundPlayer.killed) {
                        battleTurnState.finishPlayerAttack(battleScene.scene);
                        if (gamePhase.isGemPhase()) {
                            log.d("gem mode, do not advance from ", gamePhase, " to ", GamePhase.PLAYER_READY);
                        } else {
                            setUIMode(GamePhase.PLAYER_READY);
                        }
                    }
                    // Advice hints follow only a normal hit or block that did not kill, outside
                    // gem phases and auto-hits.
                    if ((roundPlayer.hit || roundPlayer.blocked) && !roundPlayer.killed && !gamePhase.isGemPhase()
                            && !roundPlayer.autoHit) {
                        if (roundPlayer.special && roundPlayer.defenderStunned) {
                            hintView.triggerHint(hintOwner, SwHint.specialStunHint);
                        }
                        if (roundPlayer.matchup == Advantage.Weak && !weapon.isMergedWeapon() && !animator.definition.armored
                                && animator.getStats().isSingle()) {
                            hintView.triggerHint(hintOwner, SwHint.weaponIsWeakHint);
                        }
                        if (roundPlayer.armorApplied && (SwHint.hitArmorHint.shouldBeShown2()
                                || previousRound != null && previousRound.armorApplied)) {
                            hintView.triggerHint(hintOwner, SwHint.hitArmorHint);
                        }
                        if (roundPlayer.blocked && (SwHint.hitWeaponHint.shouldBeShown2()
                                || previousRound != null && previousRound.blocked)
                                && !animator.animator.wantsSpeedPotion(battleView.hasSpeed())) {
                            hintView.triggerHint(hintOwner, SwHint.hitWeaponHint);
                        }
                        if (roundPlayer.armorApplied && weapon.hasAtMostOneUnusableBaseAttack(getOpponentArmor()) && !animator.definition.armored) {
                            hintView.triggerHint(hintOwner, SwHint.weakVsArmorHint);
                        }
                        if (roundPlayer.blocked && animator.definition.type == UnitType.Elemental) {
                            hintView.triggerHint(hintOwner, SwHint.elementalBlockHint);
                        }
                    }
                    // Two misses in a row suggest potions or the element matchup.
                    if (!roundPlayer.hit && previousRound != null && !previousRound.hit && !roundPlayer.killed
                            && !gamePhase.isGemPhase()) {
                        if (animator.definition.armored && !roundPlayer.powerUp && !weapon.isSpectralSword()) {
                            hintView.triggerHint(hintOwner, blockPotionHint());
                        }
                        if (animator.animator.wantsSpeedPotion(battleView.hasSpeed())) {
                            hintView.triggerHint(hintOwner, speedPotionHint());
                        }
                        if (!animator.definition.armored && !weapon.getRpsType().isStrongerThan(animator.getStats())) {
                            hintView.triggerHint(hintOwner, SwHint.rpsInfoNeutralHint);
                        }
                    }
                    // A median of -1 means no frame sample; samples are also skipped while a
                    // debugger is attached.
                    int medianFrameMs = fpsView.medianFrameDelta();
                    if (medianFrameMs != -1 && !Debug.isDebuggerConnected()) {
                        frameTimeSum += medianFrameMs;
                        frameCount++;
                        battleTimeSum = medianFrameMs + battleTimeSum;
                        battleFrameCount++;
                    }
                    break;
                }
                case PLAYER_ATTACK_FINISHED: {
                    String clipId = (String) obj;
                    gestureIcons.clearHighlights();
                    if (hintView.isTutorialActive()) {
                        hintView.advanceTutorial();
                    }
                    // The follow-through phase ends back in PLAYER_READY.
                    if (gamePhase == GamePhase.PLAYER_ATTACK_FOLLOWTHROUGH && !gamePhase.isGemPhase()) {
                        log.assertFalse(roundPlayer.killed || battleView.isSpeedEmpty(), "uiMode ", gamePhase,
                                " but battle done");
                        setUIMode(GamePhase.PLAYER_READY);
                    }
                    // After a special killing blow, the block slow-down ends only when the
                    // finished clip is the killing attack's own.
                    if (roundPlayer != null && roundPlayer.killed && roundPlayer.special) {
                        if (clipId.equals(roundPlayer.attacker.animationName)) {
                            setPlayerBlockState(false);
                            break;
                        }
                        log.d("Ignored nonmatching clip finish ", clipId, " != ", roundPlayer.attacker.animationName);
                    }
                    break;
                }
                case HIT_OR_MISS_PLAYER: {
                    AttackAction action = (AttackAction) obj;
                    showAttackResult(action);
                    // Applies the NPC's round: damage only on a hit, and the player's death on a
                    // killing hit. When the player's block stunned the attacker, the NPC attack is
                    // left unfinished here.
                    if (action.hit) {
                        battleView.applyEffect(battleScene.scene, action);
                        playerHealth.updateHpFromStats(battleView);
                        if (action.killed) {
                            battleTurnState.reset();
                            playerIsDead();
                        }
                    }
                    if (!action.killed) {
                        if (!gamePhase.isGemPhase()) {
                            if (action.attackerStunned) {
                                hintView.triggerHint(hintOwner, SwHint.playerBlockStunHint);
                            }
                            if (action.perfectBlock) {
                                hintView.triggerHint(hintOwner, SwHint.playerPerfectBlockHint);
                            }
                        }
                        if (!action.attackerStunned) {
                            battleTurnState.finishNpcAttack(battleScene.scene);
                        }
                    }
                    updateDebugBattleStyle();
                    if (action.blocked) {
                    }
                    break;
                }
                case PLAYER_BLOCK_EXPIRED:
                    if (gamePhase == GamePhase.PLAYER_BLOCK) {
                        blockDoneUpdateUI(false);
                        break;
                    }
                    log.d("ignore PLAYER_BLOCK_EXPIRED uiMode ", gamePhase);
                    break;
                case PLAYER_PERFECT_BLOCK:
                    // A perfect block outside PLAYER_BLOCK still clears the block cooldown.
                    if (gamePhase == GamePhase.PLAYER_BLOCK) {
                        blockDoneUpdateUI(true);
                        break;
                    }
                    log.d("PLAYER_PERFECT_BLOCK in uiMode ", gamePhase, ", clearing cooldown");
                    blockIcon.perfectBlock(battleScene.scene.getWorldTime());
                    break;
                case XXX_NPC_REFRESH_BLOCK:
                    break;
                case NPC_DEATH_FINISHED:
                    npcDeathFinished();
                    break;
                case USER_DEATH_FINISHED:
                    // The first-win flag is true only with no earlier victories; this is a defeat.
                    showGameOver(quest.getVictories() == 0, false);
                    break;
                case DROP_AT_FINAL_POSITION:
                    // In UPGRADE, the drop reaching its place opens the upgrade prompt.
                    if (gamePhase == GamePhase.UPGRADE) {
                        upgradeStart();
                    }
                    showDropName();
                    break;
                case DROP_CLICKED:
                    showDropName();
                    doDropClick();
                    break;
                case DROP_CLAIM_FINISHED:
                    finishDrop();
                    break;
                case UPGRADE_FINISHED:
                    upgradeAnimationDone();
                    break;
                case NPC_VISIBLE:
                    setNpcVisible();
                    break;
                case NPC_VANISHED:
                    log.d("Got NPC_VANISHED ", gamePhase);
                    // The NPC vanishes after escaping, which ends the game, or after dying, which
                    // starts the next battle.
                    if (gamePhase == GamePhase.NPC_ESCAPING) {
                        showGameOver(false, false);
                        break;
                    }
                    advanceToNextBattle();
                    break;
                case PLAYER_WEAPON_VANISH_FINISHED:
                    playerWeaponVanishFinished();
                    break;
                case ITEM_SELECTED:
                    doItemSelected(Uid.fromString((String) obj));
                    break;
                case ITEM_READY:
                    if (gamePhase.isItemPickerPhase()) {
                        doItemReady(Uid.fromString((String) obj));
                        break;
                    }
                    log.d("Ignored ITEM_READY in mode ", gamePhase);
                    break;
                case ITEM_NOT_READY:
                    doItemNotReady();
                    break;
                case HIDE_ALL_FINISHED:
                    // Acted on only while HIDING, so stray finish events are ignored.
                    if (playerVisibility != VisibilityState.HIDING) {
                        log.w(new Object[]{"Ignored HIDE_ALL_FINISHED with playerVisibility ", playerVisibility});
                        break;
                    }
                    setPlayerVisibility(VisibilityState.HIDDEN);
                    hideAllFinished();
                    break;
                case SHOW_ALL_FINISHED:
                    if (playerVisibility != VisibilityState.SHOWING) {
                        log.w(new Object[]{"Ignored SHOW_ALL_FINISHED with playerVisibility ", playerVisibility});
                        break;
                    }
                    setPlayerVisibility(VisibilityState.SHOWN);
                    showAllFinished();
                    break;
                case NPC_STUN_CHANGED:
                    updateOpponentArmor();
                    break;
                case UNPAUSE:
                    battleScene.decrementPause();
                    break;
                case GRAB_SCREEN: {
                    File file = (File) obj;
                    // A null file means the capture failed; a mid-game share gives its pause back
                    // directly.
                    if (file == null) {
                        Analytics.trackEvent("Social", "Failed", null, 1L);
                        if (!dialogView.isDialogVisible()) {
                            dialogView.showOkDialogDismissable(hintOwner, R.string.could_not_save_image, null, null);
                        }
                        if (screenGrabType == ShareAction.SHARE_MID_GAME) {
                            battleScene.decrementPause();
                        }
                    } else {
                        switch (screenGrabType) {
                            case SHARE_MID_GAME:
                                shareMidGameImage(file);
                                Analytics.sendScreen(battle.getPath() + "/share/midGame");
                                Analytics.trackEvent("Social", "ShareMidGame", null, 1L);
                                // A mid-game share releases its pause 300 ms later through
                                // UNPAUSE.
                                sendIndexedEvent(BattleEvent.UNPAUSE, 300);
                                break;
                            case SAVE_PHOTO:
                                saveImage(file);
                                Analytics.trackEvent("Social", "SavePhoto", null, 1L);
                                break;
                            case SHARE_VICTORY:
                                shareVictoryImage(file);
                                Analytics.sendScreen(battle.getPath() + "/share/victory");
                                Analytics.trackEvent("Social", "ShareVictory", null, 1L);
                                break;
                            default:
                                log.error("TODO");
                                break;
                        }
                    }
                    // The request is cleared in every case, so a new grab can start.
                    clearScreenCapture();
                    break;
                }
                case ATTACKS_DISABLED:
                    // Gem use goes on only once attacks are disabled.
                    if (gamePhase == GamePhase.GEM_FINISH_ATTACKS) {
                        useGemAttacksAreDisabled();
                        break;
                    }
                    log.error("Got ATTACKS_DISABLED in uiMode ", gamePhase);
                    break;
                case NPC_ESCAPED:
                    finishNpcEscape();
                    break;
                case RAID_STATS_FINAL:
                    raidStatsFinal();
                    break;
                case USE_GEM_FINISHED:
                    useGemAnimationDone();
                    break;
                default:
                    log.error("Unknown message " + event);
                    break;
            }
        }
    }

    private void showAwardName() {
        // A drop with no description hides the label.
        String award = Drop.describe(battle.getCurrentDrop());
        awardName.setText(award);
        awardName.setVisibility(award != null ? View.VISIBLE : View.INVISIBLE);
    }

    private void showDropName() {
        // Only during DROP, and only item drops, show a name.
        if (gamePhase != GamePhase.DROP) {
            log.d("showDropName ignored in mode ", gamePhase);
        } else if (battle.getCurrentDrop().isItemDrop()) {
            dropName.setText(battle.getCurrentDrop().item.getItem().getName());
            dropName.setVisibility(View.VISIBLE);
        }
    }

    private synchronized void doItemReady(Uid itemId) {
        // The carousel button takes the item under focus and its label is refreshed.
        carouselClose.setVisibility(View.VISIBLE);
        GameItem item = GameItem.getById(itemId);
        carouselButton.setItem(item);
        carouselButton.setVisibleAnimatedAndEnabled();
        log.d("doItemReady enabled carousel button");
        updateCarouselButton();
    }

    private void updateCarouselButton() {
        // Weapons read OK when equipped, switch when owned, buy when unlocked but unowned, and
        // locked otherwise, with a green frame when unlocked. Potions and gems read locked, use
        // when unused stock exists, or buy, with a green frame only when usable now.
        int textId = R.string.locked;
        GameItem item = carouselButton.getItem();
        if (!(item instanceof Consumable) && !(item instanceof Gem)) {
            if (item instanceof BaseWeapon) {
                carouselButton.setGreenFrame(!item.isLocked());
                if (item == userSwordState.getWeapon()) {
                    textId = android.R.string.ok;
                } else if (!item.isLocked()) {
                    textId = item.hasAny() ? R.string.switch_sword : R.string.buy;
                }
                carouselButton.setText(textId);
            }
        } else {
            carouselButton.setGreenFrame(item.hasUnused() && !item.isLocked());
            carouselButton.setText(StringUtil.getString(item.isLocked() ? R.string.locked
                    : item.hasUnused() ? R.string.use : R.string.buy));
        }
    }

    private synchronized void doItemNotReady() {
        carouselButton.setVisibility(View.INVISIBLE);
        carouselButton.setItem(null);
        log.d("doItemNotReady done");
    }

    final void carouselButtonDoClick(View view) {
        // The equipped sword closes the picker, locked items show the unlock dialog, and an
        // unowned premium sword opens the store. Switching from a sword weak against the NPC to
        // one that is not retires the weak-weapon hint. Potions and gems with unused stock go to
        // the confirm dialog, otherwise to the store.
        GameItem item = carouselButton.getItem();
        log.d("carouselButtonDoClick ", item);
        if (!(item instanceof Consumable) && !(item instanceof Gem)) {
            if (item instanceof BaseWeapon) {
                BaseWeapon weapon = (BaseWeapon) item;
                if (userSwordState.isSelected(weapon)) {
                    closeItemPicker();
                } else if (weapon.isLocked()) {
                    showUnlocksWhenWon();
                } else if (weapon instanceof Sword && ((Sword) weapon).isPremiumSword() && !weapon.hasAny()) {
                    openStore(item);
                } else {
                    if (animator != null) {
                        ElementSet npcRpsSet = animator.getStats();
                        if (userSwordState.getWeapon().getRpsType().isWeakerThan(npcRpsSet)
                                && !weapon.getRpsType().isWeakerThan(npcRpsSet)) {
                            SwHint.weaponIsWeakHint.setDoNotShow(true);
                        }
                    }
                    setPlayerWeapon(weapon);
                    SwHint.swordIntroPickStrongHint.setDoNotShow(true);
                    hintView.triggerHint(hintOwner, SwHint.differentAttacksHint);
                    battleView.refreshMainWeapon();
                    updateCurrencyAndMeters();
                    Analytics.sendScreenIfDetailed(battle.getPath() + "/detail/useWeapon/" + weapon.getName());
                    closeItemPicker();
                }
            } else {
                log.error("carouselButtonDoClick for " + item);
            }
        } else if (item.isLocked()) {
            showUnlocksWhenWon();
        } else {
            if (item instanceof Consumable) {
                SwHint.speedIntroHint.setDoNotShow(true);
            }
            if (item.hasUnused()) {
                confirmUseItem(item);
                closeItemPicker();
            } else {
                openStore(item);
            }
        }
    }

    private void usePotion(Consumable potion) {
        // A potion that cannot help now shows a dialog and keeps its stock. Otherwise one unit is
        // consumed and its effect applied, with timers for speed and block potions and a power-up
        // for bonus potions; raid partners are told.
        log.assertTrue(potion.hasAny(), "usePotion no inventory ", potion);
        if (!battleView.canAct(potion)) {
            showNotUseful(potion);
        } else if (potion.useItem(1)) {
            usedItems.add(potion);
            battleView.performAction(potion, battleScene.scene);
            if (raidBattle != null) {
                raidBattle.publishStatus(potion);
            }
            if (potion.isSpeedPotion()) {
                updateTimeScale();
                speedPotionStatus.setTimerFractionRemaining(battleView.getSpeedProgress());
                speedPotionStatus.setVisibility(View.VISIBLE);
            }
            if (potion.isDurationPotion()) {
                blockIcon.setUltraBlock(true);
                blockIcon.setHighlight(true, true);
                blockPotionStatus.setTimerFractionRemaining(battleView.getBlockProgress());
                blockPotionStatus.setVisibility(View.VISIBLE);
            }
            if (potion.isBonusPotion()) {
                usePowerUp(false);
            }
            updateCurrencyAndMeters();
            if (potion.isHealing()) {
                SwHint.hpLowUsePotionHint.setDoNotShow(true);
            }
            Analytics.sendScreen(battle.getPath() + "/combat/usePotion/" + potion.getName());
            Analytics.trackEvent("Item", "Use", potion.getName(), 1);
        } else {
            log.wtf("usePotion key item no inventory? ", potion);
        }
    }

    private synchronized void doItemSelected(Uid itemId) {
        log.d("Got ITEM_SELECTED ", itemId);
    }

    final ArrayList<GameItem> unusedRequiredItems() {
        // Required items not found in usedItems, in requiredItems order.
        ArrayList<GameItem> unused = new ArrayList<>(requiredItems.size());
        for (GameItem item : requiredItems) {
            if (!usedItems.contains(item)) {
                unused.add(item);
            }
        }
        return unused;
    }

    private boolean creditPlayerForAttemptWithRequiredItems() {
        // Credit needs every required item used. When startedWithRequiredItems is false and
        // nothing was required there is no credit; when it is true and nothing was required,
        // credit is given. Required [A, B] with used [A] gives false; used [B, A] gives true.
        boolean credit = false;
        log.d("creditPlayerForAttemptWithRequiredItems required: ", requiredItems);
        log.d("creditPlayerForAttemptWithRequiredItems used: ", usedItems);
        if (!startedWithRequiredItems) {
            if (requiredItems.isEmpty()) {
                log.d("creditPlayerForAttemptWithRequiredItems started without, no credit");
                return credit;
            }
            log.d("creditPlayerForAttemptWithRequiredItems started without, but used >=1 required item");
        }
        ArrayList<GameItem> unused = unusedRequiredItems();
        if (unused.isEmpty()) {
            log.d("creditPlayerForAttemptWithRequiredItems player used all required items");
            credit = true;
        } else {
            log.d("creditPlayerForAttemptWithRequiredItems player did not use ", unused);
        }
        return credit;
    }

    private void playerIsDead() {
        // Records the defeat with item credit before the death clip; leveling info is logged while
        // the phase already reads PLAYER_IS_DEAD, so it counts as a defeat.
        log.d("playerIsDead");
        setUIMode(GamePhase.PLAYER_IS_DEAD);
        recordLevelingInfo();
        quest.recordDefeat(creditPlayerForAttemptWithRequiredItems());
        battleView.requireClip(AnimCategory.DEATH);
    }

    private void npcIsDead() {
        // Creates the level result first, moves to NPC_IS_DYING, then queues the death clip with
        // recorder samples. Killing a fast NPC without speed completes an achievement. The last
        // battle of a non-challenge raid sets raidLobbyPending, and the last win of a campaign
        // quest that may offer a raid opens the lobby connection early.
        log.d("npcIsDead");
        npcDeathState = quest.createLevelState(battle);
        setUIMode(GamePhase.NPC_IS_DYING);
        recordLevelingInfo();
        AnimClip deathClip = animator.getDeathAnimation();
        if (deathClip == null) {
            log.error("No death animation?");
        }
        battleScene.frameRecorder.scheduleSamples(battleScene.scene, 5.0F, deathClip.getDuration());
        animator.queueClip(deathClip);
        animator.resetSpeed();
        if (animator.hasSpeed() && !battleView.hasSpeed()) {
            GameAchievement.NO_NEED_FOR_SPEED.markCompleted();
        }
        if (quest.isRaidQuest() && !quest.isChallenge() && battle.isLastBattle()) {
            raidLobbyPending = true;
        }
        if (quest.isNotChallenge() && battle.isLastBattle() && !quest.isRaidQuest() && okToStartRaidAfterVictory()) {
            log.d("raid challenge possible, start lobby connection");
            getMap().startLobbyConnection();
        }
    }

    private SwMap3D getMap() {
        // The host activity must be the map activity; the cast fails otherwise.
        return (SwMap3D) activity;
    }

    private void npcDeathFinished() {
        // With a merged weapon outside raids, the weapon vanishes first and
        // PLAYER_WEAPON_VANISH_FINISHED continues; otherwise the level result is delivered at
        // once.
        setUIMode(GamePhase.NPC_IS_DEAD);
        if (isAttemptsExhaustedUi() && !quest.isRaidQuest()) {
            DeferredMessage message = getEvent(BattleEvent.PLAYER_WEAPON_VANISH_FINISHED);
            battleView.setVanishFinishedMsg(message);
            showPlayerCombatUI(false);
        } else {
            playerWeaponVanishFinished();
        }
    }

    private synchronized void playerWeaponVanishFinished() {
        npcDeathState.deliverTo(new NpcDeathListener(this));
    }

    private synchronized void raidStatsFinal() {
        // Awards raid drops, shows the final stats with Get Loot, and stores the player's final
        // data.
        log.d("raidStatsFinal");
        RaidQuest raid = quest.getRaid();
        raid.awardDrops(raidBattle);
        playerList.showFinalStatsLocked();
        // The awards are made, so the final stats offer them.
        playerList.showFinalStatsGetLoot();
        progressBar.setVisibility(View.INVISIBLE);
        raid.updatePlayerData(raidBattle.getMyBattleData());
        // The player's final result goes to the game server; a challenge raid's goes to its room.
        if (!raid.isChallengeRaid()) {
            RaidApi.putPlayerData(raid.getServerRaid(), raidBattle.getMyBattleData());
        }
    }

    final synchronized void closePlayerListAndStartDrop() {
        playerList.hideFinalStats();
        releasePlayerListPause();
        startDrop();
    }

    final synchronized void startDrop() {
        // Power-up is cleared unless this is an intro battle with an empty drop and no merged
        // weapon. A merged weapon becomes SWORD_1 outside raids. No drop plays the NPC end clip;
        // an upgrade enters UPGRADE; other drops hide the player and enter DROP.
        Drop drop = battle.getCurrentDrop();
        if (isAttemptsExhaustedUi() || !battle.isIntro() || !drop.isEmpty()) {
            battleView.setPoweredUp(false);
        }
        if (isAttemptsExhaustedUi() && !quest.isRaidQuest()) {
            setPlayerWeapon(Sword.findById(ItemIds.SWORD_1));
        }
        if (drop.isEmpty()) {
            playNpcEndClip();
        } else {
            if (drop.isUpgrade()) {
                setUIMode(GamePhase.UPGRADE);
            } else {
                setPlayerVisibility(VisibilityState.HIDING);
                setUIMode(GamePhase.DROP);
                showAwardName();
            }
            battleScene.setupWeaponHud(drop);
        }
    }

    private synchronized void doDropClick() {
        // Acts only in DROP: the phase moves to DROP_COLLECT and the matching counter or button
        // becomes the target, and a touch at its center sends the drop there. Category 5 items
        // target the potion button, category 3 the gem button, other items the sword selector.
        if (gamePhase != GamePhase.DROP) {
            if (gamePhase == GamePhase.DROP_COLLECT) {
                log.d("doDropClick ignored in mode DROP_COLLECT");
            } else {
                log.error("doDropClick uiMode ", gamePhase);
            }
        } else {
            setUIMode(GamePhase.DROP_COLLECT);
            Drop drop = battle.getCurrentDrop();
            View target = null;
            switch (drop.type) {
                case GOLD:
                    activity.slideView(goldWidget, SlideEdge.RIGHT, true, 350);
                    target = goldWidget;
                    break;
                case SILVER:
                    activity.slideView(silverWidget, SlideEdge.RIGHT, true, 350);
                    target = silverWidget;
                    break;
                case ITEM: {
                    GameItem item = drop.item.getItem();
                    if (item.category == 5) {
                        target = potionButton;
                        if (item.getId().equals(Consumable.speedPotionId)) {
                            hintView.showHint(hintOwner, SwHint.blockBasicClickHint);
                        } else if (item.getId().equals(Consumable.rarePotionId)) {
                            hintView.showHint(hintOwner, SwHint.ghostNextDontPowerAttackHint);
                        }
                    } else {
                        target = item.category == 3 ? gemButton : weaponSelectorButton;
                    }
                    if (item.getId().equals(CombatEnergy.ENERGY_ID)) {
                        hintView.showHint(hintOwner, SwHint.combatEnergyIntroHint);
                    }
                    break;
                }
                default:
                    log.wtf("Unknown drop.type ", drop.type);
                    break;
            }
            Rect rect = new Rect();
            target.getGlobalVisibleRect(rect);
            battleScene.onTouchAt(rect.centerX(), rect.centerY());
            float bonus = xpBonusBox.get();
            log.assertTrue(bonus >= 1.0F, "Bad txbm ", Float.valueOf(bonus));
            float dropBonus = drop.getChance();
            // A drop chance above 1 multiplies the XP bonus: 1.0 with 1.5 gives 1.5, and a later
            // 1.2 gives 1.8, shown as 1.80.
            if (dropBonus > 1.0F) {
                float total = dropBonus * bonus;
                xpBonusBox.setValue(total);
                Toast.makeText(activity, StringUtil.getStringInsertObject(R.string.xp_bonus_X, formatBonus(total)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private String formatBonus(float bonus) {
        return String.format("%.2f", Float.valueOf(bonus));
    }

    private synchronized void finishDrop() {
        // Claims the drop, plays its sound, and slides the currency counter back out. An item drop
        // becomes pendingDrop for the next battle's hint. If the battle has another drop, DROP
        // repeats for it; otherwise the NPC end clip plays and the player is shown again.
        log.d("finishDrop " + (SwApplication.getHeapBytesInUse() - startMemory) / 1024L + "K above initial; "
                + SwApplication.getMemoryReport());
        dropName.setVisibility(View.INVISIBLE);
        awardName.setVisibility(View.INVISIBLE);
        battleScene.clearWeaponHud();
        Drop drop = claimDrop();
        switch (drop.type) {
            case GOLD:
                SoundEffect.DROP_CASH.play();
                activity.slideView(goldWidget, SlideEdge.RIGHT, false, 700);
                break;
            case SILVER:
                SoundEffect.DROP_CASH.play();
                activity.slideView(silverWidget, SlideEdge.RIGHT, false, 700);
                AchievementManager.addSilverLooted(drop.count);
                break;
            case ITEM:
                SoundEffect.DROP_ITEM.play();
                if (drop.item.getItem().category == 5) {
                    potionButton.resetAnimation();
                } else if (drop.isPermanentItem()) {
                    weaponSelectorButton.resetAnimation();
                    // Owning five weapons completes the collect-all achievement.
                    if (battleView.getOwnedWeapons().size() == 5) {
                        log.info("Player just unlocked the last sword!");
                        GameAchievement.COLLECT_ALL_SWORDS.markCompleted();
                    }
                }
                pendingDrop = drop;
                break;
            default:
                log.w(new Object[]{"finishDrop() unknown type ", drop.type});
                break;
        }
        Drop nextDrop = battle.getCurrentDrop();
        if (nextDrop != null) {
            log.checkFalse(nextDrop.isUpgrade(), "upgrade not supported on multi-drop");
            setUIMode(GamePhase.DROP);
            showAwardName();
            battleScene.setupWeaponHud(nextDrop);
        } else {
            playNpcEndClip();
            setPlayerVisibility(VisibilityState.SHOWING);
        }
    }

    private void upgradeStart() {
        // Upgrade flow: this prompt, then upgradeAnimationStart claims the drop; a different sword
        // is swapped in by hiding the player, upgradeSwitchHideDone, and showing again;
        // upgradeSwordReady updates the HUD; UPGRADE_FINISHED shows the result; upgradeOK plays
        // the NPC end clip.
        log.assertTrue(gamePhase == GamePhase.UPGRADE, "upgradeStart uiMode ", gamePhase);
        upgradeTitle.setText(R.string.sword_upgrade);
        upgradeOk.setText(R.string.do_upgrade);
        upgradeOk.setOnClickListener(new UpgradeStartClickListener(this));
        upgradeGroup.setVisibility(View.VISIBLE);
    }

    final void upgradeAnimationStart() {
        log.assertTrue(gamePhase == GamePhase.UPGRADE, "upgradeAnimationStart uiMode ", gamePhase);
        upgradeGroup.setVisibility(View.INVISIBLE);
        upgradeDrop = claimDrop();
        // The player is hidden for a swap only when the upgraded sword is not the one in hand.
        if (upgradeDrop.item.getItem() != battleView.getWeapon()) {
            upgradeSwitchStart();
        } else {
            upgradeSwordReady();
        }
    }

    private void upgradeSwitchStart() {
        log.assertTrue(gamePhase == GamePhase.UPGRADE, "upgradeSwitchStart uiMode ", gamePhase);
        log.d("upgradeSwitchStart ", battleView.getWeapon(), " to ", upgradeDrop.item);
        setPlayerVisibility(VisibilityState.HIDING);
    }

    private void upgradeSwitchHideDone() {
        log.assertTrue(gamePhase == GamePhase.UPGRADE, "upgradeSwitchHideDone uiMode ", gamePhase);
        setPlayerWeapon(upgradeDrop.item.getWeapon());
        setPlayerVisibility(VisibilityState.SHOWING);
    }

    private void upgradeSwordReady() {
        log.assertTrue(gamePhase == GamePhase.UPGRADE, "upgradeSwordReady uiMode ", gamePhase);
        battleScene.updateWeaponHud(upgradeDrop);
    }

    private void upgradeAnimationDone() {
        log.assertTrue(gamePhase == GamePhase.UPGRADE, "upgradeAnimationDone uiMode ", gamePhase);
        upgradeTitle.setText(StringUtil.getStringInsertNumber(R.string.sword_upgraded_X, battleView.getWeapon().getLevel()));
        upgradeOk.setText(android.R.string.ok);
        upgradeOk.setOnClickListener(new UpgradeDoneClickListener(this));
        upgradeGroup.setVisibility(View.VISIBLE);
    }

    final void upgradeOK() {
        log.assertTrue(gamePhase == GamePhase.UPGRADE, "upgradeOK uiMode ", gamePhase);
        upgradeGroup.setVisibility(View.INVISIBLE);
        battleScene.clearWeaponHud();
        playNpcEndClip();
    }

    private synchronized Drop claimDrop() {
        // Claims the current drop into the user state and refreshes counters; finishDrop treats a
        // null getCurrentDrop afterwards as no more drops.
        Drop drop = battle.claimDrop(userSwordState);
        updateCurrencyAndMeters();
        if (drop.isItemDrop()) {
            Analytics.trackEvent("Item", "Win", drop.item.getItem().getName(), 1);
        }
        return drop;
    }

    private void playNpcEndClip() {
        AnimClip clip = animator.getPlayerRoot();
        animator.queueClip(clip);
    }

    private void setPlayerBlockState(boolean playerBlocking) {
        this.playerBlocking = playerBlocking;
        updateTimeScale();
    }

    final void updateTimeScale() {
        // First match wins: slow-motion debugging 10, speed potion 1.8, blocking 1.7, otherwise
        // 1.0.
        float scale = StringUtil.slowMo ? 10.0F : battleView != null && battleView.hasSpeed() ? 1.8F : playerBlocking ? 1.7F : 1.0F;
        battleScene.scene.setPlaySpeed2(scale);
    }

    private void updateCurrencyAndMeters() {
        if (userSwordState != null) {
            NumberFormat integerInstance = NumberFormat.getIntegerInstance();
            silverText.setText(integerInstance.format(userSwordState.getSavedCountB()));
            goldText.setText(integerInstance.format(userSwordState.getSavedCountA()));
        }
        if (battleView != null) {
            energyMeter.updateState(battleView);
            playerHealth.updateHpFromStats(battleView);
        }
        updateGemButton();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed. The player list and settings get it first; then a hint or
        // dialog swallows it, an open picker closes, a paused scene resumes, the replay screen
        // leaves, and otherwise an exit confirmation appears.
        log.d("onBackPressed");
        if (!isShown()) {
            log.w("onBackPressed isShown false; ignore");
        } else if (!playerList.clickBack() && !settingsView.cancelIfShown()) {
            if (hintView.isShown()) {
                log.d("onBackPressed hint is shown, back ignored");
            } else if (dialogView.isDialogVisible()) {
                log.d("onBackPressed dialog already shown, back ignored");
            } else if (gamePhase.isItemPickerPhase()) {
                closeItemPicker();
            } else if (battleScene.scene.isPaused()) {
                battleScene.scene.resume();
                showDebugUI(true);
            } else if (isRecordingShown()) {
                launchMapOrStartRaid();
            } else {
                dialogView.showOkCancelDialog(hintOwner, quest.isPvpQuest() ? R.string.confirm_exit_raid
                        : R.string.confirm_exit_combat, null, new ExitConfirmListener(this));
            }
        }
        return true;
    }

    final void showDebugUI(boolean show) {
        // Hiding also turns the debug panel setting off, so the layout below is hidden as well.
        if (show && StringUtil.isDebugMode()) {
            debugButton.setVisibility(View.VISIBLE);
            debugLeveling.setVisibility(StringUtil.isDebugPanelVisible() ? View.VISIBLE : View.INVISIBLE);
        } else {
            StringUtil.setDebugPanelEnabled(false);
            debugButton.setVisibility(View.INVISIBLE);
            debugLeveling.setVisibility(View.INVISIBLE);
        }
        debugLayout.setVisibility(!StringUtil.isDebugPanelVisible() ? View.INVISIBLE : View.VISIBLE);
    }

    final void closeItemPicker() {
        showHideItemPicker(PanelType.CLOSED, null);
    }

    public void advanceToNextBattle() {
        // Runs after the dead NPC vanishes. Moves to ADVANCE, logs battle frame time, counts the
        // kill, and awards this battle's XP for playable battles, in raids only on the final one.
        // With a next battle it starts it; otherwise it records the victory, with victory credit
        // only on a first win, and shows the results.
        npcVisible = false;
        npcReadyForCombat = false;
        log.d("advanceToNextBattle from ", battle.battleNumber);
        setUIMode(GamePhase.ADVANCE);
        if (battleFrameCount > 0) {
            int round = Math.round((float) battleTimeSum / battleFrameCount);
            Analytics.trackEventSubsample("Specs", "BattleMS", battle.getKey(), round, 0.1);
            log.d("Battle avgMedianDt ", round, " = ", Math.round(1000.0F / round), " fps");
        }
        battleFrameCount = 0;
        battleTimeSum = 0;
        AchievementManager.addEnemiesKilled(1);
        if (animator.definition.type == UnitType.SkeletonKing) {
            GameAchievement.DEFEAT_A_KING.markCompleted();
        }
        if (quest.isRaidQuest()) {
            AchievementManager.addRaidBossesDefeated(1);
        }
        Battle nextBattle = battle.getNextBattle();
        finalBattle = nextBattle == null;
        if (battle.isPlayable() && (finalBattle || !quest.isRaidQuest())) {
            awardBattleXp();
        }
        if (nextBattle != null) {
            prepareAndStartBattle(nextBattle);
            if (pendingDrop != null) {
                if (pendingDrop.item.getItem().category == 5) {
                    hintView.triggerHint(hintOwner, SwHint.speedIntroHint);
                } else {
                    hintView.triggerHint(hintOwner, SwHint.swordIntroPickStrongHint);
                }
                pendingDrop = null;
            }
        } else {
            log.d("SwCombat Victory!");
            boolean firstWin;
            if (quest.getVictories() == 0) {
                firstWin = true;
            } else {
                firstWin = false;
            }
            int credit = firstWin ? victoryCredit() : 0;
            quest.recordVictory(creditPlayerForAttemptWithRequiredItems(), activity.getSessionInfo(), credit);
            StoreBadge.getInstance().setVisible(false);
            awardVictoryAchievements();
            showGameOver(firstWin, true);
            if (firstWin) {
                Analytics.trackEvent("Combat", StringUtil.isHardDifficulty() ? "VictoryDifficulty_Hard" : "VictoryDifficulty_Normal",
                        battle.getKey(), Math.round(100.0F * quest.getDifficultyAdjustment()));
            }
        }
    }

    private void awardBattleXp() {
        // Splits each weapon's max XP by its share of the battle's damage, then applies the drop
        // bonus. With damage A 30 and B 10 and A's max 100, A gets 75, times bonus 1.5 gives 113.
        // With no damage at all, max XP is split evenly across entries; non-raid bosses double the
        // max.
        int totalDamage = 0;
        for (Map.Entry<BaseWeapon, Integer> entry : pendingXp.entrySet()) {
            totalDamage = entry.getValue().intValue() + totalDamage;
        }
        for (Map.Entry<BaseWeapon, Integer> entry : pendingXp.entrySet()) {
            BaseWeapon weapon = entry.getKey();
            int damage = entry.getValue().intValue();
            int maxXp = animator.getScaledValue(weapon.getLevel());
            if (animator.definition.boss && !quest.isRaidQuest()) {
                maxXp = Math.round(maxXp * 2.0F);
            }
            int xp = Math.round(totalDamage > 0 ? (float) (maxXp * damage) / totalDamage : (float) maxXp / pendingXp.size());
            float bonus = xpBonusBox.get();
            if (bonus > 3.4905603F) {
                log.alert("invalid txbm ", bonus);
            }
            int bonusXp = Math.round(xp * bonus);
            Integer earned = earnedXp.get(weapon);
            earnedXp.put(weapon, (earned != null ? earned.intValue() : 0) + bonusXp);
            log.d(weapon, " earned XP ", bonusXp, " of max ", maxXp, " bonus ", bonus);
        }
        pendingXp.clear();
    }

    private int victoryCredit() {
        // Only items and weapons holding at least 2 victory credit are tried; an item used twice
        // appears twice in usedItems and is tried twice.
        int credit = 0;
        ArrayList<GameItem> available = new ArrayList<>();
        for (GameItem item : usedItems) {
            if (item.getVictoryCredit() >= 2) {
                available.add(item);
            }
        }
        for (GameItem weapon : battleWeapons) {
            if (weapon.getVictoryCredit() >= 2) {
                available.add(weapon);
            }
        }
        log.d("victoryCredit available ", available);
        for (GameItem item : available) {
            // Each item or weapon holding at least 2 victory credit gives 2 credit if that credit can
            // be spent.
            credit = item.useVictoryCredit(2) ? credit + 2 : credit;
        }
        return credit;
    }

    private void recordLevelingInfo() {
        // Logs only, and only for battles with leveling; the phase tells a win from a defeat or
        // escape.
        if (battle.hasBattleLeveling()) {
            boolean victory = gamePhase != GamePhase.PLAYER_IS_DEAD && gamePhase != GamePhase.NPC_ESCAPING;
            log.d("recordLevelingInfo ", battle, victory ? " victory" : " defeat", " diff ", battle.getDurationMultiplier(),
                    " player: ", scalingUtil.getRoundCount(), "/", battle.getUserNAttacks(),
                    StringUtil.format(" %.2f s", scalingUtil.getRoundInterval()), ", rec ",
                    battle.getUserWeapon() != null ? battle.getUserWeapon().getRpsType() : "null", " sim ",
                    battle.getLevelingUserWeapon().getRpsType(), " cur ", battleView.getWeapon().getRpsType(), "; npc: ",
                    scalingUtil.getCompletedRoundCount() + "/" + battle.getNpcNAttacks(), StringUtil.format(" %.2f s", scalingUtil.getCompletedRoundInterval()));
            log.d("recordLevelingInfo ai ", animator.animator.debugSummary());
        }
    }

    private int computeQuestXp(boolean firstWin, boolean victory) {
        // Turns per-battle XP into quest XP. Raids scale down below 10 hits, so 4 hits keep 40%.
        // Campaign quests give the per-battle share times the scale on a first win, and half the
        // share otherwise: scale 2 and 4 battles give 1.0, later 0.25. earnedXp is rewritten with
        // the final amounts, awarded to weapons, and levels are raised.
        int totalXp;
        if (quest.awardsXp() && (quest.isNotChallenge() || quest.isChallenge() || quest.isRaidQuest() && victory)) {
            float factor = quest.getXpScale();
            if (quest.isRaidQuest()) {
                SwPlayerBattleData data = quest.getRaid().getMyBattleData();
                if (data.nHits < 10) {
                    Toast.makeText(activity, StringUtil.getStringInsertNumber(R.string.xp_hit_prorated_X, data.nHits),
                            Toast.LENGTH_LONG).show();
                    factor *= data.nHits / 10.0F;
                }
            } else {
                float perBattle = factor * (1.0F / quest.battles.size());
                if (firstWin) {
                    factor = perBattle * quest.getXpScale();
                } else {
                    factor = perBattle * 0.5F;
                }
            }
            if (!victory) {
                factor *= 1.0F;
            }
            totalXp = 0;
            for (Map.Entry<BaseWeapon, Integer> entry : earnedXp.entrySet()) {
                BaseWeapon weapon = entry.getKey();
                int xp = Math.round(entry.getValue().intValue() * factor);
                earnedXp.put(weapon, xp);
                weapon.awardXp(xp);
                totalXp = xp + totalXp;
            }
            ItemIds.raiseLevels(battleView.getItemCount());
            log.d("quest xpAdjustment ", factor, " total XP earned ", totalXp);
        } else {
            earnedXp.clear();
            totalXp = 0;
        }
        return totalXp;
    }

    private void showGameOver(boolean firstWin, boolean victory) {
        // Saves, computes quest XP, and posts scores when the lobby is OK, then shows the results,
        // unless a victory with XP shows the XP intro hint first, whose listener continues. The
        // phase then becomes GAME_OVER.
        saveState();
        int xp = computeQuestXp(firstWin, victory);
        if (getMap().getLobbyStatus() == JoinStatus.OK) {
            NetworkTime now = NtpClock.getNetworkTime();
            LeaderboardApi.addScores(quest.isRaidQuest() ? raidBattle.getLocalUser() : MessageFilter.getCurrentUser(), xp, victory ? 1 : 0, now);
        }
        if (victory && !earnedXp.isEmpty() ? !hintView.triggerHint(new ActionConfirmListener(this, victory, xp), SwHint.xpIntroHint)
                : true) {
            gameOverView.showResults(activity, battle, gameOverListener, victory, earnedXp, xp, startedWithRequiredItems,
                    unusedRequiredItems());
        }
        setUIMode(GamePhase.GAME_OVER);
        Analytics.sendScreen(battle.getPath() + (victory ? "/combat/victory" : "/combat/defeat"));
        if (quest.isRaidQuest()) {
            quest.getRaid().trackEventLifecycle(victory ? "Victory" : "Escape", playerList.getNPlayerStandings());
        }
    }

    final void showRecordingShare() {
        recordingSavePhoto.setVisibility(View.GONE);
        showRecordingControls();
    }

    synchronized boolean requestScreenGrab(ShareAction type) {
        // One capture at a time: a second request is refused until GRAB_SCREEN clears the type.
        boolean requested = true;
        if (this.screenGrabType == null) {
            this.screenGrabType = type;
            battleScene.requestScreenshot();
        } else {
            log.w(new Object[]{"requestScreenGrab already in progress ", this.screenGrabType});
            requested = false;
        }
        return requested;
    }

    private synchronized void clearScreenCapture() {
        log.d("clearScreenCapture");
        screenGrabType = null;
    }

    final void showRecordingSave() {
        recordingSavePhoto.setVisibility(View.VISIBLE);
        recordingSavePhoto.setOnClickListener(new SavePhotoClickListener(this));
        showRecordingControls();
    }

    private void showRecordingControls() {
        // The seek bar spans the recorded frames and starts in the middle: 21 frames give max 20
        // and progress 10.
        battleScene.playRecording();
        recordingSharePhoto.setVisibility(View.VISIBLE);
        recordingSharePhoto.setOnClickListener(new ShareVictoryClickListener(this));
        recordingSeekBar.setVisibility(View.VISIBLE);
        recordingSeekBar.setMax(battleScene.frameRecorder.getFrameCount() - 1);
        recordingSeekBar.setProgress((battleScene.frameRecorder.getFrameCount() - 1) / 2);
        recordingSeekBar.setOnSeekBarChangeListener(new RecordingSeekBarListener(this));
        recordingDone.setVisibility(View.VISIBLE);
        recordingDone.setOnClickListener(new RecordingDoneClickListener(this));
        gameOverView.hide();
    }

    private boolean isRecordingShown() {
        return recordingSeekBar.isShown();
    }

    private void setNpcVisible() {
        // If the NPC appears during an advance, its bars slide in now instead of waiting for
        // combat.
        log.checkFalse(npcVisible, "setNpcVisible already visible");
        log.assertNotNull(animator, "setNpcVisible questBattleNpc is null");
        log.d("setNpcVisible");
        npcVisible = true;
        if (gamePhase.isAdvancePhase()) {
            updateRps();
            npcHealth.setStats(animator);
            showNpcCombatUI(true);
        }
    }

    final void saveState() {
        // Saves the sword's cooldown and publishes raid state; called before hiding and when the
        // results show.
        savePlayerWeaponCooldown();
        saveRaidState();
    }

    private void savePlayerWeaponCooldown() {
        // Each save runs on its own new background thread.
        BaseWeapon weapon;
        if (battleView != null) {
            weapon = battleView.getWeapon();
        } else {
            weapon = null;
        }
        if (weapon != null) {
            log.d("savePlayerWeaponCooldown saving ", weapon);
            Thread thread = new Thread(new SaveWeaponCooldownTask(this, weapon));
            thread.setName("savePlayerWeaponCooldown");
            thread.start();
        } else {
            log.w("savePlayerWeaponCooldown null player or weapon");
        }
    }

    private void saveRaidState() {
        RaidBattle raidBattle = this.raidBattle;
        if (raidBattle != null) {
            raidBattle.saveAndPublish();
        }
    }

    private void setPlayerWeapon(BaseWeapon weapon) {
        // The old weapon's cooldown is saved before switching; the user state, player model, NPC
        // controller and gesture UI then take the new weapon.
        log.d("setPlayerWeapon ", weapon);
        savePlayerWeaponCooldown();
        userSwordState.setWeapon(weapon);
        battleView.setWeapon(weapon);
        ActionController ai = getNpcAi();
        if (ai != null) {
            ai.onWeaponChanged(weapon);
        }
        setSwordUI(weapon);
    }

    private Gem chooseGem(ArrayList<Gem> gems) {
        // Keeps the battle's suggested gem if it is visible; otherwise scores each gem's matchup
        // against the NPC, keeps the best-scoring ones, sorts them with ReverseCountComparator and
        // takes the first. Null with no gems, battle or opponent.
        Gem gem = null;
        if (!gems.isEmpty() && battle != null && animator != null) {
            gem = battle.getSecondaryItem();
            if (gem == null || !gems.contains(gem)) {
                MinMaxTracker<Gem, Advantage> scored = new MinMaxTracker<>();
                for (Gem candidate : gems) {
                    scored.add(candidate, candidate.getRpsType().relationTo(animator.getStats()));
                }
                ArrayList sorted = scored.getMaxItems();
                Collections.sort(sorted, new ReverseCountComparator(this));
                gem = (Gem) sorted.get(0);
            }
        }
        return gem;
    }

    private synchronized void updateGemButton() {
        Gem gem = chooseGem(Gem.getVisibleGems());
        if (gem != null) {
            battleScene.setupPrimaryButton(gemButton, gem);
        } else {
            battleScene.setupPrimaryButton(gemButton, (GameItem) null);
        }
        updateGemButtonEnabled();
        log.d("updateGemButton to ", gem);
    }

    private synchronized void updateGemButtonEnabled() {
        // Enabled only with a gem model, no merged weapon, and a phase of PLAYER_READY,
        // follow-through or block.
        boolean hasGem = gemButton.getModel() != null;
        if (isAttemptsExhaustedUi()) {
            hasGem = false;
        }
        boolean combatPhase = gamePhase == GamePhase.PLAYER_READY || gamePhase == GamePhase.PLAYER_ATTACK_FOLLOWTHROUGH
                || gamePhase == GamePhase.PLAYER_BLOCK;
        boolean enabled = false;
        if (!hasGem || combatPhase) {
            enabled = hasGem;
        }
        gemButton.setEnabled(enabled);
        activity.setViewEnabledLook(gemButton, enabled);
    }

    private synchronized void confirmUseItem(GameItem item) {
        log.assertTrue(item.isConsumable(), "confirmUseItem for non-consumable ", item);
        // Every item is confirmed, with an early-use warning when the battle does not need it
        // yet. An armor potion against an armored NPC without armor potion active never gets the
        // early-use warning.
        if (item instanceof Gem && !((Gem) item).canUseSpecialPower()) {
            // A gem whose special power cannot be used shows the missing-weapons dialog instead.
            log.w(new Object[]{"missing affected weapons? ", item});
            dialogView.showOkDialog(hintOwner, R.string.gem_missing_X, item, null);
        } else if (!(item.getId().equals(Consumable.durationPotionId) && animator.definition.armored && !battleView.isBlocking())
                && !battle.shouldUseItem(item)) {
            dialogView.showOkCancelDialogWithLabels(hintOwner, R.string.confirm_early_use_item, null, new ItemSelectRetryListener(this, item),
                    R.string.use_now, R.string.wait);
        } else {
            dialogView.showOkCancelDialogWithLabels(hintOwner, R.string.confirm_use_item_X, item, new ItemSelectConfirmListener(this, item),
                    R.string.use, android.R.string.cancel);
        }
    }

    final synchronized void useItem(GameItem item) {
        // Gems take several steps: attacks are disabled first, then ATTACKS_DISABLED starts the
        // merge scene and hides the player, HIDE_ALL_FINISHED applies the gem, and
        // USE_GEM_FINISHED restores combat.
        log.d("useItem ", item);
        if (item instanceof Consumable) {
            usePotion((Consumable) item);
        } else if (item instanceof Gem) {
            if (battleTurnState.disableAttacks(true)) {
                gemToUse = (Gem) item;
                endPlayerBlockEarly();
                battleScene.setupPrimaryButton(gemButton, gemToUse);
                setUIMode(GamePhase.GEM_FINISH_ATTACKS);
            } else {
                log.w("useItem failed to start disableAttacks; raid timeout in progress?");
            }
        } else {
            log.wtf("useItem bad item ", item);
        }
    }

    private synchronized void useGemAttacksAreDisabled() {
        // The gem button hides while the merge overlay shows.
        log.d("useGemAttacksAreDisabled");
        log.assertNotNull(gemToUse, "useGemAttacksAreDisabled null gemToUse");
        gemMerge = new WeaponMergeScene(activity, quest.awardsXp(), eventBus, battleScene, battleView, gemToUse, gemButton);
        battleScene.setOverlay(gemMerge);
        gemButton.setVisibility(View.INVISIBLE);
        setUIMode(GamePhase.GEM_MERGE_SWORDS);
        setPlayerVisibility(VisibilityState.HIDING);
    }

    private synchronized void useGemPlayerHidden() {
        // Consumes the gem and equips the resulting weapon; raid partners are told and the gem
        // button is refreshed.
        log.d("useGemPlayerHidden");
        log.assertNotNull(gemToUse, "useGemPlayerHidden gemToUse null");
        gemMerge.onReleased();
        if (gemToUse.useSpecialPower()) {
            usedItems.add(gemToUse);
            setPlayerWeapon(gemToUse.getSpecialWeaponResult());
            GameAchievement.USE_10_GEMS.addIncrement(1);
            if (raidBattle != null) {
                raidBattle.publishStatus(gemToUse);
            }
            Analytics.sendScreen(battle.getPath() + "/combat/useGem/" + gemToUse.getName());
            Analytics.trackEvent("Item", "Use", gemToUse.getName(), 1);
        } else {
            log.wtf("useSpecialPower failed ", gemToUse);
        }
        updateGemButton();
    }

    private synchronized void useGemAnimationDone() {
        // Clears merge state, returns to PLAYER_READY, shows the player without the SHOWALL clip,
        // and re-enables attacks.
        log.d("useGemAnimationDone");
        battleScene.setOverlay(null);
        gemMerge = null;
        gemToUse = null;
        setUIMode(GamePhase.PLAYER_READY);
        setPlayerVisibilityClipControl(VisibilityState.SHOWING, false);
        battleTurnState.enableAttacks();
    }

    private boolean isAttemptsExhaustedUi() {
        // True exactly when a merged weapon is equipped.
        return battleView.getWeapon().isMergedWeapon();
    }

    private void setSwordUI(BaseWeapon weapon) {
        log.d("setSwordUI ", weapon.getName(), " ", weapon.getId());
        attackGestureView.setGestures(weapon.getAttackGestures());
        gestureIcons.setWeapon(weapon);
        updateRps();
    }

    private ActionController getNpcAi() {
        Animator animator = this.animator;
        return animator == null ? null : animator.animator;
    }

    private void shareMidGameImage(File file) {
        // Without a file, only text is shared.
        String subject = StringUtil.getStringInsertObject(R.string.share_subject_mid_quest_X, quest.getName());
        String body = StringUtil.getStringInsertObject(R.string.share_body_mid_quest_X, quest.getName());
        if (file != null) {
            ShareHelper.shareImage(activity, subject, body, file);
        } else {
            ShareHelper.shareText(activity, subject, body);
        }
    }

    private void shareVictoryImage(File file) {
        // Raid victories mention the boss level; other quests use the quest name.
        String subject;
        String body;
        if (quest.isRaidQuest()) {
            subject = StringUtil.getString(R.string.share_subject_raid_victory);
            body = StringUtil.getStringInsertNumber(R.string.share_body_victory_raid_level_X, quest.getRaid().getServerRaid().bossLevel);
        } else {
            subject = StringUtil.getStringInsertObject(R.string.share_subject_victory_X, quest.getName());
            body = StringUtil.getStringInsertObject(R.string.share_body_victory_battle_X, quest.getName());
        }
        if (file != null) {
            ShareHelper.shareImage(activity, subject, body, file);
        } else {
            ShareHelper.shareText(activity, subject, body);
        }
    }

    private void saveImage(File file) {
        // Moves the capture into the game directory and registers it with the gallery; an
        // IOException is only logged.
        try {
            File target = new File(StringUtil.getGameDir(), file.getName());
            file.renameTo(target);
            String title = StringUtil.getStringInsertObject(R.string.screenshot_title_X_combat, quest.getName());
            String description = StringUtil.getStringInsertNumber(R.string.screenshot_description_battle_X, quest.order);
            ShareHelper.saveMediaEntry(activity, target, title, title, description);
            showSavedToGallery();
        } catch (IOException e) {
            log.w(new Object[]{"saveImage failed ", e});
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        log.d("Activity: SwCombat.finalize()");
    }

    private void awardVictoryAchievements() {
        // INVINCIBLE needs battleView.hasFullSpeed() and no healing potion in usedItems.
        AchievementManager.addCastlesBeaten(1);
        if (quest.isFinalBossQuest()) {
            GameAchievement.VICTORY_ALL_CASTLES.markCompleted();
        }
        if (battleView.hasFullSpeed()) {
            boolean usedHealthPotion = false;
            for (GameItem item : usedItems) {
                usedHealthPotion = item instanceof Consumable && ((Consumable) item).isHealing() ? true : usedHealthPotion;
            }
            if (!usedHealthPotion) {
                GameAchievement.INVINCIBLE.markCompleted();
            }
        }
    }

    private synchronized void startUiTimer() {
        // First tick immediately, then every second; a timer already running is kept.
        if (uiTimer == null) {
            uiTimer = new Timer();
            uiTimer.scheduleAtFixedRate(new UiUpdateTimerTask(this), 0L, 1000L);
        }
    }

    private synchronized void stopUiTimer() {
        if (uiTimer != null) {
            uiTimer.cancel();
        }
        uiTimer = null;
    }

    /**
     * Updates the raid escape countdown and player count; starts the NPC escape when time runs out.
     */
    final void updateRaidTimer() {
        // Only for timed challenge quests. The countdown is prefixed by connecting or syncing, or
        // for multi-frenzy quests by enemies left, at least 1 in the last battle and 2 before. At
        // zero seconds attacks are disabled, and the escape starts once the player is ready, the
        // NPC idle, the scene running and no dialog up, checked again each second.
        Quest quest = this.quest;
        if (quest instanceof ChallengeQuest && ((ChallengeQuest) quest).isTimedQuest()) {
            ChallengeQuest timedQuest = (ChallengeQuest) quest;
            if (timedQuest.isChallenge() || !raidLobbyPending) {
                NetworkTime now = NtpClock.getNetworkTime();
                if (timedQuest.getEndTime() != 0L && now != null) {
                    int secondsLeft = timedQuest.computeSecondsRemaining(now);
                    String s = NtpClock.formatCountdown(true, false, true, secondsLeft);
                    if (raidState == RaidBattleState.DISCONNECTED) {
                        s = StringUtil.getString(R.string.connecting) + " " + s;
                    } else if (raidState != RaidBattleState.WAITING_BATTLE_INFO
                            && raidState != RaidBattleState.RECONNECT_WAITING_BATTLE_INFO) {
                        if (timedQuest instanceof MultiFrenzyQuest) {
                            MultiFrenzyQuest multiplayerQuest = (MultiFrenzyQuest) timedQuest;
                            int enemiesLeft = multiplayerQuest.getBattlesRemaining();
                            Battle battle = this.battle;
                            s = StringUtil.getStringInsertNumber(R.string.n_enemies_left_short,
                                    Math.max(enemiesLeft, battle != null && battle.isLastBattle() ? 1 : 2)) + "  " + s;
                        }
                    } else {
                        s = StringUtil.getString(R.string.syncing) + " " + s;
                    }
                    raidEscapeTime.setText(s);
                    if (secondsLeft == 0) {
                        disableCombatAttacks();
                        if (gamePhase == GamePhase.PLAYER_READY && battleTurnState.isNpcIdle()
                                && !battleScene.scene.isPaused() && !hintView.isDialogVisible()) {
                            startNpcEscape();
                        }
                    }
                } else {
                    raidEscapeTime.setText("");
                }
            }
            int nPlayerStandings = playerList.getNPlayerStandings();
            // The count overlay appears only with two or more standings.
            multiplayerButton.setNOverlay(nPlayerStandings <= 1 ? 0 : nPlayerStandings);
        }
    }

    private void disableCombatAttacks() {
        battleTurnState.disableAttacks(false);
    }

    private synchronized void startNpcEscape() {
        // Records a defeat, moves to NPC_ESCAPING, stops the NPC controller, and posts NPC_ESCAPED
        // after 1500 ms.
        log.d("startNpcEscape2");
        log.assertTrue(gamePhase == GamePhase.PLAYER_READY, "startNpcEscape2 with uiMode ", gamePhase);
        log.assertFalse(battleView.isSpeedEmpty() || animator.isSpeedEmpty(), "startNpcEscape2 post kill P ",
                Boolean.valueOf(battleView.isSpeedEmpty()), " N ", Boolean.valueOf(animator.isSpeedEmpty()));
        quest.recordDefeat(creditPlayerForAttemptWithRequiredItems());
        // The game-over view reads this flag as the escape (SwGameOverView.showResults).
        quest.markDropsInitialized();
        setUIMode(GamePhase.NPC_ESCAPING);
        animator.animator.stop();
        sendIndexedEvent(BattleEvent.NPC_ESCAPED, 1500);
    }

    private void finishNpcEscape() {
        log.d("startNpcEscape3");
        playNpcEndClip();
    }

    public Quest getQuest() {
        return quest;
    }
}

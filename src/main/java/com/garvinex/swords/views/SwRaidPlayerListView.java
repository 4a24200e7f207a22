package com.garvinex.swords.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.activity.SwMap3D;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.Comparator;

import unnamed.ElementSet;
import unnamed.Logger;
import unnamed.RaidBattle;
import unnamed.RaidQuest;
import unnamed.Battle;

public class SwRaidPlayerListView extends SwPlayerListView
{
    static final Logger log = new Logger(SwRaidPlayerListView.class);
    /**
     * Orders the ranked list, both for sorted inserts and for full re-sorts.
     */
    private static final Comparator<SwRaidPlayerEntry> PLAYER_COMPARATOR = new SwPlayerBattleDataComparator();
    private final Animation.AnimationListener animationListener = new SwRaidPlayerListAnimationListener(this);
    Rect slideRect;
    ViewGroup parentContainer;
    ElementSet battleStats;
    SwRaidPlayerListAdapter playerAdapter;
    private Activity activity;
    private ListView playerList;
    private SwPlayerRow headerRow;
    private SwPlayerRow scoutRow;
    private SwPlayerRow meRow;
    private SwPlayerRow mvpRow;
    private ViewGroup lootContainer;
    private SwButton getLootButton;
    private SwAutoScaleTextView statsUnavailableText;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private SwImageButton backButton;
    private SwButton callForHelpButton;
    private RaidQuest battle;
    private SwServerUser localUser;
    private boolean animatedShown;
    private SwPlayerListMode mode = SwPlayerListMode.NORMAL;
    private boolean lockVisible;
    private int nextOrder;

    /**
     * Instantiate a new view using an application Context. Called in code when creating a new
     * instance.
     * 
     * @param context Context
     */
    public SwRaidPlayerListView(Context context)
    {
        super(context);
        initView(context);
    }
    
    /**
     * Instantiate a new view using an application Context and an AttributeSet. AttributeSets can
     * come from a view inflated from an xml file, or attributes can be specified in code.
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public SwRaidPlayerListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context)
    {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
        //noinspection ConstantConditions
        li.inflate(R.layout.player_list_layout, this);
        bindViews();
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    private void bindViews()
    {
        meRow = (SwPlayerRow)findViewById(R.id.meRow);
        scoutRow = (SwPlayerRow)findViewById(R.id.scoutRow);
        mvpRow = (SwPlayerRow)findViewById(R.id.mvpRow);
        headerRow = (SwPlayerRow)findViewById(R.id.headerRow);
        playerList = (ListView)findViewById(R.id.playerListRanked);
        backButton = (SwImageButton)findViewById(R.id.backButton);
        callForHelpButton = (SwButton)findViewById(R.id.callForHelpButton);
        lootContainer = (ViewGroup)findViewById(R.id.getLootLayout);
        getLootButton = (SwButton)findViewById(R.id.getLootButton);
        statsUnavailableText = (SwAutoScaleTextView)findViewById(R.id.playerStatsUnavailable);
        WindowFrameDrawable replacementDrawable = new WindowFrameDrawable(false, 15, false);
        setBackgroundDrawable(replacementDrawable);
        int edgeSize = replacementDrawable.getEdgeSize();
        // Padding equals the frame's edge size, so rows sit inside the drawn frame.
        setPadding(edgeSize, edgeSize, edgeSize, edgeSize);
        setClickable(true);

        headerRow.setMode(SwPlayerRole.HEADER);
        callForHelpButton.setVisibility(INVISIBLE);

        meRow.setVisibility(GONE);
        mvpRow.setVisibility(GONE);
        scoutRow.setVisibility(GONE);
        // The three special rows are hidden and their fields nulled, and this class never uses
        // them afterward.
        meRow = mvpRow = scoutRow = null;

        playerAdapter = new SwRaidPlayerListAdapter(this, getContext());
        playerList.setAdapter(playerAdapter);
        playerList.setOverscrollFooter(null);
        playerList.setOnItemClickListener(new SwRaidPlayerListItemClickListener(this));

        layoutListener = new SwRaidPlayerListLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public SwPlayerListMode getMode()
    {
        return mode;
    }

    /**
     * Keep the raid, its scout user and the opponent's elements of the battle.
     * @param battle {Battle}
     */
    @Override
    public void setBattle(Battle battle)
    {
        // The battle stage must be a RaidQuest, or the cast throws. localUser holds the raid's
        // scout user, and entries matching it are marked when added.
        this.battle = (RaidQuest)battle.getStage();
        localUser = this.battle.getScoutUser();
        this.battleStats = battle.getOpponent().rune;
    }

    @Override
    public void setGetLootListener(View.OnClickListener l)
    {
        getLootButton.setOnClickListener(l);
    }

    /**
     * Forget about any earlier state and prepare for a potential fetch/display
     * of stats for BattleMap. This does not mean the list is available.
     *
     * @param map SwMap3D
     */
    @Override
    public void setMap(SwMap3D map)
    {
        // Must run on the UI thread while the view has a parent, since the parent is hidden here.
        // nextOrder restarts at 0 along with the cleared list.
        log.assertTrue(SwApplication.isOnMainThread(), "must be UI thread");

        activity = map;
        mode = SwPlayerListMode.NORMAL;

        // Clear rows to be ready for new fetch
        playerAdapter.clear();
        nextOrder = 0;

        lootContainer.setVisibility(INVISIBLE);
        backButton.setEnabled(true);
        lockVisible = false;
        statsUnavailableText.setVisibility(INVISIBLE);
        animatedShown = false;

        // Signal we need to start with an invisible list. Actual visibility later.
        parentContainer = (ViewGroup)getParent();
        parentContainer.setVisibility(INVISIBLE);
    }

    /**
     * Add a player entry or update the battle data of an existing one.
     *
     * @param user {SwServerUser}
     * @param playerBattleData {SwPlayerBattleData}
     */
    @Override
    public void addPlayerBattle(SwServerUser user, SwPlayerBattleData playerBattleData)
    {
        // New players receive increasing nextOrder values in arrival order. A known player gets
        // its data replaced and the whole list re-sorted. Ranks and flags are then recomputed for
        // everyone.
        SwRaidPlayerEntry player = playerAdapter.findPlayer(user);
        if (player == null)
        {
            insertPlayer(new SwRaidPlayerEntry(user, nextOrder++, playerBattleData, user.equals(localUser)));
        }
        else
        {
            player.battleData = playerBattleData;
            refreshPlayerRow(player);

            // Re-sort with the new battle data
            playerAdapter.sort(PLAYER_COMPARATOR);
        }
        updateRowVisibility();
    }

    @Override
    public void setBattleActive(boolean active)
    {
        statsUnavailableText.setVisibility(active ? VISIBLE : INVISIBLE);
    }

    /**
     * @param player {SwRaidPlayerEntry}
     */
    private int findInsertPosition(SwRaidPlayerEntry player)
    {
        // Returns the first index whose entry is not ordered before the new one, so the new entry
        // goes ahead of equals. Returns the count to append at the end.
        int lastIndex = playerAdapter.getCount();
        for(int iPlayer = 0; iPlayer < lastIndex; iPlayer += 1)
        {
            SwRaidPlayerEntry existing = playerAdapter.getItem(iPlayer);
            if(PLAYER_COMPARATOR.compare(player, existing) <= 0)
                return iPlayer;
        }
        return lastIndex;
    }

    /**
     * @param newPlayer {SwRaidPlayerEntry}
     */
    private void insertPlayer(SwRaidPlayerEntry newPlayer)
    {
        // Same top-row pinning as the raid list: the top row's index is read after the insert and
        // kept at its old pixel offset when the insert lands above it.
        int iInsert = findInsertPosition(newPlayer);
        playerAdapter.insert(newPlayer, iInsert);    // This will move rows visually

        // Remember current top-most visible row
        SwPlayerRow topRow = (SwPlayerRow)playerList.getChildAt(0);
        if(topRow != null)
        {   // Modify selection to restore current visible top row as it would be
            // without the insert
            int iTopFirst = getFirstVisiblePosition();
            if(iTopFirst != -1 && iInsert < iTopFirst)
            {
                int topPixel = topRow.getTop();
                playerList.setSelectionFromTop(iTopFirst, topPixel);
            }
        }
    }

    private int getFirstVisiblePosition()
    {
        // Gives the position of the first on-screen row whose entry is still in the adapter, or -1
        // when there is none.
        int iTopFirst = -1;
        int nVisible = playerList.getChildCount();

        for(int iVisible = 0; iVisible < nVisible; iVisible += 1)
        {
            SwPlayerRow rowView = (SwPlayerRow)playerList.getChildAt(iVisible);
            iTopFirst = playerAdapter.getPosition(rowView.getPlayerData());
            if(iTopFirst != -1)
                break;
        }
        return iTopFirst;
    }

    private void updateRowVisibility()
    {
        // Updates only the visible row views, without going through the adapter's getView().

        // Find the first entry that is lowest by block order
        SwRaidPlayerEntry worstClear = null;
        // The entry lowest by BLOCK_ORDER gets flagged. On ties the earliest in list order wins,
        // because the comparison is strict. A single player is always flagged, and an empty list
        // does nothing.
        int nPlayer = playerAdapter.getCount();
        for(int iPlayer = 0; iPlayer < nPlayer; iPlayer += 1)
        {
            SwRaidPlayerEntry playerEntry = playerAdapter.getItem(iPlayer);
            if(worstClear == null || RaidBattle.BLOCK_ORDER.compare(playerEntry.battleData, worstClear.battleData) < 0)
                worstClear = playerEntry;
        }

        // Distribute ranks and set flagged status
        for(int iPlayer = 0; iPlayer < nPlayer; iPlayer += 1)
        {
            SwRaidPlayerEntry playerEntry = playerAdapter.getItem(iPlayer);
            // Ranks are 1-based in list order. A row is redrawn only when its rank or flag
            // actually changed.
            boolean refreshNeeded = playerEntry.setRank(iPlayer + 1);
            refreshNeeded |= playerEntry.setFlagged(playerEntry == worstClear);
            if (refreshNeeded)
            {
                refreshPlayerRow(playerEntry);
            }
        }
    }

    /**
     * @param playerData {SwRaidPlayerEntry}
     */
    private void refreshPlayerRow(SwRaidPlayerEntry playerData)
    {
        // Only on-screen rows are updated, matched by identity.
        int nVisible = playerList.getChildCount();

        for(int iVisible = 0; iVisible < nVisible; iVisible += 1)
        {
            SwPlayerRow rowView = (SwPlayerRow)playerList.getChildAt(iVisible);
            if(rowView.getPlayerData() == playerData)
            {
                rowView.updateStats();
                break;
            }
        }
    }

    /**
     * Set the listener for the back button.
     * @param l OnClickListener
     */
    @Override
    public void setBackOnClickListener(View.OnClickListener l)
    {
        backButton.setOnClickListener(l);
    }

    /**
     * On Android back button indicate to the controller that we want to navigate and synthesize
     * a click of the back button.
     * @return true if the view is shown.
     */
    @Override
    public boolean clickBack()
    {
        boolean result = false;
        if (isShown())
        {
            // Returns true whenever the list is shown, so a back press is consumed even while
            // locked and the click is suppressed.
            if(!lockVisible)
                backButton.performClick();
            result = true;
        }
        return result;
    }

    @Override
    public synchronized boolean showAnimated()
    {
        // Slides the list in and marks it shown. A second call before hideAnimated only logs a
        // warning and returns false.
        boolean result = false;
        if(animatedShown)
        {
            log.warn("showAnimated already shown");
        }
        else
        {
            animatedShown = true;
            log.debug("showAnimated");

            parentContainer = (ViewGroup)getParent();
            parentContainer.setClickable(true);

            if (slideRect != null)
            {
                TranslateAnimation anim = new TranslateAnimation(parentContainer.getWidth() - slideRect.left, 0, 0, 0);
                anim.setDuration(300);
                anim.setInterpolator(new OvershootInterpolator(0.0f));
                startAnimation(anim);
            }

            parentContainer.setBackgroundColor(0xb0000000);
            parentContainer.setVisibility(VISIBLE);
            result = true;
        }

        return result;
    }

    /**
     * Enable or disable the back button depending on whether the list is locked visible.
     *
     * @param lockVisible  boolean
     */
    @Override
    public void setLockVisible(boolean lockVisible)
    {
        log.assertTrue(SwApplication.isOnMainThread(), "setVisibleLocked must be UI");
        // Each call is expected to toggle the flag. The back button stays disabled while locked.
        log.expect(lockVisible != this.lockVisible, "setVisibleLocked ", lockVisible,
                " with lockVisible ", this.lockVisible);
        this.lockVisible = lockVisible;
        backButton.setEnabled(!lockVisible);
    }

    @Override
    public void showFinalStatsLocked()
    {
        log.assertTrue(SwApplication.isOnMainThread(), "showFinalStatsLocked must be UI");
        log.debug("showFinalStatsLocked");

        // Final stats lock the list open and show the loot area, with its button hidden until
        // showFinalStatsGetLoot.
        mode = SwPlayerListMode.FINAL_STATS;
        setLockVisible(true);
        lootContainer.setVisibility(VISIBLE);
        getLootButton.setVisibility(INVISIBLE);

        showAnimated();  // Even if already seen
    }

    @Override
    public void showFinalStatsGetLoot()
    {
        log.assertTrue(SwApplication.isOnMainThread(), "showFinalStatsGetLoot must be UI");
        log.expect(mode == SwPlayerListMode.FINAL_STATS, "showFinalStatsGetLoot in mode ", mode);
        log.debug("showFinalStatsGetLoot");

        // Expected only in FINAL_STATS mode, and reveals the loot button.
        getLootButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideFinalStats()
    {
        log.assertTrue(SwApplication.isOnMainThread(), "hideFinalStats must be UI");
        log.expect(mode == SwPlayerListMode.FINAL_STATS, "hideFinalStats in mode ", mode);
        log.debug("hideFinalStats");

        lootContainer.setVisibility(INVISIBLE);
        getLootButton.setVisibility(INVISIBLE);

        // Unlocking must come before hideAnimated, because hideAnimated refuses to hide while
        // lockVisible is set.
        setLockVisible(false);
        hideAnimated();
        mode = SwPlayerListMode.NORMAL;
    }

    @Override
    public synchronized boolean hideAnimated()
    {
        // Refuses while locked or already hidden, and returns true only when it starts hiding.
        // With a slide area the parent is hidden through animationListener; otherwise it is hidden
        // at once.
        boolean result = false;
        if(lockVisible)
        {
            log.warn("ignore hideAnimated with lockVisible");
        }
        else if(!animatedShown)
        {
            log.warn("hideAnimated already hidden");
        }
        else
        {
            animatedShown = false;
            log.debug("hideAnimated");

            parentContainer = (ViewGroup)getParent();

            if (slideRect != null)
            {
                TranslateAnimation anim = new TranslateAnimation(0, parentContainer.getWidth() - slideRect.left, 0, 0);
                anim.setDuration(300);
                anim.setInterpolator(new OvershootInterpolator(0.0f));
                anim.setAnimationListener(animationListener);
                startAnimation(anim);
            }
            else  // otherwise just hide it
                parentContainer.setVisibility(INVISIBLE);

            result = true;
        }
        return result;
    }

    @Override
    public int getNPlayerStandings()
    {
        return playerAdapter.getCount();
    }
}

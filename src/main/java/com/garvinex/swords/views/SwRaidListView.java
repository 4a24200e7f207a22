package com.garvinex.swords.views;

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

import com.garvinex.common.json.SwServerRaid;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.BattleRoom;
import unnamed.Difficulty;
import unnamed.LobbyHandler;
import unnamed.Logger;
import unnamed.MessageFilter;
import unnamed.MultiplayerClient;
import unnamed.NetworkTime;
import unnamed.NtpClock;
import unnamed.Quest;
import unnamed.RaidQuest;
import unnamed.RoomMode;
import unnamed.StringUtil;

/**
 * View listing raids, with slide in and slide out animations.
 */
public class SwRaidListView extends SwFrameLayout
{
    final static Logger log = new Logger(SwRaidListView.class);
    /**
     * Evaluates to 900000 ms (fifteen minutes), the larger of the two grace periods that
     * getGraceMillis returns.
     */
    final static public long ROOM_TIMEOUT_MS = Math.max(900000L, 60000L);
    private final Animation.AnimationListener animationListener = new SwRaidListAnimationListener(this);
 
    Rect slideRect;
    ViewGroup parentContainer;
    ListView raidList;
    SwButton createRaidButton;
    SwRaidListAdapter adapter;
    private SwImageButton backButton;
    private SwRaidRow headerRow;
    private SwAutoScaleTextView connectionErrorView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    SwRaidRowListener raidClickListener;
    private MultiplayerClient raidSyncManager;
    private Timer timer = null;
    private LobbyHandler lobbyHandler;
    boolean listLoaded = false;
    boolean statusLoaded = false;
    private boolean pendingLock = false;

    /**
     * Instantiate a new view using an application Context. Called in code when creating a new
     * instance.
     * 
     * @param context {Context}
     */
    public SwRaidListView(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * Instantiate a new view using an application Context and an AttributeSet. AttributeSets can
     * come from a view inflated from an xml file, or attributes can be specified in code.
     * 
     * @param context {Context}
     * @param attrs {AttributeSet}
     */
    public SwRaidListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
        //noinspection ConstantConditions
        li.inflate(R.layout.raid_list_layout, this);
        bindViews();

        raidSyncManager = MultiplayerClient.getInstance();
        lobbyHandler = new SwRaidListLobbyListener(this);
        layoutListener = new SwRaidListLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    /**
     * Attach views to the controller for interaction and display
     */
    private void bindViews()
    {
        headerRow = (SwRaidRow)findViewById(R.id.rlHeaderRow);
        raidList = (ListView)findViewById(R.id.rlRaidList);
        backButton = (SwImageButton)findViewById(R.id.rlBackButton);
        createRaidButton = (SwButton)findViewById(R.id.rlCreateRaidButton);
        connectionErrorView = (SwAutoScaleTextView)findViewById(R.id.connectionError);
        // Padding equals the frame drawable's edge size, so the rows sit inside the drawn frame
        // rather than over its border.
        WindowFrameDrawable replacementDrawable = new WindowFrameDrawable(false, 15, false);
        setBackgroundDrawable(replacementDrawable);
        int edgeSize = replacementDrawable.getEdgeSize();
        setPadding(edgeSize, edgeSize, edgeSize, edgeSize);
        // A clickable view consumes touches, so taps on empty parts of the panel do not fall
        // through to views underneath.
        setClickable(true);

        headerRow.setHeaderMode();
        adapter = new SwRaidListAdapter(this, getContext());
        raidList.setAdapter(adapter);
        raidList.setOverscrollFooter(null);
        raidList.setOnItemClickListener(new SwRaidListItemClickListener(this));
        createRaidButton.setOnClickListener(new SwRaidListActionListener(this));
    }
    
    public LobbyHandler getLobbyHandler()
    {
        return lobbyHandler;
    }

    /**
     * Reload raids from the local database and join the lobby.
     */
    public void reloadRaids()
    {
        loadFromLocalDb();
        raidSyncManager.joinLobby();
    }

    public boolean isLoaded()
    {
        // True only once both flags are set, and this class never sets either of them itself.
        return listLoaded && statusLoaded;
    }

    /**
     * Add visible raids from the local database to the view.
     */
    private void loadFromLocalDb()
    {
        // Without network time nothing is loaded or deleted, since both visibility and age depend
        // on it.
        NetworkTime trustedTime = NtpClock.getNetworkTime();
        if (trustedTime == null)
        {
            log.error("loadFromLocalDb without trustedTime");
        }
        else
        {
            ArrayList<RaidQuest> dbRaids = Quest.getAllRaids();
            log.debug("loadFromLocalDb found ", dbRaids.size(), " raids");

            // Visible raids already in the adapter are skipped, so a reload adds no duplicates.
            // Raids that are no longer visible go to deleteIfOld instead.
            for(RaidQuest raid : Quest.getAllRaids())
            {
                if(isRaidVisible(trustedTime, raid.getServerRaid(), false))
                {
                    if(!adapter.containsRaid(raid))
                    {
                        insertRaid(raid);
                    }
                }
                else
                {
                    raid.deleteIfOld(trustedTime);
                }
            }
        }
    }

    public void reset()
    {
        adapter.clear();
    }
    
    private synchronized void startTimer()
    {
        if(timer == null)
        {
            timer = new Timer();
            // The first run is immediate, then one every 1000 ms. The null check means repeated
            // calls start only one timer.
            timer.scheduleAtFixedRate(new SwRaidListRefreshTask(this), 0L, 1000L);
        }
    }
    
    private synchronized void stopTimer()
    {
        // A cancelled java.util.Timer cannot be rescheduled, so the field is cleared and
        // startTimer builds a new one.
        if(timer != null)
            timer.cancel();
        timer = null;
    }
    
    /**
     * Post a refresh of all raids to the UI thread.
     */
    final void postRefresh()
    {
        // Skipped entirely while network time is unknown. The time read here travels with the
        // runnable to the UI thread.
        NetworkTime trustedTime = NtpClock.getNetworkTime();
        if(trustedTime != null)
            post(new SwRaidListRefreshRunnable(this, trustedTime));
    }

    public int countJoinable(NetworkTime trustedTime, boolean includeFull)
    {
        int result = 0;
        int nItems = adapter.getCount();
        for(int iRaid = 0; iRaid < nItems; iRaid += 1)
        {
            RaidQuest raid = adapter.getItem(iRaid);
            // With includeFull false, full raids are not counted.
            if(raid.canJoinNow(trustedTime) && (includeFull || !raid.isFull()))
                result += 1;
        }

        return result;
    }

    public int countJoinableNotTooStrong(NetworkTime trustedTime, boolean includeFull)
    {
        int result = 0;
        int nItems = adapter.getCount();
        for(int iRaid = 0; iRaid < nItems; iRaid += 1)
        {
            RaidQuest raid = adapter.getItem(iRaid);
            // Same test as countJoinable, but raids whose boss is too strong are also excluded.
            if(raid.canJoinNow(trustedTime) && !raid.isBossTooStrong() && (includeFull || !raid.isFull()))
                result += 1;
        }

        return result;
    }

    public ArrayList<RaidQuest> getJoinableRaids(NetworkTime trustedTime)
    {
        ArrayList<RaidQuest> result = new ArrayList<RaidQuest>();
        int nItems = adapter.getCount();
        for(int iRaid = 0; iRaid < nItems; iRaid += 1)
        {
            RaidQuest raid = adapter.getItem(iRaid);
            if(raid.canJoinNow(trustedTime))
                result.add(raid);
        }

        return result;
    }

    /**
     * Check if any joinable raid scouted by another user has more than two minutes left.
     *
     * @return true if such a raid is found
     */
    public boolean hasOtherRaidActive(NetworkTime originTime)
    {
        // Returns false when there is no current user. Raids scouted by the local user never
        // count, and 120000 ms is the two-minute threshold.
        SwServerUser localUser = MessageFilter.getCurrentUser();

        if(localUser != null)
        {
            int nItems = adapter.getCount();
            for(int iRaid = 0; iRaid < nItems; iRaid += 1)
            {
                RaidQuest raid = adapter.getItem(iRaid);
                if(!raid.isJoinable(originTime))
                    continue;
                if(raid.getMillisRemaining(originTime) > 120000L && !localUser.equals(raid.getScoutUser()))
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        // isShown also checks every ancestor, so the refresh timer runs only while the list is
        // actually on screen.
        if(isShown())
            startTimer();
        else
            stopTimer();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(isShown())
            startTimer();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        stopTimer();
        super.onDetachedFromWindow();
    }

    /**
     * @param victory  boolean
     * @return {long}
     */
    final long getGraceMillis(boolean victory)
    {
        // Grace added to a raid's end time before it drops from the list: 900000 ms (15 minutes)
        // after victory, 60000 ms (1 minute) otherwise.
        if(victory)
            return 900000L;
        else
            return 60000L;
    }

    /**
     * @param room {BattleRoom}
     * @param originTime   {NetworkTime}
     * @return  boolean
     */
    private boolean isRoomVisible(BattleRoom room, NetworkTime originTime)
    {
        boolean result = false;
        if(room.hasServerRaid() && originTime != null && room.getCategory() == RoomMode.RAID)
        {
            // A room whose room count is zero gets the long victory grace even when the raid state
            // is not VICTORY.
            boolean victoryGrace = (room.getBossHp() == 0);
            result = isRaidVisible(originTime, room.getServerRaid(), victoryGrace);
        }
        return result;
    }

    /**
     * @param room   {BattleRoom}
     * @param originTime {NetworkTime}
     */
    private void markEscapedIfStale(BattleRoom room, NetworkTime originTime)
    {
        if(room.hasServerRaid() && originTime != null)
        {
            SwServerRaid.State raidState = room.getRaidState();
            if(raidState != SwServerRaid.State.VICTORY && raidState != SwServerRaid.State.ESCAPED)
            {
                long allowedMillis = 180000L;
                // Marks a raid escaped once it is more than 180000 ms past its end. For example,
                // 200000 ms overdue gives -200000 + 180000 = -20000, so it is marked. Raids
                // already won or escaped are left alone.
                if(room.getRemainingTime(originTime) + allowedMillis < 0)
                    room.setRaidState(SwServerRaid.State.ESCAPED);
            }
        }
    }

    /**
     * @param originTime {NetworkTime}
     * @param raid {SwServerRaid}
     * @param victoryGrace {boolean}
     * @return true if raid is currently visible in list
     */
    private boolean isRaidVisible(NetworkTime originTime, SwServerRaid raid, boolean victoryGrace)
    {
        // raid must not be null. Unless one of the conditions below holds, every non-pending raid
        // is hidden whatever its time.
        boolean result = false;

        // Pending raids are never shown
        if(raid.state == SwServerRaid.State.PENDING)
        {
            return false;
        }

        // Shown after any raid was scouted or joined, in tier nine, or for easy raids
        if(RaidQuest.getLifetimeNScouted() != 0 ||
                RaidQuest.getLifetimeNJoined() >= 1 ||
                StringUtil.isTierNine() || (raid.difficulty == Difficulty.EASY.code ))
        {
            // Example: tEnd 1000000 with the short grace gives deleteAt 1060000, and the raid
            // stays visible while the network time is below that.
            boolean useVictoryGrace = (victoryGrace || (raid.state == SwServerRaid.State.VICTORY));
            long deleteAt = raid.tEnd + getGraceMillis(useVictoryGrace);
            result = deleteAt - originTime.value > 0;
        }

        return result;
    }

    /**
     * Fill list view data adapter with all visible raid rooms.
     *
     * @param roomList {ArrayList<BattleRoom>}
     */
    final void updateRaids(ArrayList<BattleRoom> roomList)
    {
        // Rebuilds from scratch. With no network time every room fails isRoomVisible, so the list
        // ends up empty. Rows are added unsorted and sorted once at the end.
        adapter.clear();

        NetworkTime originTime = NtpClock.getNetworkTime();
        for(BattleRoom room : roomList)
        {
            log.assertTrue(room.getCategory() == RoomMode.RAID, "Not RAID");

            if(isRoomVisible(room, originTime))
            {
                RaidQuest raid = RaidQuest.findOrCreateRaid(room);
                if(raid != null)
                    adapter.add(raid);
            }
        }

        adapter.sort(RaidQuest.TIME_COMPARATOR);
    }

    /**
     * @param room  {BattleRoom}
     */
    final void deleteRoom(BattleRoom room)
    {
        log.assertTrue(room.getCategory() == RoomMode.RAID, "Not RAID");

        RaidQuest raid = RaidQuest.findRaidById(room.getQuestUid());
        if(raid != null)
        {
            removeRaid(raid);
        }
        else
        {
            log.warn(raid, "deleteRoom not in db ", room.getRoomId());
        }
    }

    /**
     * Create or update raid presentation according to its internal battle room status.
     *
     * @param room {BattleRoom}
     */
    final void onRoomUpdated(BattleRoom room)
    {
        // Mark raid escaped if it ended long ago
        NetworkTime originTime = NtpClock.getNetworkTime();
        // Escape marking runs before the visibility check. Without network time both steps fail,
        // and a listed raid is removed.
        markEscapedIfStale(room, originTime);

        // Add or refresh visible raids, otherwise remove from list
        if(isRoomVisible(room, originTime))
        {
            RaidQuest raid = RaidQuest.findOrCreateRaid(room);
            if(raid != null)
            {
                if(adapter.containsRaid(raid))
                    refreshRaidRow(raid);
                else
                    insertRaid(raid);
            }
        }
        else
        {
            // removeRaid changes nothing and returns false when the raid is not listed.
            RaidQuest raid = RaidQuest.findRaidById(room.getQuestUid());
            if(raid != null)
                removeRaid(raid);
        }
    }

    /**
     * Find position to insert raid according to RAID_ORDER.
     * @param raid {RaidQuest}
     * @return {int}
     */
    private int findInsertIndex(RaidQuest raid)
    {
        // Returns the first index whose item is not ordered before the new raid, so the raid goes
        // ahead of equal items. Returns the count when it belongs at the end. Example: with items
        // a, c and a new raid b, the result is 1.
        int iInsert;
        int nItems = adapter.getCount();
        for(iInsert = 0; iInsert < nItems; iInsert += 1)
        {
            RaidQuest existingItem = adapter.getItem(iInsert);
            if(RaidQuest.TIME_COMPARATOR.compare(raid, existingItem) <= 0)
                break;
        }
        return iInsert;
    }

    public void setConnectionErrorVisible(boolean visible)
    {
        connectionErrorView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Insert raid in sorted position. If the new raid lands above the top-most visible row,
     * restore the scroll position so the old top row stays put.
     *
     * @param raid {RaidQuest}
     */
    private void insertRaid(RaidQuest raid)
    {
        // The top row's index is read after the insert, so it is already shifted. Example: top row
        // at 3 and insert at 1 moves the top row to 4; since 1 < 4, position 4 is pinned at its
        // old pixel offset.
        int iInsert = findInsertIndex(raid);
        adapter.insert(raid, iInsert);    // This will move rows visually

        // Remember current top-most visible row
        SwRaidRow topRow = (SwRaidRow)raidList.getChildAt(0);
        // No child views means nothing has been laid out yet, so there is no scroll position to
        // keep.
        if(topRow != null)
        {   // Modify selection to restore current visible top row as it would be
            // without the insert
            int iTopFirst = getFirstVisiblePosition();
            if(iTopFirst != -1 && iInsert < iTopFirst)
            {
                int topPixel = topRow.getTop();
                raidList.setSelectionFromTop(iTopFirst, topPixel);
            }
        }
    }

    /**
     * @param raid raid to remove from the list
     * @return true if raid was in the list
     */
    final boolean removeRaid(RaidQuest raid)
    {
        boolean result = false;

        int iRemove = adapter.getPosition(raid);
        if(iRemove != -1)
        {
            adapter.remove(raid);

            // Remember current top-most visible row
            SwRaidRow topRow = (SwRaidRow)raidList.getChildAt(0);
            if(topRow != null)
            {   // Modify selection to restore current visible top row as it would be
                // without the deletion
                int iTopFirst = getFirstVisiblePosition();
                // Child views still show the removed raid until the next layout, so
                // getFirstVisiblePosition skips it and uses the next row. The test is <= because
                // removing the top row itself leaves the next row at that same index.
                if(iTopFirst != -1 && iRemove <= iTopFirst)
                {
                    int topPixel = topRow.getTop();
                    raidList.setSelectionFromTop(iTopFirst, topPixel);
                }
            }

            result = true;
        }

        return result;
    }

    private int getFirstVisiblePosition()
    {
        // Gives the adapter position of the first on-screen row whose raid is still in the
        // adapter, or -1 when there is none.
        int iTopFirst = -1;
        int nVisible = raidList.getChildCount();

        for(int iVisible = 0; iVisible < nVisible; iVisible += 1)
        {
            SwRaidRow rowView = (SwRaidRow)raidList.getChildAt(iVisible);
            iTopFirst = adapter.getPosition(rowView.getRaid());
            if(iTopFirst != -1)
                break;
        }
        return iTopFirst;
    }

    /**
     * @param raid raid whose visible row is refreshed
     */
    private void refreshRaidRow(RaidQuest raid)
    {
        // Only on-screen rows are touched. Matching is by object identity, and at most one row is
        // updated.
        int nVisible = raidList.getChildCount();

        for(int iVisible = 0; iVisible < nVisible; iVisible += 1)
        {
            SwRaidRow rowView = (SwRaidRow)raidList.getChildAt(iVisible);
            if(rowView.getRaid() == raid)
            {
                rowView.updatePlayerCount();
                break;
            }
        }
    }

    /**
     * @param raids {List<RaidQuest>}
     */
    private void setRaids(List<RaidQuest> raids)
    {
        log.assertTrue(SwApplication.isOnMainThread(), "must be UI thread");

        adapter.clear();
        adapter.addAll(raids);
        adapter.sort(RaidQuest.TIME_COMPARATOR);
    }
    
    /**
     * @param raidClickListener {SwRaidRowListener}
     */
    public void setOnRaidClickListener(SwRaidRowListener raidClickListener)
    {
        this.raidClickListener = raidClickListener;
    }
    
    /**
     * Set the listener for the back button.
     * @param l {View.OnClickListener}
     */
    public void setBackOnClickListener(View.OnClickListener l)
    {
        backButton.setOnClickListener(l);
    }

    /**
     * On Android back button indicate to the controller that we want to navigate and synthesize
     * a click of the back button.
     * @return true if the back button has been clicked.
     */
    public boolean clickBack()
    {
        boolean result = false;
        if (isShown())
        {
            backButton.performClick();
            result = true;
        }
        return result;
    }

    /**
     * Request a property refresh from the room of each unfinished raid that is still active
     * or within the room timeout.
     */
    public void requestPropertyRefresh()
    {
        log.assertTrue(SwApplication.isOnMainThread(), "requestPropertyRefresh must be on UI thread");

        int nItem = adapter.getCount();
        NetworkTime trustedTime = NtpClock.getNetworkTime();
        for(int iItem = 0; iItem < nItem; iItem += 1)
        {
            RaidQuest raid = adapter.getItem(iItem);
            // With no network time, every unfinished raid is refreshed. Otherwise only raids that
            // ended less than ROOM_TIMEOUT_MS ago qualify: 600000 ms overdue gives 300000 > 0,
            // while 1000000 ms overdue gives -100000.
            if(trustedTime == null || raid.getMillisRemaining(trustedTime) + ROOM_TIMEOUT_MS > 0)
            {   // Only for active raids with some grace
                if(!raid.isFinished())
                {
                    BattleRoom room = raid.getRaidRoom();
                    if(room != null)
                        room.requestRoomInfo();
                }
            }
        }
    }

    /**
     * Scroll list to show an active raid.
     */
    private void scrollToActiveRaid()
    {
        // Scrolls to the first joinable raid in list order. If there is none, the scroll position
        // is left unchanged.
        int nItem = adapter.getCount();
        NetworkTime trustedTime = NtpClock.getNetworkTime();
        for(int iItem = 0; iItem < nItem; iItem += 1)
        {
            RaidQuest raid = adapter.getItem(iItem);
            if(raid.isJoinable(trustedTime))
            {
                log.debug("scrollToShowActive scroll to ", iItem);
                raidList.setSelectionFromTop(iItem, 0);
                return;
            }
        }
        log.debug("scrollToShowActive no active raids");
    }

    /**
     * Slide the list in and show its parent.
     */
    public void slideIn()
    {
        // Requires the view to have a parent. The parent is made clickable so that touches around
        // the panel are consumed.
        parentContainer = (ViewGroup)getParent();
        parentContainer.setClickable(true);

        if (slideRect != null)
        {
            // Starts offset by the parent width minus slideRect.left, so a 1000 px parent with
            // left 600 starts 400 px to the right. An overshoot tension of 0 gives no overshoot.
            TranslateAnimation anim = new TranslateAnimation(parentContainer.getWidth() - slideRect.left, 0, 0, 0);
            anim.setDuration(300);
            anim.setInterpolator(new OvershootInterpolator(0.0f));
            startAnimation(anim);
        }

        // Black with alpha 0xb0 (176 of 255) dims what lies behind.
        parentContainer.setBackgroundColor(0xb0000000);

        scrollToActiveRaid();
        parentContainer.setVisibility(VISIBLE);

        // Every slide-in leaves the create button dimmed to 0.4 alpha and disabled.
        createRaidButton.setSwAlpha(0.4f);
        createRaidButton.setEnabled(false);
    }

    /**
     * Slide the list out, or hide its parent if there is no slide area.
     */
    public void slideOut()
    {
        // With a slide area, hiding after the animation is left to animationListener. Without one,
        // the parent is hidden at once.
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
    }
    
    /**
     * Hides the parent immediately, with no animation.
     */
    public void hideList()
    {
        parentContainer = (ViewGroup)getParent();
        parentContainer.setVisibility(INVISIBLE);
    }
}

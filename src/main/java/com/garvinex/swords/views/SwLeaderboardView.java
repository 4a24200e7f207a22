package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.garvinex.common.json.SwRankingHint;
import com.garvinex.common.json.SwScores;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.LeaderboardApi;
import unnamed.MessageFilter;
import unnamed.NamedTask;
import unnamed.Logger;
import unnamed.NtpClock;
import unnamed.NetworkTime;
import unnamed.StringUtil;
import unnamed.GameTime;
import unnamed.Leaderboard;
import unnamed.RankedScore;

/** View for the leaderboard panel. Shows leaderboard type tabs (all-time max xp, weekly xp, weekly
 * victories), a week selector, leaderboard rows with player names, scores and ranking, and a button to
 * close the view.
 */
public class SwLeaderboardView extends SwFrameLayout {
	final static Logger log = new Logger(SwLeaderboardView.class);

	//Which score board is selected initially
	private static final LeaderboardType DEFAULT_BOARD = LeaderboardType.WEEKLY_XP_EARNED;

	//UI controls for this widget
    private SwTabs tabs;
    private SwLeaderboardRow headerRow;
    private SwLeaderboardRow meRow;
    private ListView leaderboardList;
    private SwImageButton backButton;
    Spinner weekSelector;
    ProgressBar progressBar;

    //Adapter to let the ListView use the ranked scores of a Leaderboard to draw rows representing players.
    LeaderboardAdapter adapter;
    //Listener to call when user clicks a player row
    ItemCallback playerClickListener;
    //Listener for the slide-out animation
	private final Animation.AnimationListener animationListener = new HideAnimationListener(this);
	/**
	 * Null until the bounds are known; while null, showAnimated and hideAnimated skip the slide
	 * animation.
	 */
	Rect slideRect;
	ViewGroup parentView;

    //Global layout listener registered during initialization
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

	//Adapter for week number selector ("this week", "last week", dates)
	private ArrayAdapter<String> weekAdapter;
	private ArrayList<String> weekLabels;
	private ArrayList<Integer> weekNumbers;

    //Tab view for each leaderboard type
	final HashMap<LeaderboardType,SwTabView> tabViews = new HashMap<LeaderboardType, SwTabView>();

    //Countdown refresh timer and leaderboard data received from the server
    private Timer timer = null;
    /**
     * Null until reset() selects DEFAULT_BOARD during setupViews.
     */
    LeaderboardType board = null;  //Selected tab
    private Leaderboard allTimeLeaderboard = null;
    private Leaderboard weeklyLeaderboard = null;
	/**
	 * -1 means no week chosen yet; updateWeekSelector then picks the first list entry.
	 */
	private int selectedGameWeek = -1;
    /**
     * Compared with SystemClock.elapsedRealtime in checkAutoRefresh, so it must come from the same
     * clock.
     */
    long lastRefreshTime;

    //Ranking hints; those with showHint set have not been shown to the user yet.
    ArrayList<SwRankingHint> rankingHintsToShow = new ArrayList<>();

    //Set while a leaderboard request is pending, so we don't request twice
    final AtomicBoolean requestPending = new AtomicBoolean(false);

    //Tasks to check for auto-refresh and to update ranking hints
    private final NamedTask checkAutoRefreshTask = new NamedTask("checkAutoRefresh");
	private final NamedTask updateHintsTask = new NamedTask("updateHints");

	//Track when we have received my-score data for the current game week
	private boolean myLocalScoreReady = false;

    
	/**Standard initialization */
	public SwLeaderboardView(Context context) {
		super(context);
		initView(context);
	}

	/**Standard initialization */
	public SwLeaderboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**Initialize views and listeners */
	private void initView(Context context) {
        //Inflate from layout file and add to View hierarchy
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children here, so setupViews can
        // find them.
        inflater.inflate(R.layout.leaderboard_list_layout, this);

        setupViews();

        globalLayoutListener = new BoundsLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void setupViews() {
    	tabs = (SwTabs) findViewById(R.id.leaderboardTabs);
    	headerRow = (SwLeaderboardRow) findViewById(R.id.headerRow);
    	meRow = (SwLeaderboardRow) findViewById(R.id.meRow);
    	leaderboardList = (ListView) findViewById(R.id.leaderboardList);
    	backButton = (SwImageButton) findViewById(R.id.backButton);
    	weekSelector = (Spinner) findViewById(R.id.weekSelector);
		progressBar = (ProgressBar) findViewById(R.id.leaderboardProgressBar);

    	//Apply frame background and pad by its edge size.
    	WindowFrameDrawable background = new WindowFrameDrawable(false, 15, false);
    	setBackgroundDrawable(background);
    	// Padding by the frame's edge size keeps the children inside the drawn frame.
    	int padding = background.getEdgeSize();
    	setPadding(padding, padding, padding, padding);
    	setClickable(true);

    	//Set up header and my-player rows
    	headerRow.setMode(RowType.HEADER, DEFAULT_BOARD);
    	meRow.setMode(RowType.ME, DEFAULT_BOARD);

    	//Assign adapter to list view, which will be called to return View for each row with data for that row.
		adapter = new LeaderboardAdapter(this, getContext());
    	leaderboardList.setAdapter(adapter);
    	leaderboardList.setOverscrollFooter(null);
    	leaderboardList.setOnItemClickListener(new RowClickListener(this));

    	//Map each leaderboard type to its tab view
        tabViews.put(LeaderboardType.ALL_TIME_MAX_XP, (SwTabView) findViewById(R.id.tabAllTimeXp));
        tabViews.put(LeaderboardType.WEEKLY_XP_EARNED, (SwTabView) findViewById(R.id.tabWeeklyXp));
        tabViews.put(LeaderboardType.WEEKLY_N_VICTORIES, (SwTabView) findViewById(R.id.tabWeeklyVictories));
		tabs.setOnTabSelectedListener(new TabSelectListener(this));
		
    	// Must come last: reset uses the adapter, and setTabAndBoard looks up tabViews.
    	reset();
	}
	
	/** Limit the size of the tab separators and the selected-tab indicator*/
	private void scaleTabSeparators() {
		for (SwTabView tabs : tabViews.values()) {
			View separator = tabs.findViewById(R.id.tabBottomSeparator);
			View rightSeparator = tabs.findViewById(R.id.tabRightSeparator);
			AutoScaleParams.setHeightLimit(separator, 1, 0.003f);
			AutoScaleParams.setWidthLimit(rightSeparator, 1, 0.003f);
			separator = tabs.findViewById(R.id.tabSelected);
			AutoScaleParams.setHeightLimit(separator, 2, 0.012f);
		}
	}

	/**
	 * Builds up to 10 entries. Entry 0 is the current week, with a "..." placeholder until
	 * updateWeekLabel fills it in. Entry 1 is last week, and the rest are labelled with their
	 * week-end dates. Example: week 5 gives weeks [5,4,3,2,1]. Week 1 gives only [1], and a null
	 * time gives [-1].
	 */
	private void updateWeekSelector(GameTime gameTime) {
		log.debug("updateWeekSelector ", gameTime);
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> nums = new ArrayList<Integer>();
		items.add(StringUtil.getStringInsertObject(R.string.leaderboard_this_week_X, "..."));
		nums.add(gameTime != null ? gameTime.getWeek() : -1);
		if (gameTime != null) {
			//Fill in values for last week and earlier weeks.
			int week = gameTime.getWeek() - 1;
			// Stops at week 1 or once 10 entries exist, whichever comes first.
			for (boolean isFirstItem = true; week >= 1 && nums.size() < 10; week--) {
				if (isFirstItem) {
					items.add(StringUtil.getString(R.string.leaderboard_last_week));
					isFirstItem = false;
				} else {
					long weekEnd = GameTime.getWeekEndByIndex(week);
					Date d = new Date(weekEnd);
					DateFormat localeFormat = android.text.format.DateFormat.getDateFormat(getContext());
					// Dates are formatted in Pacific time whatever the device's zone.
					localeFormat.setTimeZone(StringUtil.pacificTimeZone);
					String dateFormat = localeFormat.format(d);
					items.add(dateFormat);
				}
				nums.add(week);
			}
		}
		// weekLabels must stay the same list given to the adapter, because updateWeekLabel edits
		// it in place.
		weekLabels = items;
		weekNumbers = nums;

		weekAdapter = new WeekSpinnerAdapter(getContext(), R.layout.spinner_leaderboard_week_item, items);
		weekSelector.setAdapter(weekAdapter);
		if (gameTime != null) {
			updateWeekLabel(gameTime);
		}
		if (selectedGameWeek == -1) {				//Nothing selected yet, choose default
			selectedGameWeek = nums.get(0);
		} else {
			int listIndex = nums.indexOf(selectedGameWeek);
			// A new adapter starts at position 0, so a surviving earlier choice has to be selected
			// again.
			if (listIndex != -1) {			//Previously-selected item still exists in new list, select it again @ new index
				log.debug("select menu ", listIndex, " for ", selectedGameWeek);
				weekSelector.setSelection(listIndex);
			} else {			//Previous option is no longer valid; back to default
				log.error("selectedGameWeek ", selectedGameWeek, " not in ", nums);
				selectedGameWeek = nums.get(0);
			}
		}
		// The listener receives the new week and label lists.
		weekSelector.setOnItemSelectedListener(new SpinnerSelectListener(this, gameTime, nums, items));
	}

	/** Restore UI elements to initial state, default tab, no leaderboard data */
	private void reset() {
    	allTimeLeaderboard = null;
    	weeklyLeaderboard = null;
		myLocalScoreReady = false;
    	adapter.clear();
    	meRow.setVisibility(View.GONE);
		progressBar.setVisibility(View.INVISIBLE);
		// Cleared first so that updateWeekSelector falls back to the first week.
		selectedGameWeek = -1;
		updateWeekSelector(getUIGameTime());
		setTabAndBoard(DEFAULT_BOARD);
    }
    
	/**Activate timer to refresh countdown display as time changes */
	private synchronized void startTimer() {
		// Synchronized because the visibility callbacks start and stop the timer. It ticks every
		// second, starting immediately.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTimerTask2(this), 0, 1000);
		}
	}
	
	/**Deactivate timer to stop refreshing countdown display.*/
	private synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// A cancelled java.util.Timer cannot be reused, so the field is cleared and startTimer
		// creates a fresh one.
		timer = null;
	}

	/**
	 * Post a UI update for the current game time. Called from the timer every second.
	 * Do not perform any long-time-to-compute operations in this method.
	 */
	final void postTimeRefresh() {
		// Runs on the timer thread; post() moves the UI work onto the main thread.
		GameTime time = getUIGameTime();
    	if (time != null) {
    		SwLeaderboardView.this.post(new LoadBoardTask(this, time));
    	}
	}

	/**Return the game time for the current time, to update UI, or null if unknown*/
	final GameTime getUIGameTime() {
		NetworkTime networkTime = NtpClock.getNetworkTime();
		GameTime t;
		if (networkTime == null) {
			t = null;
		} else {
			t = GameTime.fromAtm(networkTime);
			//During the first ten minutes of a week, keep showing the previous week.
			long elapsedInWeek = t.getElapsedInWeek();
			// Example: 120000 ms into a week gives t - 120001, one millisecond before the week
			// began, which falls in the previous week.
			if (elapsedInWeek < 600000L) {
				t = GameTime.fromMillis(t.t - (elapsedInWeek + 1));
			}
		}
		return t;
	}

	final void refreshTimeUi(GameTime gameTime) {
		if (gameTime == null) {
			log.warn("refreshTimeUi with null game time");
		} else if (weekNumbers == null) {
			log.warn("refreshTimeUI with null weekNumbers");
		} else {
			// A different first entry means the week has rolled over, so the list is rebuilt
			// before relabelling.
			if (weekNumbers.get(0) != gameTime.getWeek()) {
				log.debug("refreshTimeUI game week changed, updating week selector");
				updateWeekSelector(gameTime);
			}
			updateWeekLabel(gameTime);
		}
	}

	/**Run the countdown timer only while this view is shown */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// isShown also checks the ancestors, so hiding the parent stops the timer too.
		if (isShown()) {
			startTimer();
		} else {
			stopTimer();
		}
	}

	/**Restart the countdown timer when attached again while shown */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isShown()) {
			startTimer();
		}
	}

	/**Stop the countdown timer once this view leaves the window */
	@Override
	protected void onDetachedFromWindow() {
		stopTimer();
		super.onDetachedFromWindow();
	}

	public void setOnPlayerClickListener(ItemCallback onPlayerClickListener) {
		this.playerClickListener = onPlayerClickListener;
	}
	
	public void setBackOnClickListener(View.OnClickListener backClickedListener) {
		backButton.setOnClickListener(backClickedListener);
	}

	/** If showing, treat back button as if it was pressed and return true to prevent exiting app.*/
	public boolean handleBack() {
		boolean shown = isShown();
		if (shown) {
			backButton.performClick();
		}
		return shown;
	}

	/**
	 * Request leaderboard data from the server for the given game week, unless a request
	 * is already pending.
	 */
	final void requestLeaderboardUpdate(int gameWeek, boolean force) {
		log.assertTrue(SwApplication.isOnMainThread(), "requestLeaderboardUpdate not UI");
		// getAndSet tests and sets the flag in one atomic step, so only one request is in flight.
		if (requestPending.getAndSet(true)) {
			log.warn("requestLeaderboardUpdate request already pending, ignored");
		} else {
			log.debug("requestLeaderboardUpdate");
			// Week changes are blocked until the pending response arrives.
			weekSelector.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);		//Show progress bar while loading leaderboard
			LeaderboardApi.updateLeaderboard(gameWeek, new BoardLoadCallback(this, force));
		}
    }

	/**
	 * Handle a leaderboard received from the server, store it as the all-time and/or weekly
	 * leaderboard, redraw if needed and update the ranking hints.
	 */
    final void updateLeaderboard(Leaderboard board) {
		log.assertTrue(SwApplication.isOnMainThread(), "updateLeaderboard not UI");
		log.debug("updateLeaderboard ", board);
		boolean updateDisplay = false;
		GameTime gameTime = getUIGameTime();

		//Check if this current-week Leaderboard came with my score, if so mark local score as ready.
		if (gameTime != null && gameTime.getWeek() == board.getGameWeek() && !myLocalScoreReady
				&& board.getLocalScore(MessageFilter.getCurrentAccountId()) != null) {
			log.debug("set myLocalScoreReady");
			myLocalScoreReady = true;
		}

		//Take the all-time leaderboard from the first board received, or from the current week's board.
		if (allTimeLeaderboard == null
				|| (gameTime != null && gameTime.getWeek() == board.getGameWeek())) {
			allTimeLeaderboard = board;
			updateDisplay = true;
		}
		// A board for a week other than the selection is not shown, which drops responses for a
		// week the user has moved away from.
		if (board.getGameWeek() == selectedGameWeek) {
			weeklyLeaderboard = board;
			updateDisplay = true;
		} else {
			log.warn("updateLeaderboard ", board.getGameWeek(), " != ", selectedGameWeek, ", weeklyLeaderboard ", weeklyLeaderboard);
		}

		//Now update UI to show the data
		if (updateDisplay && isShown()) {
			drawLeaderboard();
		}
		updateHints();
	}

	/**
	 * Schedule an auto-refresh check if no hint is waiting to be shown and the last refresh
	 * is at least 30 minutes old.
	 */
	public void checkAutoRefresh() {
		long now = SystemClock.elapsedRealtime();
		// No auto-refresh is scheduled while a hint is waiting to be shown. Otherwise it needs
		// 1800000 ms, or 30 minutes, since the last refresh.
		if (getFirstRankingHintToShow() == null) {
			long age = now - lastRefreshTime;
			if (age >= 1800000L) {
				checkAutoRefreshTask.schedule(new AutoRefreshChecker(this));
			}
		}
	}

	/** Schedule an update of the ranking hints*/
	private void updateHints() {
    	updateHintsTask.schedule(new HintUpdater(this));
	}

	/** Compute a new ranking hint for the given player and board, or null if there is nothing new to show */
	final SwRankingHint updateRankingHint(LeaderboardType type, String currentPlayerId, Leaderboard board, GameTime gameTime, boolean reset) {
		// Returns null when the player is absent or the rank gives nothing new. gameTime must be
		// non-null whenever a hint is produced.
		SwRankingHint hint = null;
		ArrayList<RankedScore> rankedScores = type.getRows(board);
		final int gameWeek = board.getGameWeek();
		if (reset || rankedScores.size() >= board.getNRanked()) {
			//Only compare once the leaderboard is full-length, unless reset.
			RankedScore me = findPlayer(currentPlayerId, rankedScores);
			if (me != null) {
				hint = type.readRankingHint();
				// Only weekly hints are tied to a week; a stored hint from another week is erased.
				if (hint != null && type.weekly && hint.gameWeek != gameWeek) {
					type.saveRankingHint(null);
					hint = null;
				}
				boolean shouldUpdate;
				if (hint == null) {
					shouldUpdate = true;
				} else if (hint.showHint) {
					// A pending hint is rewritten only if the rank has changed, in either
					// direction.
					if (hint.rank == me.rank) {
						//Rank unchanged since the pending hint.
						shouldUpdate = false;
					} else {
						shouldUpdate = true;
					}
				} else {
					if (me.rank <= 10) {
						// In the top ten, any better rank counts, and a worse rank never does.
						shouldUpdate = (me.rank < hint.rank);
					} else {
						//Beyond the top ten, only report moves into a better group of five ranks.
						int oldSection = (hint.rank-1) / 5;
						int newSection = (me.rank-1) / 5;
						shouldUpdate = (newSection < oldSection);
					}
				}
				if (shouldUpdate) {
					if (hint == null) {
						hint = new SwRankingHint();
						hint.board = type;
					}
					hint.rank = me.rank;
					hint.gameWeek = gameWeek;
					hint.showHint = true;
					hint.t = gameTime.t;
				} else {
					hint = null;
				}
			}
		}
		return hint;
	}

	/**
	 * Look in supplied collection of RankedScore items for one matching the given accountId
	 * @return The first item with a matching accountId, or null if none.
	 */
	private RankedScore findPlayer(String accountId, Collection<RankedScore> rankedScores) {
		// accountId must be non-null; the first match wins.
		RankedScore me = null;
		for (RankedScore rankedScore : rankedScores) {
			if (accountId.equals(rankedScore.scores.accountId)) {
				me = rankedScore;
				break;
			}
		}
		return me;
	}

    /** set current leaderboard view mode (weekly XP, weekly N Victories, or all time max XP), and
     * redraw the collected leaderboard data */
	private void setTabAndBoard(LeaderboardType type) {
		tabs.setSelectedTab(tabViews.get(type));
    	setBoard(type);
	}

    /**
     * Set the current board type to weekly xp, weekly victories, or all-time max xp, and redraw
     * the leaderboard.
     */
    final void setBoard(LeaderboardType b) {
    	board = b;
    	drawLeaderboard();
    }
    
    /** Select the first entry within spinner weeks list, which is 'this week'*/
    private void selectFirstWeek() {
		// Does nothing before updateWeekSelector has built an adapter.
		if (weekAdapter != null) {
			weekSelector.setSelection(0);
		}
    }

	/** Update the first item in spinner list to show time remaining in this week */
	private void updateWeekLabel(GameTime gameTime) {
		if (weekAdapter != null) {
			String timeRemaining = NtpClock.formatCountdown(false, false, false,
					(int) (gameTime.getRemainingInWeek() / 1000));
			String thisWeekLabel = StringUtil.getStringInsertObject(R.string.leaderboard_this_week_X, timeRemaining);
			weekLabels.set(0, thisWeekLabel);
			weekAdapter.notifyDataSetChanged();
		}
	}


	/** Select a game week and request its leaderboard if the selection changed */
	final void selectGameWeek(int gameWeek, String caller) {
		// A request is sent only when the week changes, and it is never forced.
		if (selectedGameWeek != gameWeek) {
			log.debug("selectGameWeek ", gameWeek, " ", caller);
			selectedGameWeek = gameWeek;
			requestLeaderboardUpdate(selectedGameWeek, false);
		} else {
			log.debug("selectGameWeek unchanged ", gameWeek, " ", caller);
		}
	}

    /** Transfer leaderboard data to the adapter for display as rows in the scrolling panel,
     * and fill in the current player's row */
    private void drawLeaderboard() {
		log.debug("drawLeaderboard ", board);
		boolean hasWeeks = board != LeaderboardType.ALL_TIME_MAX_XP;
		// INVISIBLE rather than GONE keeps the selector's space, so the layout does not shift
		// between tabs.
		weekSelector.setVisibility(hasWeeks ? View.VISIBLE: View.INVISIBLE);

    	// The header and ME rows are re-moded on every draw to match the selected board.
    	headerRow.setMode(RowType.HEADER, board);
    	meRow.setMode(RowType.ME, board);

    	final Leaderboard recentBoard;
    	// Without the needed board, the list keeps its previous rows and the ME row is left
    	// unchanged.
    	if ((weeklyLeaderboard == null && board.weekly) || (allTimeLeaderboard == null && !board.weekly)) {
			log.debug("drawLeaderboard with null leaderboard");
    	} else {
	    	adapter.clear();
	    	switch (board) {
	    	case ALL_TIME_MAX_XP:
	        	adapter.addAll(allTimeLeaderboard.allTimeRanking);
	        	recentBoard = allTimeLeaderboard;
				break;
	    	case WEEKLY_XP_EARNED:
	        	adapter.addAll(weeklyLeaderboard.weeklyXpRanking);
	        	recentBoard = weeklyLeaderboard;
				break;
	    	case WEEKLY_N_VICTORIES:
	        	adapter.addAll(weeklyLeaderboard.weeklyVictoriesRanking);
	        	recentBoard = weeklyLeaderboard;
				break;
			default:
				log.error("TODO ", board);
				return;
	    	}
			boolean showMyRow = false;
			SwServerUser currentUser = MessageFilter.getCurrentUser();
			if (currentUser != null) {
				RankedScore myRankedScore = findPlayer(currentUser.getAccountId(), board.getRows(recentBoard));
				if (myRankedScore != null) {
					meRow.setPlayerData(board, myRankedScore);
					showMyRow = true;
				} else {
					// A player outside the ranking falls back to the board's local score, shown
					// with rank 0.
					SwScores mine = recentBoard.getLocalScore(currentUser.getAccountId());
					if (mine != null) {
						RankedScore localScoreForDisplay = new RankedScore(0, false, true, mine);
						meRow.setPlayerData(board, localScoreForDisplay);
						showMyRow = true;
					}
				}
			}
			meRow.setVisibility(showMyRow ? View.VISIBLE : View.GONE);
    	}
    }
    
	/** Show this leaderboard view, sliding in if the slide bounds are known, and request fresh data */
	public void showAnimated() {
		scaleTabSeparators();

		parentView = (ViewGroup) getParent();
		parentView.setClickable(true);

		if (slideRect != null) {
			// Starts shifted right by the parent's width minus slideRect.left. An
			// OvershootInterpolator with tension 0 decelerates without overshooting.
			TranslateAnimation formViewAnimation = new TranslateAnimation(parentView.getWidth()-slideRect.left, 0, 0, 0);
			formViewAnimation.setDuration(300);
			formViewAnimation.setInterpolator(new OvershootInterpolator(0f));
			startAnimation(formViewAnimation);
		}

		parentView.setBackgroundColor(0xb0000000);
		parentView.setVisibility(View.VISIBLE);

		//Initialize UI with correct week data and time remaining
		refreshTimeUi(getUIGameTime());
		selectFirstWeek();

		//Switch to the board of a hint that has already been shown.
		for (SwRankingHint hint : getRankingHintsToShow()) {
			if (!hint.showHint) {
				log.debug("showAnimated rankingHint ", hint, " has been shown, setting board");
				setTabAndBoard(hint.board);
				updateHints();
				break;
			}
		}

		GameTime gameTime = getUIGameTime();
		if (gameTime != null) {
			// Not forced, and ignored if a request is already pending.
			requestLeaderboardUpdate(gameTime.getWeek(), false);
		}
	}

	public void hideAnimated() {
		parentView = (ViewGroup) getParent();
		if (slideRect != null) {
			TranslateAnimation formViewAnimation = new TranslateAnimation(0, parentView.getWidth()-slideRect.left, 0, 0);
			formViewAnimation.setDuration(300);
			formViewAnimation.setInterpolator(new OvershootInterpolator(0f));
			formViewAnimation.setAnimationListener(animationListener);
			startAnimation(formViewAnimation);
		} else {
			// Without slide bounds, the parent is hidden at once.
			parentView.setVisibility(View.INVISIBLE);
		}
	}

	/** Return the current list of ranking hints */
	private ArrayList<SwRankingHint> getRankingHintsToShow() {
		return rankingHintsToShow;
	}

	/**Return the first hint still to be shown, or null if none*/
	public SwRankingHint getFirstRankingHintToShow() {
		SwRankingHint firstHint = null;
		for (SwRankingHint hint : getRankingHintsToShow()) {
			if (hint.showHint) {
				firstHint = hint;
				break;
			}
		}
		return firstHint;
	}

	/**Record that the user has been shown this ranking hint*/
	public void markHintShown(SwRankingHint hint) {
		log.debug("hintHasBeenShown ", hint);
		// Logs if the hint was already shown, then clears the flag and saves the hint through its
		// board type.
		log.check(hint.showHint, "hintHasBeenShown showHint false ", hint);
		hint.showHint = false;
		hint.board.saveRankingHint(hint);
	}

	public boolean isMyLocalScoreReady() {
		return myLocalScoreReady;
	}

}

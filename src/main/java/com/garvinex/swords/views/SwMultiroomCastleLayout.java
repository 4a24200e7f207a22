/*
 * Hosts the floor-plan screen for a multi-room castle challenge: it inflates its child views,
 * binds listener objects to the buttons and shows details of whichever room the floor view
 * selects. startCastle loads a plan through setFloorPlan, and becoming visible starts a one-second
 * timer plus a polling thread; both stop when the layout is hidden or paused. Room updates pass
 * through applyRoomUpdates and refreshRooms, which mark finished rooms, recompute door state and
 * then redraw the info panel via refreshInfo. updateTimer sets the fightEnabled and timeExpired
 * flags that refreshInfo reads, and the editor controls appear only when
 * StringUtil.isRestrictedRegion() is true and the plan is editable.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwServerMPChallenge;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.activity.SwMap3D;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ElementSet;
import unnamed.Logger;
import unnamed.Analytics;
import unnamed.Drop;
import unnamed.MessageFilter;
import unnamed.MultiFrenzyQuest;
import unnamed.NetworkTime;
import unnamed.NtpClock;
import unnamed.OpponentStats;
import unnamed.SoundEffect;
import unnamed.Quest;
import unnamed.RaidQuest;
import unnamed.ShareHelper;
import unnamed.StringUtil;
import unnamed.SwHint;
import unnamed.Uid;

public class SwMultiroomCastleLayout extends LinearLayout
{
	static Logger log =new Logger(SwMultiroomCastleLayout.class);

	SwMultiroomCastleView floorView;
	private SwMultiroomCastleInfo castleInfo;
	/**
	 * Base64 quest ids of rooms reported complete by applyRoomUpdates; setFloorPlan replaces it
	 * with a new set only when a different plan instance is loaded.
	 */
	HashSet<String> completedRooms;

	private SwAutoScaleTextView headerText;
	private SwAutoScaleTextView headerTimer;

	// info panel
	private SwAutoScaleTextView infoHeader;
	private SwAutoScaleTextView infoPrize;
	private SwAutoScaleTextView infoLevel;
	private SwAutoScaleTextView infoType;

	private LinearLayout mpBossLayout;
	private SwRpsView mpBossRps;
	private SwAutoScaleTextView mpBossType;
	private SwAutoScaleTextView infoEnemies;

	SwAutoScaleTextView infoSpeed;
	SwAutoScaleTextView infoSpectral;
	SwAutoScaleTextView overlayText;
	/**
	 * True while showOverlay's persistent text is up; showMessage checks it so a short faded
	 * message never replaces that overlay.
	 */
	private boolean overlayShown;

	// list of players and their contributions
	private ListView playerList;
	private SwMultiroomPlayerListAdapter contributionAdapter;

	// buttons
	private SwImageButton helpButton;
	private SwImageButton tweetButton;
	private SwImageButton closeButton;
	private SwButton fightButton;

	RadioButton viewButton;
	private RadioButton doorsButton;
	private RadioButton roomsButton;
	private SwButton uploadButton;
	private SwButton editButton;
	private SwButton callForHelpButton;

	FrameLayout progressBar;

	SwFloorPlan.Room selectedRoom;
	private SwRoomSelectListener listener;
	SwFloorPlan floorPlan;
	SwMap3D mapView;
	SwHintView hintView;
	/**
	 * These three flags are overwritten by setFloorPlan and updateTimer before refreshInfo reads
	 * them, so their starting values matter only until a plan is loaded.
	 */
	private boolean fightEnabled =false;
	private boolean timeExpired =true;
	private boolean bossPresent =true;

	AtomicBoolean busy =new AtomicBoolean(false);
	private Timer refreshTimer =null;
	Thread refreshThread =null;
	/**
	 * Set true when the refresh timer starts; it is kept apart from refreshTimer so the polling
	 * thread can read it without taking this object's lock.
	 */
	final AtomicBoolean refreshActive =new AtomicBoolean(false);


	public SwMultiroomCastleLayout(Context context)
	{
		super(context);
		initViews(context);
	}

	public SwMultiroomCastleLayout(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		initViews(context);
	}

	/**
	 * The layout must be inflated before any findViewById call, and floorView gets a
	 * back-reference to this layout so room taps can come back through setSelectedRoom.
	 */
	private void initViews(Context context_)
	{
		SwApplication.initEditMode(this);
		LayoutInflater inflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.multiroom_castle_layout,this);
		floorView = (SwMultiroomCastleView)findViewById(R.id.multiroomCastle);
		castleInfo = (SwMultiroomCastleInfo)findViewById(R.id.multiroomCastleInfo);
		floorView.setInfoLayout(this);

		infoHeader = (SwAutoScaleTextView)findViewById(R.id.multiroomCastleInfoHeader);
		infoLevel = (SwAutoScaleTextView)findViewById(R.id.multiroomCastleInfoLevel);
		infoType = (SwAutoScaleTextView)findViewById(R.id.multiroomCastleInfoType);
		infoSpeed = (SwAutoScaleTextView)findViewById(R.id.multiroomCastleInfoSpeed);
		infoSpectral = (SwAutoScaleTextView)findViewById(R.id.multiroomCastleInfoSpectral);
		infoPrize = (SwAutoScaleTextView)findViewById(R.id.multiroomCastleInfoPrize);
		mpBossLayout =(LinearLayout)findViewById(R.id.multiroomCastleMPBoss);
		mpBossRps =(SwRpsView)findViewById(R.id.multiroomCastleMPBossRps);
		mpBossType =(SwAutoScaleTextView)findViewById(R.id.multiroomCastleMPBossType);
		infoEnemies =(SwAutoScaleTextView)findViewById(R.id.multiroomCastleInfoNEnemies);
		overlayText = (SwAutoScaleTextView)findViewById(R.id.multiroomCastleOverlay);
		overlayShown = false;

		playerList = (ListView)findViewById(R.id.multiroomCastlePlayerList);
		progressBar = (FrameLayout)findViewById(R.id.multiroomCastleProgressBar);

		contributionAdapter = new SwMultiroomPlayerListAdapter(this,getContext());
		playerList.setAdapter(contributionAdapter);
		playerList.setOverscrollFooter(null);

		fightButton = (SwButton)findViewById(R.id.multiroomCastleFightButton);
		fightButton.setOnClickListener(new FightButtonListener(this));
		closeButton = (SwImageButton)findViewById(R.id.multiroomCastleCloseButton);
		closeButton.setOnClickListener(new HideLayoutListener(this));
		helpButton = (SwImageButton)findViewById(R.id.multiroomCastleHelpButton);
		helpButton.setOnClickListener(new HelpListener(this));
		headerText = (SwAutoScaleTextView)findViewById(R.id.multiroomCastleHeaderText);
		headerTimer = (SwAutoScaleTextView)findViewById(R.id.multiroomCastleHeaderTimer);
		tweetButton = (SwImageButton)findViewById(R.id.multiroomCastleTweetButton);
		tweetButton.setOnClickListener(new RefreshClickListener(this));
		editButton = (SwButton)findViewById(R.id.multiroomEditorEditButton);
		callForHelpButton = (SwButton)findViewById(R.id.multiroomCastleCallForHelp);
		// Stays hidden here, and nothing else in this class makes it visible.
		callForHelpButton.setVisibility(GONE);

		setBackgroundDrawable(new WindowFrameDrawable(false,15,false));

		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new WidthSyncListener(this));

		// The edit button gets a click listener only under this check, so elsewhere it has none
		// even when onVisibilityChanged makes it visible.
		if (StringUtil.isRestrictedRegion())
		{
			editButton.setOnClickListener(new EditFloorPlanListener(this));
		}
	}

	public void setMultiroomListener(SwMap3D mapView, SwRoomSelectListener listener)
	{
		this.listener = listener;
		this.mapView = mapView;
	}

	/**
	 * Callers must call setMultiroomListener first, because later steps use mapView and listener
	 * without checking for null.
	 */
	public void startCastle(SwFloorPlan floorPlan) {
		log.logError(floorPlan, "startCastle null floorplan");
		log.debug("startCastle ",floorPlan);
		Analytics.sendScreenWithDimensions("fp/start");
		setFloorPlan(floorPlan);
		setVisibility(VISIBLE);
	}

	/**
	 * Clicking the close button reuses whatever its HideLayoutListener does, so back handling and
	 * the close button behave the same; returns false when the layout is not on screen.
	 */
	public boolean closeIfShown() {
		if (this.isShown()) {
			closeButton.performClick();
			return true;
		}
		return false;
	}

	/**
	 * The analytics path records the selected room's grid position, so selectedRoom must be set
	 * before combat starts.
	 */
	final void launchCombat(SwServerMPChallenge challenge)
	{
		switch (challenge.getType())
		{
			case FRENZY:
				Analytics.sendScreenWithDimensions("fp/fight/frenzy/" + selectedRoom.getX() + "," + selectedRoom.getY());
				ensureRoomUpdate(challenge);
				MultiFrenzyQuest frenzy = MultiFrenzyQuest.create(challenge);
				listener.onSelect(frenzy);
				break;
			case RAID:
				Analytics.sendScreenWithDimensions("fp/fight/raid/" + selectedRoom.getX() + "," + selectedRoom.getY());
				ensureRoomUpdate(challenge);
				// When no raid can be found or created, nothing is handed to the listener and the
				// tap does nothing.
				RaidQuest raid = RaidQuest.findOrCreateChallengeRaid(challenge);
				if (raid == null) break;
				listener.onSelect(raid);
				break;
			default:
				log.error("TODO launchCombat ", challenge.getType());
				break;
		}
	}

	/**
	 * Adds an empty contribution for the current account if the challenge has none for it yet.
	 */
	private void ensureRoomUpdate(SwServerMPChallenge room)
	{
		if (room.findContribution(MessageFilter.getCurrentAccountId()) == null)
		{
			SwMPRoomUpdate contribution = new SwMPRoomUpdate();
			contribution.accountId = MessageFilter.getCurrentAccountId();
			contribution.screenName = MessageFilter.getCurrentUser().getScreenName();
			contribution.questId = Uid.fromString(room.getQuestUUID());
			contribution.floorPlanId = floorPlan.getId();
			// A zero contribution is left out by refreshContributions, so this placeholder gives
			// the current account an entry without listing it in the panel.
			contribution.contribution = 0;

			room.setIndividualContribution(contribution);
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	public void setFloorView(SwMultiroomCastleView view)
	{
		floorView = view;
	}

	/**
	 * refreshInfo runs before the floor view is told about the new room, so the panel text is
	 * current before the selection is redrawn.
	 */
	public void setSelectedRoom(SwFloorPlan.Room roomToSelect)
	{
		selectedRoom = roomToSelect;
		refreshInfo();

		floorView.setSelectedRoom(selectedRoom);

		// A boss room that is still locked but has at least one open door shows the boss hint; for
		// example, a room with doors that are closed, open and closed ends with doorOpen true.
		if (selectedRoom != null && selectedRoom.getChallenge().isGrandBoss()
				&& !selectedRoom.isAvailable())
		{
			boolean doorOpen = false;
			for (SwFloorPlan.Door door : selectedRoom.getDoors())
			{
				doorOpen = door.isOpen() ? true : doorOpen;
			}
			if (doorOpen)
			{
				hintView.triggerHint(null,SwHint.challengeBossHint);
			}			
		}		
		
		// This check is separate from the selected room: once the current timed raid quest is
		// finished, the share hint fires whatever room was tapped.
		Quest currentQuest = mapView.getCombatOverlay().getQuest();
		if (currentQuest != null && currentQuest.isTimedQuest() && currentQuest.isRaidQuest()
				&& currentQuest.getRaid().isFinished())
		{
			hintView.triggerHint(null,SwHint.challengeTweetHint);
		}
	}

	/**
	 * Does nothing until both a plan and a floor view exist; the timer update runs first so
	 * fightEnabled and timeExpired are current before the fight button and header are set.
	 */
	final void refreshInfo()
	{
		if (floorPlan != null && floorView != null)
		{
			SwMultiroomCastleLayout.this.updateTimer(NtpClock.getNetworkTime());
			// refreshRooms sets bossPresent to true when a grand-boss room's challenge is
			// complete, so this shows the winning overlay.
			if (bossPresent) {
				showOverlay("WON", 0xff83a607);
			}

			headerText.setText(floorPlan.getName());
			if (selectedRoom == null)
			{
				infoHeader.setVisibility(View.VISIBLE);
				infoHeader.setText(StringUtil.getString(R.string.tap_a_room));
				infoLevel.setVisibility(View.GONE);
				fightButton.setVisibility(View.INVISIBLE);
				infoSpeed.setVisibility(View.GONE);
				infoSpectral.setVisibility(View.GONE);
				infoPrize.setVisibility(View.GONE);
				infoType.setVisibility(View.GONE);
				mpBossLayout.setVisibility(View.GONE);
				infoEnemies.setVisibility(View.GONE);
				playerList.setVisibility(View.GONE);
			}
			else
			{
				// The panel has three states: nothing selected, a cleared room that shows only
				// contributors, and an open room with level, type, modifiers and the fight button.
				if (selectedRoom.isComplete())
				{
					infoHeader.setVisibility(View.VISIBLE);
					infoHeader.setText(StringUtil.getString(R.string.clear_room));
					infoLevel.setVisibility(View.GONE);
					fightButton.setVisibility(View.INVISIBLE);
					infoSpeed.setVisibility(View.GONE);
					infoSpectral.setVisibility(View.GONE);
					infoPrize.setVisibility(View.GONE);
					infoType.setVisibility(View.GONE);
					mpBossLayout.setVisibility(View.GONE);
					infoEnemies.setVisibility(View.GONE);
					playerList.setVisibility(View.VISIBLE);
					refreshContributions();
				}
				else
				{
					if (selectedRoom.getChallenge().isGrandBoss())
					{
						infoHeader.setText(R.string.boss_room);
						infoHeader.setVisibility(View.VISIBLE);

						Drop dropParams = Drop.fromServer(selectedRoom.getChallenge().getAllLastBattleDrop());
						infoPrize.setText(Drop.describe(dropParams));
						infoPrize.setVisibility(View.VISIBLE);
					}
					else
					{
						infoHeader.setVisibility(View.GONE);
						infoPrize.setVisibility(View.GONE);
					}
					infoLevel.setVisibility(View.VISIBLE);
					infoLevel.setText(StringUtil.getStringInsertNumber(R.string.level_indicator, selectedRoom.getChallenge().getLevel()));

					refreshContributions();
					fightButton.setVisibility(View.VISIBLE);
					if (!selectedRoom.isAvailable())
					{
						fightButton.setText(StringUtil.getString(R.string.locked));
					}
					else
					{
						fightButton.setText(StringUtil.getString(R.string.play));
					}
					// The button is shown even while disabled; before the start time it is drawn
					// at 40% alpha.
					fightButton.setEnabled(fightEnabled);
					fightButton.setSwAlpha(fightEnabled ? 1.0f : 0.4f);
					
					infoSpeed.setVisibility(selectedRoom.getChallenge().isHasSpeed() ? View.VISIBLE : View.GONE);
					infoSpectral.setVisibility(selectedRoom.getChallenge().isHasSpectral() ? View.VISIBLE : View.GONE);
					infoType.setVisibility(View.GONE);
					// Raid rooms show the boss's element set and opponent type, and every other
					// type shows the number of enemies left.
					if (selectedRoom.getChallenge().getType() == SwServerMPChallenge.Type.RAID)
					{
						infoType.setText(StringUtil.getString(R.string.raid));
						mpBossLayout.setVisibility(View.VISIBLE);
						mpBossRps.setRps(ElementSet.fromBitmask(selectedRoom.getChallenge().getBoss().rps));
						mpBossType.setText(OpponentStats.fromCode(selectedRoom.getChallenge().getBoss().type).name());
						infoEnemies.setVisibility(View.GONE);
					}
					else
					{
						infoType.setText(StringUtil.getString(R.string.frenzy));
						mpBossLayout.setVisibility(View.GONE);
						infoEnemies.setVisibility(View.VISIBLE);
						infoEnemies.setText(StringUtil.getStringInsertNumber(R.string.n_enemies_left, selectedRoom.getChallenge().getRemainingEnemies()));
					}

					if (StringUtil.isRestrictedRegion() && floorPlan.isEditable())
					{
						// disableRoomEditing unchecks roomsButton before it calls refreshInfo
						// again, so that nested call skips this block; the editor controls are
						// then rebuilt for the new room and the button is checked again.
						if (roomsButton.isChecked())
						{
							disableRoomEditing();
							enableRoomEditing();
							roomsButton.setChecked(true);
						}
					}
					// This runs last and overrides the header and fight button set above, except
					// when an editable plan is open in the editor region.
					if (timeExpired && !(floorPlan.isEditable() && StringUtil.isRestrictedRegion()))
					{
						infoHeader.setText(R.string.challenge_time_has_completed);
						infoHeader.setVisibility(View.VISIBLE);
						fightButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * The list is rebuilt from the selected challenge each time, keeping only positive
	 * contributions; if selectedRoom is null the error is only logged.
	 */
	private void refreshContributions()
	{
		log.logError(selectedRoom,"tried to update player contribution list with no room selected?");
		playerList.setVisibility(View.VISIBLE);

		contributionAdapter.clear();
		for (SwMPRoomUpdate contribution : selectedRoom.getChallenge().getContributions())
		{
			if (contribution.contribution > 0)
			{
				contributionAdapter.add(contribution);
			}
		}
	}

	/**
	 * Updates for other floor plans are skipped, and rooms are matched by the base64 form of the
	 * quest id. refreshRooms runs once after the whole batch rather than once per change.
	 */
	final void applyRoomUpdates(Collection<SwMPRoomUpdate> changes)
	{	
		for (SwMPRoomUpdate change : changes)
		{
			if (change.floorPlanId.equals(floorPlan.getId()))
			{
				String qid = change.questId.toBase64();
				SwFloorPlan.Room room = floorPlan.findRoom(qid);
				if (change.roomIsComplete)
				{
					completedRooms.add(qid);
				}
				room.getChallenge().setIndividualContribution(change);
			}
		}
		refreshRooms();
	}

	/**
	 * Look for rooms that are complete but not marked complete
	 */
	public synchronized void refreshRooms()
	{
		if (floorPlan != null && floorView != null)
		{
			// This flag becomes true when any grand-boss room's challenge is complete, and it
			// replaces bossPresent once the loop ends.
			boolean bossStillPresent = false;
			for (SwFloorPlan.Room room : floorPlan.getRooms())
			{
				if (room.getChallenge().isComplete())
				{
					if (room.getChallenge().isGrandBoss())
					{
						bossStillPresent = true;
					}

					// Each room is completed once: the sound and the "clear room" message play
					// only the first time a complete challenge is found on a room not yet marked
					// complete, and the message is skipped for the boss room.
					if (!room.isComplete())
					{
						room.complete();
						SoundEffect.DROP_ITEM.play();
						if (!room.getChallenge().isGrandBoss())
						{
							showMessage(StringUtil.getString(R.string.clear_room),0xff83a607,4.0f,0.75f);
						}
					}
				}
			}
			bossPresent = bossStillPresent;

			// Door state is rebuilt after completions, because whether a door can open may depend
			// on which rooms are now complete.
			closeAllDoors();

			refreshInfo();
			floorView.postInvalidate();
		}
	}

	/**
	 * Resets selection and sets fightEnabled to true, timeExpired to false and bossPresent to
	 * false, then refreshRooms works out bossPresent again from the plan's rooms.
	 */
	final void setFloorPlan(SwFloorPlan floorPlan_)
	{
		log.debug("setFloorPlan ",floorPlan_);
		if (floorPlan != floorPlan_)
		{
			completedRooms = new HashSet<String>();
			floorPlan = floorPlan_;
		}
		floorView.setFloorPlan(floorPlan);

		selectedRoom = null;
		fightEnabled = true;
		timeExpired = false;
		bossPresent = false;
		refreshRooms();
		floorView.postInvalidate();

		// The editor radio buttons are looked up only here, so the else branch runs only when an
		// editor session was set up earlier; that is when viewButton is non-null.
		if (StringUtil.isRestrictedRegion() && floorPlan_.isEditable())
		{
			viewButton = (RadioButton)findViewById(R.id.multiroomEditorViewButton);
			doorsButton = (RadioButton)findViewById(R.id.multiroomEditorDoorsButton);
			roomsButton = (RadioButton)findViewById(R.id.multiroomEditorRoomsButton);
			viewButton.setVisibility(View.VISIBLE);
			doorsButton.setVisibility(View.VISIBLE);
			roomsButton.setVisibility(View.VISIBLE);

			viewButton.setOnClickListener(new RefreshLayoutListener(this));
			doorsButton.setOnClickListener(new ResetAndUncheckListener(this));
			roomsButton.setOnClickListener(new ClearAndUncheckListener(this));

			viewButton.setChecked(true);

			uploadButton = (SwButton)findViewById(R.id.multiroomEditorUploadButton);
			uploadButton.setVisibility(View.VISIBLE);
			uploadButton.setOnClickListener(new SendFeedbackListener(this,floorPlan_));
			
			editButton.setText("New");
		}
		else
		if (viewButton != null)
		{
			disableRoomEditing();
			disableDoorEditing();

			viewButton.setVisibility(View.GONE);
			doorsButton.setVisibility(View.GONE);
			roomsButton.setVisibility(View.GONE);
			uploadButton.setVisibility(View.GONE);
			editButton.setText("Edit");
		}
	}

	/**
	 * Each time the layout comes on screen it refreshes rooms, starts polling and looks up the
	 * hint view in the parent; hintView stays null until then, and setSelectedRoom depends on it.
	 */
	@Override
	protected void onVisibilityChanged(View changedView,int visibility)
	{
		log.debug("onVisibilityChanged ",visibility," isShown ",isShown());
		if (isShown())
		{
			refreshRooms();
			startRefreshTimer();
			if (StringUtil.enableTrace)
			{
				editButton.setVisibility(View.VISIBLE);
			}
			else
			{
				editButton.setVisibility(View.GONE);
			}

			log.logError(getParent(),"view parent of multiroom castle layout is null");
			View castleLayout =(View)getParent();
			log.logError(castleLayout,"view parent of multiroom castle layout is null after cast to view");
			hintView =(SwHintView)castleLayout.findViewById(R.id.hints);
			hintView.triggerHint(null,SwHint.challengeIntroHint);
		}
		else
		{
			stopRefreshTimer();
		}
	}

	
	/**
	 * The null check makes repeated calls harmless: the first task runs at once and then every
	 * 1000 ms, and only one polling thread is started per timer.
	 */
	private synchronized void startRefreshTimer()
	{
		if (refreshTimer ==null)
		{
			log.debug("startRefreshTimer");
			progressBar.setVisibility(View.GONE);
			refreshActive.set(true);
			refreshTimer =new Timer();
			refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(this),0,1*1000);
			refreshThread =new Thread(new PollWorker(this));
			refreshThread.start();
		}
		else
		{
			log.debug("startRefreshTimer timer already exists");
		}

	}


	final void refreshOnUiThread()
	{
		mapView.runOnUiThread(new ConnectionErrorRunnable(this));
	}


	/**
	 * Cancels the timer and clears both references, so a later startRefreshTimer creates a new
	 * timer and a new polling thread.
	 */
	final synchronized void stopRefreshTimer()
	{
		if (refreshTimer !=null)
		{
			refreshTimer.cancel();
			refreshThread =null;
		}
		refreshTimer = null;
	}

	/**
	 * Skipped until network time is known, since updateTimer reads the time's value field.
	 */
	final void postRefresh()
	{
		if (NtpClock.getNetworkTime()!=null)
		{
			SwMultiroomCastleLayout.this.post(new UpdateRunnable(this));
		}
	}

	public void onPause() {
		stopRefreshTimer();
	}

	/**
	 * Restarts polling only when the layout is actually on screen, which mirrors the check in
	 * onVisibilityChanged.
	 */
	public void onResume() {
		if (isShown()) {
			startRefreshTimer();
		}
	}

	/**
	 * Times are in milliseconds and are divided by 1000 for the countdown; for example, 90,000 ms
	 * before tStart gives 90 seconds "to start" and disables fighting.
	 */
	public void updateTimer(NetworkTime nt)
	{
		if (nt.value < floorPlan.getTStart())
		{
			String time = NtpClock.formatCountdown(true,true,true,(int) ((floorPlan.getTStart()-nt.value)/1000));
			headerTimer.setText(time+" to start");
			headerTimer.setTextColor(0xffb0b0b0);
			fightEnabled =false;
			timeExpired = false;
			showOverlay(time, 0xffffffff);
		}
		else if (nt.value < floorPlan.getEndTime())
		{
			headerTimer.setText(NtpClock.formatCountdown(true,true,false,(int) ((floorPlan.getEndTime()-nt.value)/1000)));
			headerTimer.setTextColor(0xffb0b0b0);
			fightEnabled =true;
			timeExpired = false;
			hideOverlay();
		}
		else
		{
			headerTimer.setText("0:00 left");
			headerTimer.setTextColor(0xffb0b0b0);
			timeExpired = true;
			showOverlay(StringUtil.getString(R.string.challenge_time_has_completed), 0xffc04040);
		}
	}

	/**
	 * Shows a fading message only when no persistent overlay is up, so a timer or win overlay is
	 * never covered.
	 */
	private void showMessage(String message, int color, float duration, float step)
	{
		if (!overlayShown)
		{
			overlayText.setText(message);
			overlayText.setTextColor(color);
			overlayText.fadeIn(duration, step);
		}
	}

	/**
	 * This overlay stays until hideOverlay runs, which happens only in the running window of
	 * updateTimer.
	 */
	private void showOverlay(String str, int color) {
		overlayShown = true;
		overlayText.setText(str);
		overlayText.setTextColor(color);
		overlayText.setVisibility(View.VISIBLE);

	}

	private void hideOverlay() {
		if (overlayShown) {
			overlayText.setVisibility(View.INVISIBLE);
			overlayShown = false;
		}
	}

	final void shareEvent()
	{
		String body = StringUtil.getStringInsertObject(R.string.share_event_text_X,floorPlan.getName());
		ShareHelper.shareEventTwitter(mapView, floorPlan, body);
	}

	final void disableDoorEditing()
	{
		doorsButton.setChecked(false);
		floorView.turnOffDoorEditing();
		closeAllDoors();
	}

	/**
	 * Every room is first made unavailable, and then each door is closed and tried again, so
	 * availability is worked out afresh from the current room state.
	 */
	public void closeAllDoors()
	{
		for (SwFloorPlan.Room room : floorPlan.getRooms()) {
			room.makeUnavailable();
		}
		for (SwFloorPlan.Door door : floorPlan.getDoors())
		{
			door.close();
			door.tryOpen();
		}
	}

	/**
	 * Guarded the same way as the editor setup in setFloorPlan; calling it outside that region
	 * throws.
	 */
	final void enableDoorEditing()
	{
		if (!StringUtil.isRestrictedRegion())
		{
			throw new IllegalStateException("MultiroomCastleLayout turnOnDoorEditing called without test phone");
		}
		floorView.turnOnDoorEditing();
	}

	/**
	 * Resets the modifier labels to their plain strings and hides the type label, then calls
	 * refreshInfo to put back the normal panel for the selected room.
	 */
	final void disableRoomEditing()
	{
		roomsButton.setChecked(false);

		infoLevel.setClickable(false);
		infoSpeed.setClickable(false);
		infoSpeed.setText(R.string.has_speed);
		infoSpectral.setClickable(false);
		infoSpectral.setText(R.string.has_spectral);
		infoType.setClickable(false);
		infoType.setVisibility(View.INVISIBLE);
		mpBossRps.setClickable(false);
		mpBossType.setClickable(false);
		infoEnemies.setClickable(false);

		refreshInfo();
	}

	/**
	 * Makes the info labels clickable so each one edits a property of the selected room; the
	 * labels show raw boolean values such as "Speed true".
	 */
	final void enableRoomEditing()
	{
		if (!StringUtil.isRestrictedRegion())
		{
			throw new IllegalStateException("MultiroomCastleLayout turnOnRoomEditing called without test phone");
		}
		infoLevel.setClickable(true);
		infoLevel.setOnClickListener(new StartChallengeListener(this));

		infoSpeed.setVisibility(View.VISIBLE);
		if (selectedRoom != null)
		{
			infoSpeed.setText("Speed " + selectedRoom.getChallenge().isHasSpeed());
		}

		// EDITOR  SPEED
		infoSpeed.setClickable(true);
		infoSpeed.setOnClickListener(new SpeedListener(this));

		// EDITOR SPECTRAL
		infoSpectral.setVisibility(View.VISIBLE);
		if (selectedRoom != null)
		{
			infoSpectral.setText("Spectral " + selectedRoom.getChallenge().isHasSpectral());
		}
		infoSpectral.setClickable(true);
		infoSpectral.setOnClickListener(new SpectralListener(this));

		// EDITOR CHALLENGE TYPE (RAID/FRENZY)
		infoType.setClickable(true);
		infoType.setVisibility(View.VISIBLE);
		infoType.setOnClickListener(new ToggleChallengeTypeListener(this));
		infoEnemies.setClickable(true);
		infoEnemies.setOnClickListener(new RoomActionListener(this));
	}
}

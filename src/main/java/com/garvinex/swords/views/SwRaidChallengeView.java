/*
 * An overlay panel that offers the player a raid boss fight. showRaid fills the headings, boss
 * info, health bar and energy picker from a RaidQuest and makes the panel visible; dismiss or
 * reset hide it again. While the panel is shown, a java.util.Timer runs a
 * SwRaidChallengeRefreshTask every second, and scheduleRefresh posts a
 * SwRaidChallengeUpdateRunnable to the UI thread. refresh recomputes the escape countdown, energy
 * readiness and boss hp. Button clicks reach the panel through listener objects built around it,
 * and the choice goes on to the SwRaidChallengeListener given to showRaid.
 */
package com.garvinex.swords.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garvinex.common.json.SwServerRaid;
import com.garvinex.swords.R;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.Timer;

import unnamed.CombatEnergy;
import unnamed.Logger;
import unnamed.NetworkTime;
import unnamed.NtpClock;
import unnamed.Opponent;
import unnamed.RaidQuest;
import unnamed.StringUtil;

public class SwRaidChallengeView extends LinearLayout
{
	private static final Logger log = new Logger(SwRaidChallengeView.class);
	
	private SwAutoScaleTextView headingText;
	private SwAutoScaleTextView subHeadingText;
	private SwImageButton infoButton;
	private SwAutoScaleTextView opponentInfoText;
	private SwRpsView opponentRps;
	private SwAutoScaleTextView escapeTimeText;
	private SwAutoScaleTextView energyText;
	private SwImageButton energyIncButton;
	private SwImageButton energyDecButton;
	private SwAutoScaleTextView levelBonusText;
		private SwAutoScaleTextView energyReadyText;
	private SwButton runAwayButton;
	private SwButton fightButton;
	private SwHealthBarView bossHpBar;

	RaidQuest raid;
	Activity activity;
	/**
	 * Set by showRaid and cleared by dismiss and reset; showRaid expects it to be null on entry,
	 * so one of those must run between two showRaid calls.
	 */
	SwRaidChallengeListener listener;
	/**
	 * The chosen energy, kept within 1 to 5 by setEnergy.
	 */
	int nEnergy;
	/**
	 * The raid's bonus count, which is subtracted from nEnergy for display.
	 */
	int baseEnergy;
	private boolean pending;
	/**
	 * Non-null only while the panel is shown and attached; it is changed only inside the
	 * synchronized startTimer and stopTimer.
	 */
	private Timer timer = null;
	
	public SwRaidChallengeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public SwRaidChallengeView(Context context)
	{
		super(context);
		init(context);
	}
	
	private void init(Context c)
	{
		LayoutInflater inflater = (LayoutInflater)c.getSystemService
			(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.raid_challenge_view, this);
		findViews();
		this.setBackgroundColor(0x80000000);
	}

	private void findViews()
	{
		// obscures everything below when shown
	    this.setClickable(true);
        headingText = (SwAutoScaleTextView)findViewById(R.id.raidHeading);
        subHeadingText = (SwAutoScaleTextView)findViewById(R.id.raidSubHeading);
        infoButton = (SwImageButton)findViewById(R.id.raidInfoButton);
        opponentInfoText = (SwAutoScaleTextView)findViewById(R.id.raidOpponentInfo);
        opponentRps = (SwRpsView)findViewById(R.id.raidOpponentRps);
        escapeTimeText = (SwAutoScaleTextView)findViewById(R.id.raidEscapeTime);
        energyText = (SwAutoScaleTextView)findViewById(R.id.raidNEnergy);
        energyIncButton = (SwImageButton)findViewById(R.id.raidEnergyIncButton);
        energyDecButton = (SwImageButton)findViewById(R.id.raidEnergyDecButton);
        levelBonusText = (SwAutoScaleTextView)findViewById(R.id.raidLevelBonus);
        energyReadyText = (SwAutoScaleTextView)findViewById(R.id.raidEnergyReady);
        runAwayButton = (SwButton)findViewById(R.id.raidRunAwayButton);
        fightButton = (SwButton)findViewById(R.id.raidFightButton);
        bossHpBar = (SwHealthBarView)findViewById(R.id.raidBossHpBar);
        
        infoButton.setVisibility(GONE);

        energyIncButton.setOnClickListener(new SwRaidEnergyIncrementListener(this));
        energyDecButton.setOnClickListener(new SwRaidEnergyDecrementListener(this));
        runAwayButton.setOnClickListener(new SwRaidCloseClickListener(this));
        fightButton.setOnClickListener(new SwRaidSpendEnergyClickListener(this));
	}
	
	/**
	 * Notifies the listener once and then drops it, so a second dismiss only hides the panel.
	 */
	final void dismiss()
	{
		if(listener != null) {
			listener.onDismiss();
			listener = null;
		}
		setVisibility(INVISIBLE);
	}
	
	/**
	 * Without a listener the panel is expected to be hidden already, since dismiss and reset both
	 * clear the listener; log.verify checks that.
	 */
	final void openStore()
	{
		if(listener != null) {
	        listener.onRaidSelected(CombatEnergy.getInstance());
		}
		else
		{
			log.warn("openStore with null listener, ignored");
			log.verify(getVisibility() == INVISIBLE,
			        "openStore with null listener but visibility ", this.getVisibility());
		}
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

    public void reset()
    {
        this.setVisibility(INVISIBLE);
        raid = null;
        listener = null;
    }
    
	/**
	 * Requires network time, an activity set through setActivity, and no listener left over from a
	 * previous raid; the logger's assertions check these before any state changes.
	 */
	public void showRaid(RaidQuest raid, SwRaidChallengeListener listener) {
		log.assertTrue(NtpClock.hasNetworkTime(), 
				"setRaid without NTP");
		log.assertNull(this.listener,
				"showRaid will overwrite non-null listener");
		log.assertNotNull(activity,
				"activity not set");
		
		log.debug("showRaid ", raid);
		
		this.raid = raid;
		// A PENDING raid has not started, so the panel offers to start it, shows the sub-heading
		// and hides the boss bar; otherwise it offers to join.
		this.pending = raid.getRaidState() == SwServerRaid.State.PENDING;
		this.listener = listener;
		this.baseEnergy = raid.getBonusCount();
		headingText.setText(pending ? R.string.raid_heading_challenge : R.string.raid_heading_join);
		subHeadingText.setVisibility(pending ? VISIBLE : GONE);
		
		if(pending) {
			bossHpBar.setVisibility(View.GONE);
		}
		else {
			int maxHp = raid.getBoss().getMaxHp();
			int currentHp = raid.getRoomBossHp();
			// A value of -1 means no hp is known for the room, so the bar stays hidden and refresh
			// will not update it.
			if(currentHp != -1) {
				bossHpBar.setHpAndMax(currentHp, maxHp);
				bossHpBar.setVisibility(View.VISIBLE);
			}
			else {
				bossHpBar.setVisibility(View.GONE);
			}
		}
		
		Opponent opp = raid.getBoss();		
		String oppInfo = StringUtil.getStringInsertStringString(
				R.string.opponent_info_X_X,
				opp.getDisplayName(),
				StringUtil.formatInt(opp.level));
		opponentInfoText.setText(oppInfo);
		opponentRps.setRps(opp.rune);
		
    	// Each showing resets the picker to the minimum of 1.
    	setEnergy(1);
        fightButton.setText(pending ? R.string.start_raid : R.string.join_raid);
    
        // refresh fills in the countdown and energy texts before the panel becomes visible.
        refresh();

		this.setVisibility(VISIBLE);
	}

	final void refresh()
	{
        NetworkTime now = NtpClock.getNetworkTime();
        // The field is read once into a local, so every check and use below sees the same raid
        // even if reset clears the field meanwhile.
        RaidQuest raid = this.raid;
        long endTime = raid != null ? raid.getEndTime() : 0;
        // If network time is missing, or the end time is 0, the countdown is left empty.
        if(now != null && raid != null && endTime != 0)
        {
            String endString = NtpClock.formatDuration(raid.computeSecondsRemaining(now), 2);
            escapeTimeText.setText(StringUtil.getStringInsertObject(R.string.escape_in_X, endString));
        }
        else
        {
            escapeTimeText.setText("");
        }
        
        
        CombatEnergy energy = CombatEnergy.getInstance();
        int cur = energy.getNUnusedAt(now);
        int secondsTillNext = energy.getSecondsToNext(now);
        // A result of -1 from getSecondsToNext selects the plain ready text; any other value is
        // added to the text as an approximate wait until the next unit.
        String energyReady = (secondsTillNext == -1) ? 
                StringUtil.getStringInsertNumber(R.string.X_energy_ready, cur) :
                StringUtil.getStringInsertStringString(R.string.X_energy_ready_more_X, StringUtil.formatInt(cur), NtpClock.formatApproxDuration(secondsTillNext, true));
        energyReadyText.setText(energyReady);

        // Only a bar that showRaid made visible is updated, so a hidden bar is never revealed
        // here.
        if (raid != null && bossHpBar.getVisibility() == VISIBLE)
        {
            int currentHp = raid.getRoomBossHp();
            
            bossHpBar.updateHp(currentHp);
        }
	}

	/**
	 * Clamps the value to 1..5 (7 becomes 5, 0 becomes 1) and disables whichever button would
	 * leave that range. The shown count is nEnergy minus baseEnergy, so with baseEnergy 1 and
	 * nEnergy 3 it reads 2.
	 */
	final void setEnergy(int newEnergy)
	{
		if(newEnergy < 1) newEnergy = 1;
		if(newEnergy > 5) newEnergy = 5;
		this.nEnergy = newEnergy;
			
		energyText.setText(StringUtil.formatInt(nEnergy - baseEnergy));
		energyDecButton.setEnabled(newEnergy > 1);
		energyIncButton.setEnabled(newEnergy < 5);
		// A level bonus of 0 or less shows the none string.
		int bonus = RaidQuest.getLevelBonus(nEnergy);
		if(bonus > 0)
			levelBonusText.setText(StringUtil.getStringInsertNumber(R.string.X_level_bonus, bonus));
		else
			levelBonusText.setText(R.string.none);
	}

    @Override
    protected void onVisibilityChanged(View changedView, int newVisibility)
    {
        // isShown also checks ancestor views, so the timer runs only while the panel is actually
        // on screen.
        if(this.isShown())
            startTimer();
        else
            stopTimer();
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(this.isShown())
            startTimer();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        stopTimer();
        super.onDetachedFromWindow();
    }

    /**
     * The task fires at once and then every 1000 ms on the Timer's own background thread; the null
     * check keeps a second call from starting another timer.
     */
    private synchronized void startTimer()
    {
        if(timer == null)
        {
            timer = new Timer();
            
            timer.scheduleAtFixedRate(
                    new SwRaidChallengeRefreshTask(this),
                    0, 1000);
        }
    }

    /**
     * A cancelled Timer cannot be reused, so the field is cleared and the next startTimer call
     * builds a new one.
     */
    private synchronized void stopTimer()
    {
        if(timer != null) timer.cancel();
        timer = null;
    }

    /**
     * post queues the runnable on the view's UI thread, the thread where its child views may be
     * changed.
     */
    final void scheduleRefresh()
    {
        post(new SwRaidChallengeUpdateRunnable(this));
    }

}

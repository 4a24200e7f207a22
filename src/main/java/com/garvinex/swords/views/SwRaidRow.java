/*
 * Shows one raid as a table row with boss level, boss name, rune icons, scout name, player count
 * and time left, or, after setHeaderMode, the column titles in white on a header background.
 * setRaid fills every field and then calls updatePlayerCount and updateTimer, which can be called
 * again later to refresh the row. updateTimer reads the raidWon flag that updatePlayerCount sets,
 * so the count must be refreshed before the timer. The mode and oddRow fields together choose the
 * background in updateBackground.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.Logger;
import unnamed.NetworkTime;
import unnamed.NtpClock;
import unnamed.Opponent;
import unnamed.RaidQuest;
import unnamed.StringUtil;

/*
CLASS: SwRaidRow

DESCRIPTION:
SwRaidRow is a view for a single raid in SwRaidListView.
 */
public class SwRaidRow extends LinearLayout
{
    private static Logger log = new Logger(SwRaidRow.class) ;

    /**
     * Shared by every header row; setHeaderMode applies it to the scout column only.
     */
    private static final AutoScaleParams headerAutoscale = new AutoScaleParams(0.05f, 0.0f) ;

    private int rowIndex ;
    /**
     * Rows start in NORMAL mode; setHeaderMode is the only switch to HEADER, and nothing here
     * switches back.
     */
    private SwPlayerListRowType mode = SwPlayerListRowType.NORMAL ;
    private boolean oddRow = true ;

    private SwAutoScaleTextView levelText ;
    private SwRpsView rpsView ;
    private SwAutoScaleTextView bossText ;
    private SwAutoScaleTextView scoutText ;
    private SwAutoScaleTextView playersText ;
    private SwAutoScaleTextView timeText ;

    private SwRaidListView raidList ;
    private RaidQuest raid ;

    /**
     * Cached by updatePlayerCount from raid.isFinished() and read by updateTimer.
     */
    private boolean raidWon ;


    public SwRaidRow(Context context) {
        super(context);
        initView(context) ;
    }

    public SwRaidRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context) ;
    }


    private void initView(Context context) {
        SwApplication.initEditMode(this) ;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view with the root attached puts the layout's children directly
        // under this LinearLayout, so the findViewById lookups below can resolve them.
        inflater.inflate(R.layout.raid_row_layout, this);
        levelText = (SwAutoScaleTextView)findViewById(R.id.raidLevel) ;
        rpsView = (SwRpsView)findViewById(R.id.raidRps) ;
        bossText = (SwAutoScaleTextView)findViewById(R.id.raidBoss) ;
        scoutText = (SwAutoScaleTextView)findViewById(R.id.raidScout) ;
        playersText = (SwAutoScaleTextView)findViewById(R.id.raidNPlayers) ;
        timeText = (SwAutoScaleTextView)findViewById(R.id.raidTRemaining) ;
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    public void setHeaderMode()
    {
        mode = SwPlayerListRowType.HEADER ;
        levelText.setText(R.string.player_list_level);
        // GONE rather than INVISIBLE, so the rune column takes no space in the header.
        rpsView.setVisibility(GONE) ;
        bossText.setText(R.string.raid_list_boss) ;
        scoutText.setText(R.string.raid_list_scout) ;
        playersText.setText(R.string.raid_list_n_players) ;
        timeText.setText(R.string.raid_list_t_remaining) ;

        levelText.setTextColor(Color.WHITE) ;
        bossText.setTextColor(Color.WHITE) ;
        scoutText.setTextColor(Color.WHITE) ;
        playersText.setTextColor(Color.WHITE) ;
        timeText.setTextColor(Color.WHITE) ;

        scoutText.setAutoscale(headerAutoscale) ;
        scoutText.setTypeface(scoutText.getTypeface(), Typeface.BOLD);
        updateBackground();
    }

    private void updateBackground()
    {
        // HEADER wraps a gradient drawable in a WindowFrameDrawable, while NORMAL uses a flat
        // translucent black whose alpha depends on row parity.
        switch (mode) {
            case HEADER:
                Drawable background = getResources().getDrawable(R.drawable.gradient_blue_header_row);
                WindowFrameDrawable frame = new WindowFrameDrawable(false, 8, false) ;
                frame.setContent(background) ;
                setBackgroundDrawable(frame);
                break;
            case NORMAL:
                setBackgroundColor(oddRow ? 0x60000000 : 0xA0000000) ;
                break;
            default:
                log.error("TODO ", mode);
        }
    }

    public void setRowIndex(int rowIndex)
    {
        this.rowIndex = rowIndex ;
        // Only the lowest bit matters: index 3 gives oddRow true and background 0x60000000, and
        // index 4 gives false and the more opaque 0xA0000000.
        this.oddRow = (rowIndex & 0x01) != 0 ;
        updateBackground() ;
    }

    public void setRaid(SwRaidListView raidList, NetworkTime now, RaidQuest raid)
    {
        // Header rows hold column titles, so filling one with raid data is reported through the
        // assert.
        log.assertTrue(mode == SwPlayerListRowType.NORMAL, "setRaid for mode ", mode) ;

        this.raidList = raidList ;
        this.raid = raid ;
        Opponent boss = raid.getBoss() ;
        levelText.setText(StringUtil.formatInt(boss.level));
        // A boss reported as too weak gets the reddish color instead of the normal grey.
        levelText.setTextColor(raid.isBossTooWeak() ? 0xFFC04040 : 0xFFB0B0B0) ;
        bossText.setText(boss.getDisplayName());
        rpsView.setRps(boss.rune);

        SwServerUser scoutUser = raid.getScoutUser() ;
        // A raid without a scout leaves the column empty instead of dereferencing a null user.
        scoutText.setText(scoutUser != null ? raid.getScoutUser().getDisplayName() : "");
        updatePlayerCount();
        updateTimer(now) ;
    }

    public RaidQuest getRaid()
    {
        return raid ;
    }

    public void updatePlayerCount()
    {
        // A full raid shows the full label; otherwise the row shows count over maximum, so 3 and 5
        // give "3/5".
        playersText.setText(raid.isFull() ? StringUtil.getString(R.string.raid_list_full) : StringUtil.formatInt(raid.getPlayerCount()) + "/" + StringUtil.formatInt(raid.getMaxPlayers()));
        raidWon = raid.isFinished() ;
    }

    public void updateTimer(NetworkTime now)
    {
        // Once the raid is finished, the won label replaces the countdown and the end time is no
        // longer read.
        if (raidWon) {
            timeText.setText(R.string.raid_list_won) ;
            timeText.setTextColor(0xFFB0B0B0) ;
        } else {
            // The difference is divided by 1000 and truncated to int, so an end of 125000 and a
            // now of 5000 give 120; a null now yields 0.
            final int tRemain = (now != null ? (int) ((raid.getEndTime() - now.value) / 1000) : 0);
            // Past-due times clamp to 0, which also selects the reddish color below, so an expired
            // or unknown time stands out.
            final int tRemain1 = (tRemain >= 0 ? tRemain : 0);

            String timeString = NtpClock.formatApproxDuration(tRemain1, false);
            timeText.setText(timeString);
            timeText.setTextColor(tRemain1 > 0 ? 0xFFB0B0B0 : 0xFFC04040);
        }
    }
}

package com.garvinex.swords.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.MessageFilter;
import unnamed.Logger;
import unnamed.StringUtil;
import unnamed.RankedScore;
import unnamed.ScalingUtil;

/**
 * View for one row of the leaderboard. Each row has the player's rank, screen name, xp, and
 * number of victories or level.
 */
public class SwLeaderboardRow extends LinearLayout {
	//Standard initialization
    static private Logger log = new Logger(SwLeaderboardRow.class);
    //Various UI components making up the row
    private SwAutoScaleTextView rankText;
    private SwAutoScaleTextView screenNameText;
    private SwAutoScaleTextView xpText;
    private SwAutoScaleTextView victoriesText;
    //Keep track of polarity to calculate background color for alternating rows
    private boolean alternateRow = true;
    //Data for the player of this row
    private RankedScore playerData;
    private int rowIndex;
    //Whether this row is the header row, the current player's row, or anyone else's
    private RowType mode = RowType.NORMAL;


    public SwLeaderboardRow(Context context) {
        super(context);

        initViews(context);
    }

    public SwLeaderboardRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
    	SwApplication.initEditMode(this);

        //Read layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.leaderboard_row_layout, this);

        rankText = (SwAutoScaleTextView) findViewById(R.id.playerRank);
        screenNameText = (SwAutoScaleTextView) findViewById(R.id.playerScreenName);
        xpText = (SwAutoScaleTextView) findViewById(R.id.playerXp);
        victoriesText = (SwAutoScaleTextView) findViewById(R.id.playerNVictories);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Set whether this row is a normal row, the header row with column labels, or the row
     * for the current player.
     */
    public void setMode(RowType mode, LeaderboardType board) {
        // Only HEADER rewrites the cell texts. ME changes just the rank color, and NORMAL changes
        // nothing. Colors set here stay on the row until setPlayerData or a later setMode
        // overwrites them.
        this.mode = mode;
        switch (mode) {
        case NORMAL: {
            break;
        }
        case HEADER: {
            rankText.setText(R.string.player_list_rank);
            screenNameText.setText(R.string.player_list_player);
            xpText.setText(R.string.player_list_xp);
            // The all-time board ranks by max xp, so its second column shows the level. Weekly
            // boards show victories there.
            victoriesText.setText(
            		board == LeaderboardType.ALL_TIME_MAX_XP ? 
            				R.string.player_list_level : R.string.player_list_nvictories);
            // Runs before the rank and name colors, which take the same opaque white directly.
            setColumnHighlight(board, 0xFFFFFFFF);
            
            rankText.setTextColor(0xFFFFFFFF);
            screenNameText.setTextColor(0xFFFFFFFF);
            break;
        }
        case ME:
            rankText.setTextColor(0xFFFFFFFF);
            break;
        default:
            log.error("TODO ", mode);
            break;
        }
        // The background depends on the mode, so it is rebuilt after every mode change.
        updateBackground();
    }

    /**
     * Set the background for the current mode; normal rows alternate between two shades.
     */
    private void updateBackground() {
        switch (mode) {
        case NORMAL:
            // Both shades are black and differ only in alpha, so odd and even rows are
            // distinguishable over the parent.
            setBackgroundColor(alternateRow ? 0x60000000 : 0xa0000000);
            break;
        case HEADER: {
            Resources resources = getResources();
            Drawable drawable = resources.getDrawable(R.drawable.gradient_blue_spinner_item_background);
            WindowFrameDrawable frameDrawable = new WindowFrameDrawable(false, 8, false);
            frameDrawable.setContent(drawable);
            setBackgroundDrawable(frameDrawable);
            break;
        }
        case ME:
            // Unlike HEADER, the ME frame gets no gradient content.
            setBackgroundDrawable(new WindowFrameDrawable(false, 8, false));
            break;
        default:
            log.error("TODO ", mode);
            break;
        }
    }
    
    public void setRowIndex(int index) {
    	rowIndex = index;
        // Odd indices set alternateRow. For example, index 3 gives true and the 0x60 shade, while
        // index 4 gives false and 0xa0. Until this is first called, alternateRow is true.
        alternateRow = ((index & 0x01) != 0);
        updateBackground();
    }
    
    /**
     * Set the data for this row from the given leaderboard type and player ranking.
     * @param type Either WEEKLY_XP_EARNED, WEEKLY_N_VICTORIES, or ALL_TIME_MAX_XP
     */
    public void setPlayerData(LeaderboardType type, RankedScore playerRanking) {
        playerData = playerRanking;
        // Rank 0 marks a score with no rank, such as the local score built in
        // SwLeaderboardView.drawLeaderboard. It shows the "me" label for the current account and a
        // blank otherwise.
        if (playerRanking.rank == 0) {
            rankText.setText(MessageFilter.isCurrentAccountId(playerRanking.scores.accountId) ? R.string.player_list_me : R.string.blank);
        } else {
        	rankText.setText(StringUtil.formatInt(playerRanking.rank));
        }
        screenNameText.setText(playerRanking.scores.screenName);
        // Hidden scores get a green name; all others get a tan one.
        screenNameText.setTextColor(playerRanking.scores.hidden ? 0xFF00FF00 : 0xFFF8DA9E);
        
        if (type == LeaderboardType.ALL_TIME_MAX_XP) {
            // The long score is narrowed to int before formatting and the level lookup.
            int playerXp = (int) playerRanking.scores.allTimeMaxXp;
            xpText.setText(StringUtil.formatInt(playerXp));
            
            int playerLevel = ScalingUtil.getLevelForXp(playerXp);
            victoriesText.setText(StringUtil.getStringInsertNumber(R.string.l_X, playerLevel));
        } else {
        	// The "+" shows that weekly xp is an amount gained during the week.
        	xpText.setText("+"+StringUtil.formatNumber(playerRanking.scores.weeklyXpEarned));

        	// Zero or fewer victories are shown as "-" rather than a number.
        	victoriesText.setText(playerRanking.scores.weeklyNVictories > 0 ? 
        			StringUtil.formatNumber(playerRanking.scores.weeklyNVictories) : "-");
        }
        
        // Data rows always draw both score columns in grey, replacing any color set by
        // setColumnHighlight.
        xpText.setTextColor(0xFFB0B0B0);
        victoriesText.setTextColor(0xFFB0B0B0);
    }
    
    /**Color the sorted column's text in the given color and dim the other column. */
	private void setColumnHighlight(LeaderboardType type, int color) {
		// Both columns on the all-time board come from max xp, so both are highlighted. Weekly
		// boards dim the column that the board is not sorted by.
		switch (type) {
		case ALL_TIME_MAX_XP: 
            xpText.setTextColor(color);
            victoriesText.setTextColor(color);
			break;
		case WEEKLY_XP_EARNED:
            xpText.setTextColor(color);
            victoriesText.setTextColor(0xFF707070);
			break;
		case WEEKLY_N_VICTORIES:
            xpText.setTextColor(0xFF707070);
            victoriesText.setTextColor(color);
			break;
		default: 
			log.error("TODO setColumnHighlight ", type);
			break;
		}
	}

	/**Return the player data shown in this row.*/
	public RankedScore getPlayerData() {
		return playerData;
	}
    
}

/*
 * A LinearLayout row of a player list that inflates player_row_layout and fills its seven child
 * views either with column headings or with one player's rank, name, elements, weapon level, hits,
 * blocks and damage. setMode sets the row's role, and together with setRowIndex it drives the
 * background. updateTexts and updateStats repaint the cells from the stored SwRaidPlayerEntry.
 * setPlayerData must run before updateStats, because updateStats reads the entry without a null
 * check. A click on the row goes to a SwPlayerRowClickListener built around this row, which can
 * read the entry back through getPlayerData.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.ElementSet;
import unnamed.Logger;
import unnamed.MessageFilter;
import unnamed.StringUtil;

public class SwPlayerRow extends LinearLayout
{
    private static Logger log = new Logger(SwPlayerRow.class);
    
    /**
     * Starts true so a NORMAL row has a background before setRowIndex runs; setRowIndex then sets
     * it from the lowest bit of the index.
     */
    private boolean evenRow = true;
    /**
     * Defaults to NORMAL and is changed only by setMode; both updateTexts and updateBackground
     * branch on it.
     */
    private SwPlayerRole mode = SwPlayerRole.NORMAL;
    
    private int rowIndex;
    private SwRaidPlayerEntry playerData;
    /**
     * Passed to rpsView together with the player's own elements whenever battle data exists.
     */
    private ElementSet localRps;
    
    private SwAutoScaleTextView rankText;
    private SwAutoScaleTextView screenNameText;
    private SwRpsView rpsView;
    private SwAutoScaleTextView hitsText;
    private SwAutoScaleTextView blocksText;
    private SwAutoScaleTextView damageText;
    private SwAutoScaleTextView levelText;

    public SwPlayerRow(Context context)
    {
        super(context);
        init(context);
    }
    
    public SwPlayerRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public SwRaidPlayerEntry getPlayerData()
    {
        return playerData;
    }

    private void init(Context context)
    {
        SwApplication.initEditMode(this);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this row as the root puts the layout's views directly under the row, so
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.player_row_layout, this);
        
        rankText = (SwAutoScaleTextView) findViewById(R.id.playerRank);
        
        screenNameText = (SwAutoScaleTextView) findViewById(R.id.playerScreenName);
        rpsView = (SwRpsView) findViewById(R.id.playerRps);
        levelText = (SwAutoScaleTextView) findViewById(R.id.playerLevel);
        hitsText = (SwAutoScaleTextView) findViewById(R.id.playerHits);
        blocksText = (SwAutoScaleTextView) findViewById(R.id.playerBlocks);
        damageText = (SwAutoScaleTextView) findViewById(R.id.playerDamage);
        
        setClickable(true);
        setOnClickListener(new SwPlayerRowClickListener(this));
    }
    
    @Override
    protected void onFinishInflate()
    {
    	super.onFinishInflate();
    }

    /**
     * Texts, colours and visibility set in each case stay until a later call overwrites them; for
     * example, HEADER leaves the rps view GONE, and MVP, SCOUT and ME recolour only the rank text.
     */
    public void setMode(SwPlayerRole m)
    {
        mode = m;
        
        switch (mode)
        {
        case HEADER:
            screenNameText.setText(R.string.player_list_player);
            levelText.setText(R.string.player_list_level);
            hitsText.setText(R.string.player_list_hits);
            blocksText.setText(R.string.player_list_blocks);
            damageText.setText(R.string.player_list_damage);
            rankText.setTextColor(Color.WHITE);
            rpsView.setVisibility(View.GONE);
            screenNameText.setTextColor(Color.WHITE);
            levelText.setTextColor(Color.WHITE);
            hitsText.setTextColor(Color.WHITE);
            blocksText.setTextColor(Color.WHITE);
            damageText.setTextColor(Color.WHITE);
            break;
            
        case MVP:
        case SCOUT:
        case ME:
            rankText.setTextColor(Color.WHITE);
            break;
            
        case NORMAL:
            break;
            
        default:
            log.error("TODO ", mode);
        }

        // updateTexts runs after the switch, so its NORMAL branch can replace colours set above
        // with its own greys.
        updateTexts();
        updateBackground();
    }

    /**
     * Header rows place the blue gradient inside a WindowFrameDrawable, MVP, SCOUT and ME rows get
     * the frame alone, and NORMAL rows get a plain fill chosen by evenRow.
     */
    private void updateBackground()
    {
        switch (mode)
        {
        case HEADER:
            Drawable gradient = getResources().getDrawable(R.drawable.gradient_blue_header_row);
            WindowFrameDrawable headerFrame = new WindowFrameDrawable(false, 0x08, false);
            headerFrame.setContent(gradient);
            setBackgroundDrawable(headerFrame);
            break;
            
        case MVP:
        case SCOUT:
        case ME:
            setBackgroundDrawable(new WindowFrameDrawable(false, 0x08, false));
            break;
            
        case NORMAL:
            // These are black at alpha 0x60 and 0xa0, so alternating rows differ only in how dark
            // they are.
            setBackgroundColor(evenRow ? 0x60000000 : 0xa0000000);
            break;
            
        default:
            log.error("TODO ", mode);
        }
    }

    /**
     * Of all the branches, only NORMAL reads playerData, and it accepts null: the rank falls back
     * to 0, which is shown as "-", and the flag falls back to false.
     */
    private void updateTexts()
    {
        switch (mode)
        {
        case HEADER:
            rankText.setText(R.string.player_list_rank);
            break;
            
        case MVP:
            rankText.setText(R.string.player_list_mvp);
            break;

        case SCOUT:
            rankText.setText(R.string.player_list_scout);
            break;

        case ME:
            rankText.setText(R.string.player_list_me);
            break;

        case NORMAL:
            // The name takes the highlight colour when MessageFilter.isCurrent accepts the entry's
            // user.
            boolean isMe = playerData != null && MessageFilter.isCurrent(playerData.user);
            
            rankText.setTextColor(0xFFB0B0B0);
            screenNameText.setTextColor(isMe ? 0xFFF8DA9E : 0xFFB0B0B0);
            levelText.setTextColor(0xFFB0B0B0);
            hitsText.setTextColor(0xFFB0B0B0);
            
            int rank = playerData != null ? playerData.getRank() : 0;
            boolean isFlagged = playerData != null ? playerData.isFlagged() : false;
            
            rankText.setText(rank != 0 ? StringUtil.formatInt(rank) : "-");

            Typeface def = SwApplication.getDefaultFont();
            
            // Only the rank-1 player gets damage in the highlight colour and bold; rank 2, for
            // example, stays grey at normal weight.
            damageText.setTextColor(rank == 1 ? 0xFFF8DA9E : 0xFFB0B0B0);
            damageText.setTypeface(def, rank == 1 ? Typeface.BOLD : Typeface.NORMAL);
            
            // Flagged players get their blocks count highlighted and bold.
            blocksText.setTextColor(isFlagged ? 0xFFF8DA9E : 0xFFB0B0B0);
            blocksText.setTypeface(def, isFlagged ? Typeface.BOLD: Typeface.NORMAL );
            break;

        default:
            log.error("TODO ", mode);
        }
    }

    /**
     * Index 0 gives evenRow false and the 0xa0000000 fill, and index 1 gives true and 0x60000000,
     * so adjacent rows alternate.
     */
    public void setRowIndex(int i)
    {
        rowIndex = i;
        evenRow = (rowIndex & 1) != 0;
        updateBackground();
    }

    /**
     * playerData must be non-null because its isLocal and user fields are read at once; local
     * entries show the screen name inserted into the player_list_scout_name_X string.
     */
    public void setPlayerData(SwRaidPlayerEntry playerData, ElementSet localRps)
    {
        this.playerData = playerData;
        this.localRps = localRps;

        String screenName = playerData.isLocal ?
                StringUtil.getStringInsertObject(R.string.player_list_scout_name_X,
                        playerData.user.getScreenName()) :
                playerData.user.getScreenName();
        screenNameText.setText(screenName);
        updateStats();
    }
    
    /**
     * Restyles the rank cells first, then the battle columns; without battle data every counter
     * shows a formatted 0 and the rps view is cleared.
     */
    public void updateStats()
    {
        updateTexts();
        
        SwPlayerBattleData battleData = playerData.getBattleData();
        if (battleData != null)
        {
            // attackerRps is a bitmask, converted to an ElementSet before the view compares it
            // with localRps.
            rpsView.setRps(ElementSet.fromBitmask(battleData.attackerRps), localRps);
            // A weapon level of 0 is shown as an empty cell rather than "0".
            if(battleData.attackerWeaponLevel!= 0)
            {
                levelText.setText(StringUtil.formatInt(battleData.attackerWeaponLevel));
            }
            else
            {
                levelText.setText("");
            }
            hitsText.setText(StringUtil.formatInt(battleData.nHits));
            blocksText.setText(StringUtil.formatInt(battleData.nBlocks));
            damageText.setText(StringUtil.formatInt(battleData.totalDamage));
        }
        else
        {
            rpsView.setRps(ElementSet.empty(), null);
            levelText.setText("");
            hitsText.setText(StringUtil.formatInt(0));
            blocksText.setText(StringUtil.formatInt(0));
            damageText.setText(StringUtil.formatInt(0));
        }
    }
}

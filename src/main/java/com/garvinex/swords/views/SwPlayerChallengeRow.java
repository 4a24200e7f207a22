/*
 * Shows one player's row in a challenge player list: a name and a contribution number, styled by a
 * mode that selects header, current-player or normal looks. setMode writes header labels from the
 * challenge type, then refreshes text colours and background. setRowIndex alternates the normal
 * background, and setPlayerData fills in the name and contribution and recolours the name when the
 * row belongs to the current user.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwServerMPChallenge.Type;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.Logger;
import unnamed.MessageFilter;
import unnamed.StringUtil;

/** 
 * the layout for a the line item in the player list when we're battling a challenge 
 */
public class SwPlayerChallengeRow extends LinearLayout 
{
  private static Logger log = new Logger(SwPlayerChallengeRow.class);
  private SwAutoScaleTextView nameView;
  private SwAutoScaleTextView contributionView;
  private SwMPRoomUpdate playerData;
  /**
   * Starts true, so a row never given an index uses the lighter background.
   */
  private boolean oddRow = true; 
  private SwPlayerRowType mode = SwPlayerRowType.NORMAL;
  /**
   * Challenge type, fixed at construction; only header rows read it, to pick the contribution
   * label.
   */
  private Type type;
  
  public SwPlayerChallengeRow(Context context, Type type)
  {
    super(context);
    this.type = type;
    init(context);
  }
  
  public SwMPRoomUpdate getPlayerData()
  {
    return playerData;
  }
  
  private void init(Context context)
  {
    SwApplication.initEditMode(this);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    // Inflates the row's child layout into this row, so the two text views can be looked up right
    // after.
    inflater.inflate(R.layout.player_row_challenge_layout, this);
    this.nameView = (SwAutoScaleTextView) findViewById(R.id.playerScreenName);
    this.contributionView = (SwAutoScaleTextView) findViewById(R.id.playerContribution);
    setClickable(true);
    setOnClickListener(new SwPlayerChallengeRowClickListener(this)); 
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
  }
  
  public void setMode(SwPlayerRowType mode)
  {
    this.mode = mode;
    
    switch(mode) 
    {
      case HEADER:
        this.nameView.setText(R.string.player_list_player);
        // FRENZY and RAID both show the damage label; any other type logs a warning and falls back
        // to a literal label.
        if (this.type == Type.FRENZY)
          this.contributionView.setText(R.string.player_list_damage);
        else if (this.type == Type.RAID)
          this.contributionView.setText(R.string.player_list_damage);
        else {
          log.warn("unknown challenge type in SwPlayerChallengeRow: ", this.type);
          this.contributionView.setText("Contribution");
        }
        this.nameView.setTextColor(Color.WHITE);
        this.contributionView.setTextColor(Color.WHITE);
        break;
      case ME:
      case NORMAL:
        //handled below
        break;
      default:
        log.error("TODO ", mode);
    }
    // Runs for every mode, so a row switched back to NORMAL gets its grey colours and striped
    // background again.
    updateTextColors();
    updateBackground();
  }
  
  private void updateBackground()
  {
    switch(mode) 
    {
      case HEADER:
      {
          Drawable icon = getResources().getDrawable(R.drawable.gradient_blue_header_row);
          WindowFrameDrawable gradient = new WindowFrameDrawable(false, 8, false);
          gradient.setContent(icon);
          setBackgroundDrawable(gradient);
      }
        break;
      case ME:
          // The current player's row gets the frame drawable with no content set.
          WindowFrameDrawable gradient = new WindowFrameDrawable(false, 8, false);
          setBackgroundDrawable(gradient);
        break;
      case NORMAL:
        // Odd rows use the lighter 0x60 alpha black, even rows the darker 0xA0.
        int desiredColor = 0x60000000;
        if(oddRow)
          setBackgroundColor(desiredColor);
        else
          setBackgroundColor(0xA0000000);
        break;
      default:
        log.error("TODO ", mode);
    }
  }
  
  private void updateTextColors()
  {
    boolean isCurrentUser = false;
    // Only NORMAL rows are recoloured here; header and ME rows keep colours set elsewhere.
    switch(mode)
    {
      case HEADER:
      case ME:
        break;
      case NORMAL:
        if(playerData != null) {
          // The current user is matched by account id and screen name through the message filter's
          // user lookup; without player data the row is treated as another player.
          isCurrentUser = MessageFilter.isCurrent(MessageFilter.findOrCreateUser(playerData.accountId, playerData.screenName));
        }
        if(isCurrentUser)
          this.nameView.setTextColor(0xFFF8DA9E);
        else
          this.nameView.setTextColor(0xFFB0B0B0);
        this.contributionView.setTextColor(0xFFB0B0B0);
        break;
      default:
        log.error("TODO ", mode);
    }
  }

  public void setRowIndex(int rowIndex)
  {
    // Tests the lowest bit, so index 0 is even and 3 is odd; negative odd indexes also come out
    // odd.
    this.oddRow = ((rowIndex & 1) != 0); 
    updateBackground();
  }
  
  public void setPlayerData(SwMPRoomUpdate playerData)
  {
    this.playerData = playerData;
    // playerData is dereferenced here, so it must not be null.
    final String name = playerData.screenName;
    this.nameView.setText(name);
    updateContribution();
  }
  
  public void updateContribution()
  {
    // Colours are refreshed first because new player data can change whether this row is the
    // current user; a row without data shows 0.
    updateTextColors();
    if(this.playerData != null)
    {
      final int dmg = this.playerData.contribution;
      this.contributionView.setText(StringUtil.formatInt(dmg));
    }
    else
      this.contributionView.setText(StringUtil.formatInt(0));
  }
}
